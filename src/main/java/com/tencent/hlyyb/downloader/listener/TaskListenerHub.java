/*
 * Fans every task event out to a process-wide list of listeners, so one registration receives
 * events for all tasks. Each override loops over the list in the order listeners were added and
 * calls the same-named method on each one. Delivery happens on whatever thread called the hub; the
 * hub switches no threads. No remove method exists, so a listener stays registered for the life of
 * the process.
 */
package com.tencent.hlyyb.downloader.listener;

import com.tencent.hlyyb.downloader.DownloaderTaskListener;
import com.tencent.hlyyb.downloader.task.DownloadTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 所有任务的事件都先经过这里，再转给加入的监听者。完成事件在 handleComplete 之后才到达。
 */
public final class TaskListenerHub implements DownloaderTaskListener {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final TaskListenerHub instance = new TaskListenerHub();

    /**
     * A copy-on-write list lets listeners be added from any thread while another thread is
     * iterating: each loop walks a snapshot, and a listener added during a dispatch misses that
     * event.
     */
    private final List<DownloaderTaskListener> listeners = new CopyOnWriteArrayList<DownloaderTaskListener>();

    public static TaskListenerHub getInstance() {
        return instance;
    }

    /**
     * Duplicates are not filtered, so a listener added twice receives each event twice.
     */
    public void addListener(DownloaderTaskListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onTaskPendingMainloop(DownloadTask task) {
        // If a listener throws, the exception leaves this loop and the listeners after it are not
        // called for this event.
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskPendingMainloop(task);
        }
    }

    @Override
    public void onTaskStartedMainloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskStartedMainloop(task);
        }
    }

    @Override
    public void onTaskDetectedMainloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskDetectedMainloop(task);
        }
    }

    @Override
    public void onTaskReceivedMainloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskReceivedMainloop(task);
        }
    }

    @Override
    public void onTaskPausedMainloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskPausedMainloop(task);
        }
    }

    @Override
    public void onTaskFailedMainloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskFailedMainloop(task);
        }
    }

    @Override
    public void onTaskCompletedMainloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskCompletedMainloop(task);
        }
    }

    /**
     * The Subloop methods forward on the caller's thread too; in this method group the hub does no
     * thread switching of its own, just like the Mainloop group above.
     */
    @Override
    public void onTaskStartedSubloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskStartedSubloop(task);
        }
    }

    @Override
    public void onTaskDetectedSubloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskDetectedSubloop(task);
        }
    }

    @Override
    public void onTaskReceivedSubloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskReceivedSubloop(task);
        }
    }

    @Override
    public void onTaskPausedSubloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskPausedSubloop(task);
        }
    }

    @Override
    public void onTaskFailedSubloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskFailedSubloop(task);
        }
    }

    @Override
    public void onTaskCompletedSubloop(DownloadTask task) {
        for (DownloaderTaskListener listener : listeners) {
            listener.onTaskCompletedSubloop(task);
        }
    }
}
