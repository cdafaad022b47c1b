/*
 * Holds one download address, either an IP or a domain, with its AddressType and a priority
 * number. It also supplies the static rules the resolver uses to move between address types.
 * nextType steps through one of two fixed type orders, isIpType and isConnectable classify types,
 * and toString writes the priority, the type ordinal and the encoded address.
 */
package com.tencent.hlyyb.downloader.address;

import com.tencent.hlyyb.common.LogEncoder;

/**
 * 下载地址。
 *
 */
public final class Address {
    /**
     * 记录地址的地址类型的优先级。
     */
    private static AddressType[] ipTypeOrder = new AddressType[] {
        AddressType.Type_CDN_Ip_App_Input,
        AddressType.Type_CDN_Domain,
        AddressType.Type_CDN_Ip_Socket_Schedule,
        AddressType.Type_CDN_Ip_Http_Header,
        AddressType.Type_CDN_Ip_Socket_Schedule_Https,
        AddressType.Type_CDN_Ip_Jumped,
        AddressType.Type_Src_Ip_App_Input,
        AddressType.Type_Src_Ip_Jumped,
        AddressType.Type_Src_Domain,
    };
    
    /**
     * Order used when nextType gets isDefault false: socket-schedule IPs come first and the CDN
     * domain moves after every CDN IP type. Both orders end with the source types, so the last
     * step wraps back to the first entry.
     */
    private static AddressType[] ipTypeOrderAlt = new AddressType[] {
        AddressType.Type_CDN_Ip_Socket_Schedule,
        AddressType.Type_CDN_Ip_App_Input,
        AddressType.Type_CDN_Ip_Http_Header,
        AddressType.Type_CDN_Ip_Jumped,
        AddressType.Type_CDN_Ip_Socket_Schedule_Https,
        AddressType.Type_CDN_Domain,
        AddressType.Type_Src_Ip_App_Input,
        AddressType.Type_Src_Ip_Jumped,
        AddressType.Type_Src_Domain,
    };
    
    /**
     * 地址。可能是IP地址也可能是域名。
     */
    public String address;
    /**
     * 地址类型
     */
    public AddressType type;
    
    /**
     * 地址的优先级。
     */
    public int priority = 0;
    
    public Address(String address, AddressType type) {
        this.address = address;
        this.type = type;
    }
    
    /**
     * DomainEntry and DomainResolver fill this from their shared counter, so it records creation
     * order across the resolver rather than a ranking.
     */
    public final void setPriority(int n) {
        this.priority = n;
    }
    
    /**
     * 按类型顺序返回下一个类型；没有下一个时返回顺序中的第一个。
     */
    public static AddressType nextType(AddressType where, boolean isDefault) {
        // Example with the default order: Type_CDN_Domain gives Type_CDN_Ip_Socket_Schedule.
        // Type_Src_Domain is last, so it wraps to Type_CDN_Ip_App_Input, as do null and any type
        // absent from the order.
        AddressType[] order = isDefault ? ipTypeOrder : ipTypeOrderAlt;
        AddressType defaultAddressType = order[0];
        if (where != null) {
            for (int i = 0; i < order.length; i++) {
                if (where == order[i] && i != order.length -1) {
                    return order[i+1];
                }
            }
        }
        return defaultAddressType;
    }
    
    public static boolean isIpType(AddressType a) {
        return a == AddressType.Type_CDN_Ip_App_Input 
                || a == AddressType.Type_CDN_Ip_Jumped 
                || a == AddressType.Type_CDN_Ip_Http_Header
                || a == AddressType.Type_CDN_Ip_Socket_Schedule 
                || a == AddressType.Type_Src_Ip_App_Input
                || a == AddressType.Type_Src_Ip_Jumped 
                || a == AddressType.Type_CDN_Ip_Socket_Schedule_Https;
    }
    
    /**
     * Unlike isIpType, jumped IPs are left out; these five are exactly the types DomainEntry keeps
     * in lists, which is where nextIp and firstIp look.
     */
    public static boolean isConnectable(AddressType a) {
        return a == AddressType.Type_CDN_Ip_App_Input 
                || a == AddressType.Type_CDN_Ip_Http_Header 
                || a == AddressType.Type_CDN_Ip_Socket_Schedule
                || a == AddressType.Type_Src_Ip_App_Input 
                || a == AddressType.Type_CDN_Ip_Socket_Schedule_Https;
    }
    
    /**
     * 序列化为 优先级:类型:编码后的地址。
     */
    @Override
    public final String toString() {
        // The flag given to LogEncoder.encodeAddress is true for the isConnectable types and false
        // for domain and jumped addresses; priority 3 with a type of ordinal 2 starts the output
        // with "3:2:".
        return this.priority +":" +this.type.ordinal() + ":" +LogEncoder.encodeAddress(this.address,
                (this.type == AddressType.Type_CDN_Ip_Http_Header ||  this.type == AddressType.Type_CDN_Ip_Socket_Schedule || this.type == AddressType.Type_CDN_Ip_Socket_Schedule_Https || this.type == AddressType.Type_CDN_Ip_App_Input || this.type == AddressType.Type_Src_Ip_App_Input));
    }
}
