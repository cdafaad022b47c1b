/*
 * Stand-in for the maker's JCE wire-struct library, which no reachable registry serves. Reads the
 * format that JceOutputStream writes; a list, map or struct is decoded after the sample passed in,
 * whose elements give the element types.
 */
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class JceInputStream {

    private final ByteBuffer buffer;

    public JceInputStream(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public String readString(int tag, boolean required) {
        return (String) readField(null, tag, required);
    }

    public byte read(byte defaultValue, int tag, boolean required) {
        Object value = readField(null, tag, required);
        return value == null ? defaultValue : (Byte) value;
    }

    public int read(int defaultValue, int tag, boolean required) {
        Object value = readField(null, tag, required);
        return value == null ? defaultValue : (Integer) value;
    }

    public long read(long defaultValue, int tag, boolean required) {
        Object value = readField(null, tag, required);
        return value == null ? defaultValue : (Long) value;
    }

    /**
     * Reads a List, Map or JceStruct shaped like the sample; null when the tag is absent.
     */
    public Object read(Object sample, int tag, boolean required) {
        return readField(sample, tag, required);
    }

    private Object readField(Object sample, int tag, boolean required) {
        // Each lookup rescans from the start, so tags can be read in any order; the JCE library
        // reads forward only.
        buffer.position(0);
        while (buffer.hasRemaining()) {
            int fieldTag = buffer.get() & 0xFF;
            if (fieldTag == tag) {
                return readValue(sample);
            }
            int type = buffer.get();
            if (type == JceOutputStream.BYTE) {
                buffer.get();
            } else if (type == JceOutputStream.INT) {
                buffer.getInt();
            } else if (type == JceOutputStream.LONG) {
                buffer.getLong();
            } else {
                int length = buffer.getInt();
                buffer.position(buffer.position() + length);
            }
        }
        if (required) {
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return null;
    }

    private Object readValue(Object sample) {
        int type = buffer.get();
        if (type == JceOutputStream.BYTE) {
            return buffer.get();
        } else if (type == JceOutputStream.INT) {
            return buffer.getInt();
        } else if (type == JceOutputStream.LONG) {
            return buffer.getLong();
        }
        byte[] content = new byte[buffer.getInt()];
        buffer.get(content);
        if (type == JceOutputStream.STRING) {
            return new String(content, StandardCharsets.UTF_8);
        }
        JceInputStream in = new JceInputStream(content);
        if (type == JceOutputStream.LIST) {
            Object elementSample = ((Collection<?>) sample).iterator().next();
            int size = in.buffer.getInt();
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < size; i++) {
                list.add(in.readValue(elementSample));
            }
            return list;
        } else if (type == JceOutputStream.MAP) {
            Map.Entry<?, ?> entrySample = ((Map<?, ?>) sample).entrySet().iterator().next();
            int size = in.buffer.getInt();
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            for (int i = 0; i < size; i++) {
                map.put(in.readValue(entrySample.getKey()), in.readValue(entrySample.getValue()));
            }
            return map;
        }
        try {
            JceStruct struct = (JceStruct) sample.getClass().getDeclaredConstructor().newInstance();
            struct.readFrom(in);
            return struct;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
