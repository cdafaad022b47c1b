/*
 * Holds the resumable state of one download: the total size, the byte counters and the list of
 * segments that split the file between downloaders. It is rebuilt from a pipe-separated text line
 * and written back to one. pickSegment and addSegment hand out work, either by giving out an
 * unfinished segment or by splitting the largest remaining one in two. The segment list is the
 * shared state, and every method after construction that reads or changes it locks the list. Byte
 * totals are recomputed from the segments rather than read from doneBytes.
 */
package com.tencent.hlyyb.downloader.task;

import android.text.TextUtils;

import com.tencent.hlyyb.common.config.DownloadConfig;
import com.tencent.hlyyb.downloader.task.segment.Segment;

import java.util.LinkedList;
import java.util.List;

/**
 * 载体：一个下载记录。
 *
 */
public final class TaskRecord {

    /**
     * -1 while the size is unknown; isComplete treats any value of 0 or less as not complete.
     */
    public long totalBytes = -1;

    /**
     * 加载记录时已下载的字节，用于区分本次运行下载的字节
     */
    private long baseline = 0;

    /**
     * 已下载的字节数
     */
    public volatile long doneBytes = 0;

    /**
     * 上次下载的字节数（大致）
     */
    volatile long lastBytes = 0;

    /**
     * 用于以块分配
     */
    volatile long cursor = 0;

    private String label = "";
    private String referer = "";

    public boolean ready = false;

    private List<Segment> segments = new LinkedList<Segment>();

