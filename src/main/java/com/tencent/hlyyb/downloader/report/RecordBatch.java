/*
 * Gathers up to 20 Record objects for one batched report and serializes them, each followed by a
 * semicolon. Both methods lock the list, so adds and serialization don't overlap.
 */
package com.tencent.hlyyb.downloader.report;

import java.util.ArrayList;
import java.util.List;

/**
 * 多条记录，用于批量上报
 *
 */
public final class RecordBatch {
    /**
     * 记录的集合
     */
    private List<Record> entries;
    
    public RecordBatch() {
        this.entries = new ArrayList<Record>();
    }
    
    /**
     * 线程安全
     */
    public final void addEntry(Record record) {
        synchronized (this.entries) {
            // Records past the twentieth are silently dropped, not queued.
            if (this.entries.size() < 20) {
                this.entries.add(record);
            }
        }
    }
    
    /**
     * 线程安全
     */
    public final String serialize() {
        // 分号分割每条记录
        synchronized (this.entries) {
            // An empty batch gives an empty string rather than a lone separator.
            if (this.entries.size() == 0) {
                return "";
            }
            
            StringBuilder sb = new StringBuilder();
            for (Record next : this.entries) {
                sb.append(next.serialize());
                sb.append(";");
            }
            return sb.toString();
        }
    }
}
