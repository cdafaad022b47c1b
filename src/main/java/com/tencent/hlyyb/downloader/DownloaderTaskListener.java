/*
 * Callbacks for each step of a download task's life, from pending through started, detected,
 * received, paused, failed and completed. They come in two groups: one delivered on the main loop
 * and one on the task's notify loop. Each callback receives the task itself, so a listener reads
 * status, progress and file from that task rather than from any arguments.
 */
package com.tencent.hlyyb.downloader;

import com.tencent.hlyyb.downloader.task.DownloadTask;

/**
 * 任务监听者。Mainloop 回调在主线程，Subloop 回调在任务的通知线程。
 */
public interface DownloaderTaskListener {

    void onTaskPendingMainloop(DownloadTask task);

    void onTaskStartedMainloop(DownloadTask task);

    void onTaskDetectedMainloop(DownloadTask task);

    void onTaskReceivedMainloop(DownloadTask task);

    void onTaskPausedMainloop(DownloadTask task);

    void onTaskFailedMainloop(DownloadTask task);

    void onTaskCompletedMainloop(DownloadTask task);

    void onTaskStartedSubloop(DownloadTask task);

    void onTaskDetectedSubloop(DownloadTask task);

    void onTaskReceivedSubloop(DownloadTask task);

    void onTaskPausedSubloop(DownloadTask task);

    void onTaskFailedSubloop(DownloadTask task);

    void onTaskCompletedSubloop(DownloadTask task);
}