    /**
     * On any parse failure the constructor returns early with ready false, while an empty or null
     * record gives a fresh record with no segments and ready true. A valid line has at least seven
     * pipe-separated fields with version 3.0 first. Label and referer are read only when there are
     * exactly nine fields.
     */
    public TaskRecord(String record) {
        ready = false;

        if (!TextUtils.isEmpty(record)) {
            String[] pieces = null;
            try {
                pieces = record.split("\\|");
            } catch (Exception e) {
                return;
            }
            if (pieces == null || pieces.length == 0) {
                return;
            }
            if (!pieces[0].equals("3.0")) {
                return;
            }
            if (pieces.length < 7) {
                return;
            }

            try {
                totalBytes = Long.parseLong(pieces[1]);
                doneBytes = Long.parseLong(pieces[2]);
                lastBytes = Long.parseLong(pieces[3]);
                cursor = Long.parseLong(pieces[4]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            // One invalid segment discards every segment parsed so far, leaving the record not
            // ready rather than partly restored.
            for (String pstr : pieces[5].split(";")) {
                Segment piece = new Segment(this, pstr);
                if (piece.valid)
                    segments.add(piece);
                else {
                    segments.clear();
                    return;
                }
            }

            if (pieces.length == 9) {
                this.setLabel(pieces[7]);
                this.setReferer(pieces[8]);
            }
        }

        // Uses the sum of written - start over the loaded segments, not the stored doneBytes
        // field; getBytesSinceStart subtracts this value.
        this.baseline = this.computeDoneBytes();

        ready = true;
    }

    /**
     * Returns the first unassigned segment that has bytes left. Failing that, it splits the
     * largest remaining segment at the midpoint of its remaining range, or returns null if that
     * range is at most twice the minimum segment size. A split piece carries its parent's id and
     * is not stored until addSegment accepts it. Every returned piece is marked assigned.
     */
    public final Segment pickSegment() {
        Segment piece = null;
        synchronized (segments) {
            if (segments.size() == 0) {
                // With no segments yet, the first caller gets a piece at position 0; addSegment
                // later gives it id 0 and sets its end to totalBytes.
                piece = new Segment(this, 0, 0, 0, -1);
            } else {
                Segment largest = segments.get(0);
                for (Segment item : segments) {
                    if (!item.assigned && item.getRemaining(totalBytes) > 0) {
                        piece = item;
                        break;
                    }
                    if (item.getRemaining(totalBytes) > largest.getRemaining(totalBytes)) {
                        largest = item;
                    }
                }

                if (piece == null) {
                    long remaining = largest.getRemaining(totalBytes);
                    long start = largest.cursor;
                    // Example: largest.cursor 1000 with 10000 bytes remaining and a minimum of
                    // 1000 gives 10000 > 2000, so middle = 1000 + 10000 / 2 = 6000, and the new
                    // piece runs from 6000 to largest.end.
                    if (remaining > DownloadConfig.getMinSegmentSize() << 1) {
                        // 从剩余最多的分片中点裂变出一个分片
                        long middle = start + remaining / 2;
                        piece = new Segment(this, middle, middle, middle, largest.end);
                        piece.parentId = largest.id;
                    } else {
                        // 残余空间太小，放弃
                        piece = null;
                    }
                }
            }

            if (piece != null) {
                piece.assigned = true;
            }
        }

        return piece;
    }

    /**
     * Accepts each piece at most once. A piece whose parentId is -1 goes only into an empty list.
     * A split piece needs an unfinished parent whose cursor is at least the minimum segment size
     * before piece.start, and no other segment may overlap it. On success the piece's id is its
     * list position and the parent's end is cut to piece.start, so the two never share bytes.
     */
    public final boolean addSegment(Segment piece) {
        if (piece.id != -1) {
            // 已在记录中
            return false;
        }

        synchronized (segments) {
            if (piece.parentId == -1) {
                // 全新的
                if (segments.size() == 0) {
                    // 全新的分片
                    piece.id = 0;
                    piece.end = totalBytes;
                    segments.add(piece);
                    return true;
                }
            } else if (piece.parentId < segments.size()) {
                Segment p = null;
                for (Segment sg : segments) {
                    if (sg.id == piece.parentId) {
                        p = sg;
                        // Example: parent cursor 1000, parent end 11000, minimum 1000 and piece
                        // start 6000 pass, and on success the parent's end becomes 6000; a piece
                        // starting at 1500 is refused because 1000 + 1000 > 1500.
                        if (p.cursor >= p.end)
                            return false; // 父分片已下载完
                        else if (p.cursor + DownloadConfig.getMinSegmentSize() > piece.start)
                            return false; // 已分配出去
                    } else {
                        if (sg.end > piece.start && sg.start < piece.end) {
                            // 在分区内
                            return false;
                        }
                    }
                }

                if (p == null)
                    return false;

                piece.id = segments.size();
                p.end = piece.start;
                segments.add(piece);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for an out-of-range index instead of throwing; index is a list position, which
     * matches the ids addSegment assigns.
     */
    public final Segment getSegment(int index) {
        Segment segment = null;

        synchronized (segments) {
            try {
                segment = segments.get(index);
            } catch (Exception e) {
                return null;
            }
        }

        return segment;
    }

    /**
     * Always writes nine fields in the order the constructor reads them: version, totalBytes,
     * doneBytes, lastBytes, cursor, the segments joined by ';', a literal null, label and referer.
     * An empty label or referer is written as null, which the setters read back as empty.
     */
    public final String serialize() {
        StringBuilder builder = new StringBuilder("3.0");
        builder.append("|").append(totalBytes);
        builder.append("|").append(doneBytes);
        builder.append("|").append(lastBytes);
        builder.append("|").append(cursor);
        builder.append("|");
        synchronized (segments) {
            for (Segment segment : segments)
                builder.append(segment.serialize()).append(";");
            // Removes the trailing ';' after the last segment.
            if (segments.size() > 0)
                builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("|").append("null");
        builder.append("|");
        if (TextUtils.isEmpty(label))
            builder.append("null");
        else
            builder.append(label);
        builder.append("|");
        if (TextUtils.isEmpty(referer))
            builder.append("null");
        else
            builder.append(referer);
        return builder.toString();
    }

    /**
     * Removing '|' keeps a label from splitting into extra fields when the record is parsed again.
     */
    public final void setLabel(String label) {
        if (!TextUtils.isEmpty(label) && !label.equals("null")) {
            // 不允许有这些字符
            this.label = label.replace("|", "");
        } else {
            this.label = "";
        }
    }

    public final void setReferer(String referer) {
        if (!TextUtils.isEmpty(referer) && !referer.equals("null")) {
            this.referer = referer.replace("|", "");
        } else {
            this.referer = "";
        }
    }

    public final String getReferer() {
        return referer;
    }

    @Override
    public final String toString() {
        return serialize();
    }


    private long computeDoneBytes() {
        long result = 0;

        synchronized (segments) {
            for (Segment sgmt : segments)
                result += sgmt.written - sgmt.start;
        }

        return result;
    }

    public final long getDoneBytes() {
        return computeDoneBytes();
    }

    /**
     * 该下载记录是否已经完成
     *
     * @return 是否已经完成
     */
    public final boolean isComplete() {
        // Example: totalBytes 5000 counts as complete only when the segments' written - start
        // values sum to exactly 5000; an unknown size of -1 never does.
        return totalBytes > 0 && totalBytes == computeDoneBytes();
    }


    /**
     * Sums cursor - start per segment, where getDoneBytes uses written - start.
     */
    public final long getCursorBytes() {
        long result = 0;

        synchronized (segments) {
            for (Segment sg : segments)
                result += sg.cursor - sg.start;
        }

        return result;
    }

    /**
     * 本次运行开始所下载的字节数
     */
    public final long getBytesSinceStart() {
        // Example: 4000 bytes done at load and 9000 now give 5000 for this run.
        return computeDoneBytes() - baseline;
    }
}
