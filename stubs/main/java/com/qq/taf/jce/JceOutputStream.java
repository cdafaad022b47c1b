/*
 * Stand-in for the maker's JCE wire-struct library, which no reachable registry serves. Its own
 * tag-length-value format: a field is one tag byte, one type byte and the value; a byte, int or
 * long is written in big-endian order, a string, list, map or struct as its length in bytes
 * followed by its content.
 */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public final class JceOutputStream {

    static final int BYTE = 0;
    static final int INT = 1;
    static final int LONG = 2;
    static final int STRING = 3;
    static final int LIST = 4;
    static final int MAP = 5;
    static final int STRUCT = 6;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * Writes a String, Byte, Integer, Long, Collection, Map or JceStruct under the tag.
     */
    public void write(Object value, int tag) {
        try {
            out.writeByte(tag);
            writeValue(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    private void writeValue(Object value) throws IOException {
        if (value instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) value);
        } else if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            writeContent(((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof Collection) {
            JceOutputStream content = new JceOutputStream();
            content.out.writeInt(((Collection<?>) value).size());
            for (Object element : (Collection<?>) value) {
                content.writeValue(element);
            }
            out.writeByte(LIST);
            writeContent(content.toByteArray());
        } else if (value instanceof Map) {
            JceOutputStream content = new JceOutputStream();
            content.out.writeInt(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                content.writeValue(entry.getKey());
                content.writeValue(entry.getValue());
            }
            out.writeByte(MAP);
            writeContent(content.toByteArray());
        } else if (value instanceof JceStruct) {
            JceOutputStream content = new JceOutputStream();
            ((JceStruct) value).writeTo(content);
            out.writeByte(STRUCT);
            writeContent(content.toByteArray());
        } else {
            throw new IllegalArgumentException("cannot write " + value);
        }
    }

    private void writeContent(byte[] content) throws IOException {
        out.writeInt(content.length);
        out.write(content);
    }
}
