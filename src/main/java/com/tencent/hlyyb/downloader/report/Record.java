/*
 * Wraps one timestamped report item of a numeric type. It encodes the content once, at
 * construction, and serializes the item as timestamp,type,payload.
 */
package com.tencent.hlyyb.downloader.report;

import android.text.TextUtils;

import com.tencent.hlyyb.common.LogEncoder;

/**
 * 上报记录的封装，是一个原子数据。
 *
 */
public final class Record {
    /**
     * 时间戳
     */
    private long timestamp;
    
    /**
     * 上报类型。
     */
    private int type;
    
    /**
     * 内容，经过编码.
     */
    private String payload;
    
    public Record(long timestamp, int type, String content) {
        this.timestamp = timestamp;
        this.type = type;
        // Null or empty content becomes an empty payload, so serialize then ends with a bare
        // trailing comma.
        if (TextUtils.isEmpty(content)) {
            this.payload = "";
        } else {
            this.payload = LogEncoder.encode(content);
        }
    }
    
    /**
     * 序列化
     */
    public final String serialize() {
        // 逗号分隔时间戳、类型等属性
        StringBuilder sb = new StringBuilder();
        sb.append(this.timestamp);
        sb.append(",");
        sb.append(this.type);
        sb.append(",");
        sb.append(this.payload);
        return sb.toString();
    }
}
