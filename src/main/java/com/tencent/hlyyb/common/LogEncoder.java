/*
 * Percent-encodes report values so that the commas, semicolons, colons and vertical bars used by
 * the report format cannot appear inside a value. encodeAddress sends each address through encode
 * and lower-cases it first only when it is not a listed IP.
 */
package com.tencent.hlyyb.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 上报内容的编码：百分号编码，使值中不出现上报格式所用的逗号、分号、冒号和竖线。
 */
public final class LogEncoder {

    /**
     * null 编码为空串。
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding: a space becomes "+" and a comma becomes "%2C", so "a
            // b,c" turns into "a+b%2Cc".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice; it still yields the same empty string as a null input.
            return "";
        }
    }

    /**
     * 编码地址。listedIp 为 false 时地址可能是域名，域名不区分大小写，统一为小写；列表中的IP原样编码。
     */
    public static String encodeAddress(String address, boolean listedIp) {
        if (address == null || listedIp) {
            return encode(address);
        }
        // Only this branch lower-cases, so "CDN.Example.COM" with listedIp false is encoded as
        // "cdn.example.com".
        return encode(address.toLowerCase());
    }
}
