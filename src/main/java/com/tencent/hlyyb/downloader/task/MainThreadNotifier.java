/*
 * Delivers one task state event to listeners as a Runnable that TaskEventDispatcher.postInform
 * posts to the main thread's handler. When it runs, it tells the process-wide TaskListenerHub
 * first and then each non-null listener in the dispatcher's mainloopListeners. It holds that
 * Vector's lock for the whole pass, so adds and removes wait until the pass ends. The task is read
 * from the dispatcher when the runnable executes, not when it was posted.
 */
package com.tencent.hlyyb.downloader.task;

import com.tencent.hlyyb.downloader.DownloaderTaskListener;
import com.tencent.hlyyb.downloader.listener.TaskListenerHub;

final class MainThreadNotifier implements Runnable {

    /**
     * Set once at construction; each notifier carries one event, so every state change posts its
     * own runnable.
     */
    private InformEvent inform;
    private TaskEventDispatcher owner;

    MainThreadNotifier(TaskEventDispatcher owner, InformEvent event) {
        this.owner = owner;
        this.inform = event;
    }

    @Override
    public final void run() {
        // Every case tells the hub before the registered listeners, so a listener is reached only
        // after the hub has already seen the event.
        switch (inform) {
            case Inform_Pending:
                // 主线程下，等待时才通知
                TaskListenerHub.getInstance().onTaskPendingMainloop(owner.task);
                synchronized (owner.mainloopListeners) {
                    for (DownloaderTaskListener listener : owner.mainloopListeners) {
                        if (listener != null)
                            listener.onTaskPendingMainloop(owner.task);
                    }
                }
                break;
            case Inform_Started:
                // 主线程下，开始时才通知
                TaskListenerHub.getInstance().onTaskStartedMainloop(owner.task);
                synchronized (owner.mainloopListeners) {
                    for (DownloaderTaskListener listener : owner.mainloopListeners) {
                        if (listener != null)
                            listener.onTaskStartedMainloop(owner.task);
                    }
                }
                break;
            // applyStatus never maps a status to Inform_Detected, so this case runs only when a
            // caller passes that event to postInform directly.
            case Inform_Detected:
                TaskListenerHub.getInstance().onTaskDetectedMainloop(owner.task);
                synchronized (owner.mainloopListeners) {
                    for (DownloaderTaskListener listener : owner.mainloopListeners) {
                        if (listener != null)
                            listener.onTaskDetectedMainloop(owner.task);
                    }
                }
                break;
            // applyStatus lets DOWNLOADING be set again while the task is already DOWNLOADING, so
            // this case can run many times for one task.
            case Inform_Received:
                // 下载中状态反馈
                TaskListenerHub.getInstance().onTaskReceivedMainloop(owner.task);
                synchronized (owner.mainloopListeners) {
                    for (DownloaderTaskListener listener : owner.mainloopListeners) {
                        if (listener != null)
                            listener.onTaskReceivedMainloop(owner.task);
                    }
                }
                break;
            case Inform_Paused:
                // 暂停状态反馈
                TaskListenerHub.getInstance().onTaskPausedMainloop(owner.task);
                synchronized (owner.mainloopListeners) {
                    for (DownloaderTaskListener listener : owner.mainloopListeners) {
                        if (listener != null)
                            listener.onTaskPausedMainloop(owner.task);
                    }
                }
                break;
            case Inform_Failed:
                // 错误状态反馈
                TaskListenerHub.getInstance().onTaskFailedMainloop(owner.task);
                synchronized (owner.mainloopListeners) {
                    for (DownloaderTaskListener listener : owner.mainloopListeners) {
                        if (listener != null)
                            listener.onTaskFailedMainloop(owner.task);
                    }
                }
                break;
            case Inform_Succeed:
                // 完成状态反馈
                TaskListenerHub.getInstance().onTaskCompletedMainloop(owner.task);
                synchronized (owner.mainloopListeners) {
                    for (DownloaderTaskListener listener : owner.mainloopListeners) {
                        if (listener != null)
                            listener.onTaskCompletedMainloop(owner.task);
                    }
                }
                break;
            // postInform keeps Inform_Deleted off the main thread, so deletion gives main-thread
            // listeners nothing; only the sub-loop uses it, to end its loop.
            case Inform_Deleted:
                break;
            default:
                break;
        }
    }
}
