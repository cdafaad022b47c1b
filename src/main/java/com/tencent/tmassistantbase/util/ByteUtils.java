/*
 * Decodes a byte array into a String as UTF-8; invalid byte sequences become replacement
 * characters instead of errors.
 */
package com.tencent.tmassistantbase.util;

import java.nio.charset.StandardCharsets;

public class ByteUtils {

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
