/*
 * Kinds of download address, split by CDN or source origin and by how the address was obtained.
 * The ordinal is written into reports, so the order of constants must stay fixed.
 */
package com.tencent.hlyyb.downloader.address;

/**
 * 地址类型。ordinal 会写入上报。
 */
public enum AddressType {
    Type_CDN_Ip_App_Input,
    Type_CDN_Domain,
    Type_CDN_Ip_Socket_Schedule,
    Type_CDN_Ip_Http_Header,
    Type_CDN_Ip_Socket_Schedule_Https,
    Type_CDN_Ip_Jumped,
    Type_Src_Ip_App_Input,
    Type_Src_Ip_Jumped,
    Type_Src_Domain,
    Type_Outer;

    /**
     * values() returns a fresh copy of the array on each call, so a caller may change the result
     * without affecting other callers.
     */
    public static AddressType[] allTypes() {
        return values();
    }
}
