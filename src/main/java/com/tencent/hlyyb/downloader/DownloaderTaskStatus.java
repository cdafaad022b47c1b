/*
 * Lifecycle states of a download task, from queued through running to a final or paused state.
 */
package com.tencent.hlyyb.downloader;

/**
 * 下载任务的状态。
 */
public enum DownloaderTaskStatus {
    PENDING, STARTED, DOWNLOADING, COMPLETE, FAILED, PAUSED, DELETED
}
