/*
 * Collects the measurements of one attempt to connect and download through one Address, and writes
 * them as a single comma-separated line. The constructor fixes the id, the address priority and
 * the type ordinal; callers fill the public fields afterward.
 */
package com.tencent.hlyyb.downloader.report;

import com.tencent.hlyyb.common.LogEncoder;
import com.tencent.hlyyb.downloader.address.Address;

/**
 * 单条连接记录。即通过每条地址进行连接和下载所产生的数据。
 *
 */
public final class ConnectionRecord {
    /**
     * 记录ID
     */
    private int id;
    
    /**
     * 地址的序号
     */
    private int index;
    
    /**
     * Address类型的ordinal
     */
    private int typeOrdinal;
    
    /**
     * 是否可用. true为可用
     */
    public boolean enabled;
    
    /**
     * 域名地址
     */
    public String host = "";
    
    /**
     * 开始处理这个地址的时间
     */
    public long startTime;
    
    /**
     * 处理结束的时间
     */
    public long endTime;
    
    public int retryCount;

    /**
     * IP地址
     */
    public String ip = "";
    
    /**
     * 协议
     */
    public String protocol = "";
    
    /**
     * 耗时
     */
    public long elapsedMillis = -1;
    
    /**
     * url地址
     */
    public String url = "";
    
    /**
     * http或https等
     */
    public String scheme = "";
    
    /**
     * server返回的参数
     */
    public String headers = "";
    
    /**
     * referer参数
     */
    public String referer = "";
    
    /**
     * 其他头参数
     */
    public String extraInfo = "";
    
    /**
     * HTTP 返回码
     */
    public int statusCode = -1;
    
    /**
     * 链接出错的错误码
     */
    public int errorCode = -1;
    
    /**
     * 链接出错的附加信息
     */
    public String errorMessage = "";
    
    /**
     * 下载的字节数
     */
    public long bytes;
    
    /**
     * 网络类型
     */
    public String netType = "";
    
    /**
     * 额外信息
     */
    public String extra = "";
    
    /**
     * Needs a non-null Address with a non-null type; index stores its priority, the counter value
     * assigned by DomainResolver or DomainEntry.
     */
    public ConnectionRecord(int id, Address address) {
        this.id = id;
        this.index = address.priority;
        this.typeOrdinal = address.type.ordinal();
    }
    
    /**
     * 序列化.每个属性用逗号隔开。
     */
    @Override
    public final String toString() {
        // Writes 22 fields in a fixed order, so adding or moving one shifts every later column.
        // host, ip, url, referer, errorMessage and the bracketed headers and extraInfo go through
        // LogEncoder, while protocol, scheme, netType and extra are written raw. enabled becomes 1
        // or 0, and elapsedMillis, statusCode and errorCode stay -1 unless set.
        StringBuilder sb = new StringBuilder();
        
        sb.append(this.id);
        sb.append(",").append(this.index);
        sb.append(",").append(this.typeOrdinal);
        sb.append(",").append(this.enabled ? 1: 0);
        sb.append(",").append(LogEncoder.encode(this.host));
        sb.append(",").append(this.startTime);
        sb.append(",").append(this.endTime);
        sb.append(",").append(this.retryCount);
        sb.append(",").append(LogEncoder.encode(this.ip));
        sb.append(",").append(this.protocol);
        sb.append(",").append(this.elapsedMillis);
        sb.append(",").append(LogEncoder.encode(this.url));
        sb.append(",").append(this.scheme);
        sb.append(",").append(LogEncoder.encode("[" +this.headers +"]"));
        sb.append(",").append(LogEncoder.encode(this.referer));
        sb.append(",").append(LogEncoder.encode("[" +this.extraInfo + "]"));
        sb.append(",").append(this.statusCode);
        sb.append(",").append(this.errorCode);
        sb.append(",").append(LogEncoder.encode(this.errorMessage));
        sb.append(",").append(this.bytes);
        sb.append(",").append(this.netType);
        sb.append(",").append(this.extra);
        return sb.toString();
    }
}
