/*
 * A byte range of the download plus its two progress positions, stored as six comma-separated
 * numbers. It can be built from saved text or from explicit positions.
 */
package com.tencent.hlyyb.downloader.task.segment;

import com.tencent.hlyyb.downloader.task.TaskRecord;

/**
 * 分片：文件中 [start, end) 的一段。cursor 是已分配到的位置，written 是已写入的位置。
 * 序列化为 id,parentId,start,cursor,written,end。
 */
public final class Segment {

    /**
     * -1：尚未加入记录
     */
    public int id = -1;
    public int parentId = -1;

    public long start;
    public long cursor;
    public long written;

    /**
     * -1：结束位置未知
     */
    public long end = -1;

    public boolean assigned = false;
    public boolean valid = true;

    public Segment(TaskRecord record, String serialized) {
        String[] fields = serialized.split(",");
        // Text with any other field count leaves the segment invalid and keeps the default id -1
        // and end -1.
        if (fields.length != 6) {
            valid = false;
            return;
        }
        try {
            id = Integer.parseInt(fields[0]);
            parentId = Integer.parseInt(fields[1]);
            start = Long.parseLong(fields[2]);
            cursor = Long.parseLong(fields[3]);
            written = Long.parseLong(fields[4]);
            end = Long.parseLong(fields[5]);
        } catch (NumberFormatException e) {
            // Fields parsed before the bad one keep their new values, so an invalid segment may be
            // partly filled.
            valid = false;
        }
    }

    public Segment(TaskRecord record, long start, long cursor, long written, long end) {
        this.start = start;
        this.cursor = cursor;
        this.written = written;
        this.end = end;
    }

    /**
     * 尚未分配的字节数；结束位置未知时以文件总大小为准。
     */
    public long getRemaining(long totalBytes) {
        // With end -1, total 1000 and cursor 300, the result is 1000 - 300 = 700.
        return (end == -1 ? totalBytes : end) - cursor;
    }

    public String serialize() {
        // Fields are written in the same order the parsing constructor reads them, so
        // "0,-1,0,300,250,-1" round-trips through both.
        return id + "," + parentId + "," + start + "," + cursor + "," + written + "," + end;
    }
}
