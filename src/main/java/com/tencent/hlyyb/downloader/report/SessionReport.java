/*
 * Summarizes one download session and keeps up to 20 ConnectionRecord entries. toString writes the
 * session header and serialize writes the records, as separate strings.
 */
package com.tencent.hlyyb.downloader.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Session级别的报告。<br>
 * NOTE: 注意哦，不是HTTP Session.
 *
 */
public final class SessionReport {
    /**
     * 整个Session的结果，true表示成功，false表示失败
     */
    public boolean ok;
    
    /**
     * 计数
     */
    public int count = 0;
    
    /**
     * Session开始时间
     */
    public long startTime;
    
    /**
     * Session结束时间
     */
    public long endTime;
    
    /**
     * 连接记录的集合，最多20条
     */
    private List<ConnectionRecord> items = new ArrayList<ConnectionRecord>(); 

    /**
     * 添加单条连接记录
     */
    public final void addItem(ConnectionRecord item) {
        // The cap of 20 silently drops later records; unlike RecordBatch, this method takes no
        // lock.
        if (this.items.size() < 20) {
            this.items.add(item);
        }
    }
    
    /**
     * 序列化结果
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The flag is inverted: success is written as 0 and failure as 1, so ok with count 2 gives
        // "0,start,end,2;".
        sb.append(this.ok ? 0 : 1).append(",");
        sb.append(this.startTime).append(",");
        sb.append(this.endTime).append(",");
        sb.append(this.count).append(";");
        return sb.toString();
    }
    
    /**
     * 序列化连接记录
     */
    public final String serialize() {
        StringBuilder sb = new StringBuilder();
        for (ConnectionRecord item : items) {
            sb.append(item);
            sb.append(";");
        }
        return sb.toString();
    }
}
