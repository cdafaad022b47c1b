/*
 * Holds download tuning values: a mutable speed-sampling interval and a fixed minimum segment
 * size.
 */
package com.tencent.hlyyb.common.config;

/**
 * 下载配置。
 */
public final class DownloadConfig {

    /**
     * 测速采样间隔，毫秒
     */
    public static int speedSampleInterval = 200;

    /**
     * 分片的最小大小：1MB
     */
    public static long getMinSegmentSize() {
        // 1024 * 1024 = 1,048,576 bytes, computed as an int and widened to long.
        return 1024 * 1024;
    }
}
