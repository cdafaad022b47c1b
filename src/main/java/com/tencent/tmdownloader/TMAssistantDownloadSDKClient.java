/*
 * A download client that saves files under the app's files directory and reports its own tasks to
 * one callback. The constructor registers the client with the process-wide listener hub, so it
 * receives events for every task. It keeps its own tasks by URL, and each task's parameters by
 * task; notifyState and the progress handler look up those parameters and ignore any task that has
 * none. Only the Subloop callbacks forward anything, mapping task status to state codes 2 through
 * 5 with error code 0. startDownloadTask and pauseDownloadTask drive the tasks;
 * getDownloadTaskState reports a finished file as state 4 before it looks at task status.
 */
package com.tencent.tmdownloader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.hlyyb.downloader.DownloaderTaskListener;
import com.tencent.hlyyb.downloader.DownloaderTaskStatus;
import com.tencent.hlyyb.downloader.listener.TaskListenerHub;
import com.tencent.hlyyb.downloader.task.DownloadTask;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadErrorCode;
import com.tencent.tmassistantsdk.ITMAssistantCallBackListener;
import com.tencent.tmassistantsdk.TMAssistantCallYYBParamStruct;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载客户端：在应用的 files 目录下载文件，并把自己任务的进度和状态告诉回调。
 */
public class TMAssistantDownloadSDKClient implements DownloaderTaskListener {

    private final Context context;
    private final ITMAssistantCallBackListener callback;
    /**
     * Keyed by URL, so a new task for the same URL replaces the old one here.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * Keyed by task object; a replaced task's entry is not removed, so late events from it still
     * reach the callback.
     */
    private final Map<DownloadTask, TMAssistantCallYYBParamStruct> params = new ConcurrentHashMap<DownloadTask, TMAssistantCallYYBParamStruct>();

    public TMAssistantDownloadSDKClient(Context context, ITMAssistantCallBackListener callback) {
        this.context = context;
        this.callback = callback;
        TaskListenerHub.getInstance().addListener(this);
    }

    /**
     * 文件已下载时返回 4，否则开始或继续下载并返回 0。
     */
    public synchronized int startDownloadTask(String url, int actionFlag, String mimeType, String fileName,
            Map<String, String> headers, Bundle taskParams) {
        File file = new File(context.getFilesDir(), fileName != null ? fileName : Uri.parse(url).getLastPathSegment());
        // The file exists only after the temporary file has been renamed, so a partial download
        // does not count as done.
        if (file.exists()) {
            return TMAssistantDownloadErrorCode.DownloadSDKErrorCode_ALREADY_DOWNLOADED;
        }
        DownloadTask task = tasks.get(url);
        // A task in state 2 (pending, started or downloading) is reused. Paused, failed or
        // completed tasks are replaced by a new task on the same file, which resumes from the
        // saved record if it finds one.
        if (task == null || toState(task.getStatus()) != 2) {
            task = new DownloadTask(url, file);
            params.put(task, new TMAssistantCallYYBParamStruct(taskParams));
            tasks.put(url, task);
            // The parameters are stored before start, so the first events from the new task
            // already find them.
            task.start();
        }
        return TMAssistantDownloadErrorCode.DownloadSDKErrorCode_NONE;
    }

    /**
     * 未知的任务返回 null。
     */
    public TMAssistantDownloadTaskInfo getDownloadTaskState(String url) {
        DownloadTask task = tasks.get(url);
        // Unknown URLs fall back to the last path segment, so a file saved under an explicit
        // fileName is only found while its task is still held.
        File file = task != null ? task.getFile() : new File(context.getFilesDir(), Uri.parse(url).getLastPathSegment());
        if (file.exists()) {
            return new TMAssistantDownloadTaskInfo(4, file.getPath());
        }
        return task == null ? null : new TMAssistantDownloadTaskInfo(toState(task.getStatus()), file.getPath());
    }

    public void pauseDownloadTask(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            // Only sets the flag; the PAUSED state arrives later through the task's events.
            task.pause();
        }
    }

    private static int toState(DownloaderTaskStatus status) {
        // PENDING, STARTED and DOWNLOADING fall to the default and all map to 2.
        switch (status) {
            case COMPLETE:
                return 4;
            case PAUSED:
                return 3;
            case FAILED:
            case DELETED:
                return 5;
            default:
                return 2;
        }
    }

    private void notifyState(DownloadTask task, int state) {
        TMAssistantCallYYBParamStruct param = params.get(task);
        if (param != null) {
            // The error code is always 0 and the message is empty, even for the failed state 5.
            callback.OnDownloadTaskStateChanged(param, state, 0, "");
        }
    }

    @Override
    public void onTaskStartedSubloop(DownloadTask task) {
        notifyState(task, 2);
    }

    @Override
    public void onTaskReceivedSubloop(DownloadTask task) {
        TMAssistantCallYYBParamStruct param = params.get(task);
        if (param != null) {
            // The total comes from Content-Length and is -1 when the server did not send it.
            callback.OnDownloadTaskProgressChanged(param, task.getDoneBytes(), task.getTotalBytes());
        }
    }

    @Override
    public void onTaskPausedSubloop(DownloadTask task) {
        notifyState(task, 3);
    }

    @Override
    public void onTaskFailedSubloop(DownloadTask task) {
        notifyState(task, 5);
    }

    @Override
    public void onTaskCompletedSubloop(DownloadTask task) {
        notifyState(task, 4);
    }

    /**
     * Detected events and every Mainloop event below are ignored; the callback hears only the
     * Subloop events above.
     */
    @Override
    public void onTaskDetectedSubloop(DownloadTask task) {
    }

    @Override
    public void onTaskPendingMainloop(DownloadTask task) {
    }

    @Override
    public void onTaskStartedMainloop(DownloadTask task) {
    }

    @Override
    public void onTaskDetectedMainloop(DownloadTask task) {
    }

    @Override
    public void onTaskReceivedMainloop(DownloadTask task) {
    }

    @Override
    public void onTaskPausedMainloop(DownloadTask task) {
    }

    @Override
    public void onTaskFailedMainloop(DownloadTask task) {
    }

    @Override
    public void onTaskCompletedMainloop(DownloadTask task) {
    }
}
