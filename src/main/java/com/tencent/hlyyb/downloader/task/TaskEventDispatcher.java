/*
 * Carries one download task's status and sends each status change out along two paths. setStatus
 * maps a status to an InformEvent. postInform then posts a MainThreadNotifier to the main thread's
 * handler and also queues the event. loopInform runs on a worker thread, takes queued events one
 * at a time and tells the hub and the sub-loop listeners. Listeners live in two Vectors, each
 * locked by every add, remove, clear and notifying pass. Once a task is completed, failed, paused
 * or deleted, only a reset to PENDING can change its status.
 */
package com.tencent.hlyyb.downloader.task;

import android.os.SystemClock;
import android.util.Log;

import com.tencent.hlyyb.common.MainThread;
import com.tencent.hlyyb.downloader.DownloaderTaskListener;
import com.tencent.hlyyb.downloader.DownloaderTaskStatus;
import com.tencent.hlyyb.downloader.listener.TaskListenerHub;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

public final class TaskEventDispatcher {

    /**
     * Package-visible so MainThreadNotifier can read it when it runs.
     */
    DownloadTask task;

    // for inform
    private volatile DownloaderTaskStatus status = DownloaderTaskStatus.PENDING;
    /**
     * Listeners told on the loopInform thread; addListener puts each listener into both this list
     * and mainloopListeners.
     */
    private Vector<DownloaderTaskListener> subloopListeners = new Vector<DownloaderTaskListener>();
    Vector<DownloaderTaskListener> mainloopListeners = new Vector<DownloaderTaskListener>();
    /**
     * Milliseconds the sub-loop listeners took to handle completion, as measured in loopInform.
     */
    private int completeCostMillis = 0;

    // for loop inform
    private volatile boolean looping = false;
    /**
     * Unbounded, so put never waits for space; events stay here until loopInform takes them or
     * clearQueue drops them.
     */
    private LinkedBlockingQueue<InformEvent> informQueue = new LinkedBlockingQueue<InformEvent>();

    public TaskEventDispatcher(DownloadTask task) {
        this.task = task;
    }

    public final DownloaderTaskStatus getStatus() {
        return status;
    }

    public final void addListener(DownloaderTaskListener listener) {
        if (listener == null)
            return;

        try {
            // The explicit lock makes the contains check and the add a single step, so two threads
            // adding the same listener cannot both insert it; it also waits for any notifying pass
            // over the list to finish.
            synchronized (subloopListeners) {
                if (!subloopListeners.contains(listener))
                    subloopListeners.add(listener);
            }
            synchronized (mainloopListeners) {
                if (!mainloopListeners.contains(listener))
                    mainloopListeners.add(listener);
            }
        } catch (Throwable ignored) {
        }
    }

    public final void removeListener(DownloaderTaskListener listener) {
        if (listener == null)
            return;

        try {
            synchronized (subloopListeners) {
                if (subloopListeners.contains(listener))
                    subloopListeners.remove(listener);
            }
            synchronized (mainloopListeners) {
                if (mainloopListeners.contains(listener))
                    mainloopListeners.remove(listener);
            }
        } catch (Throwable ignored) {
        }
    }

    public final void clearListeners() {
        synchronized (subloopListeners) {
            subloopListeners.clear();
        }
        synchronized (mainloopListeners) {
            mainloopListeners.clear();
        }
    }

    /**
     * Synchronized on the dispatcher, so concurrent status changes are applied and posted one at a
     * time, in the order the callers get the lock.
     */
    public final synchronized void setStatus(DownloaderTaskStatus status) {
        applyStatus(status, true);
    }

    private synchronized void applyStatus(DownloaderTaskStatus status, boolean inform) {
        // 一些保护机制
        if (this.status == DownloaderTaskStatus.COMPLETE || this.status == DownloaderTaskStatus.FAILED
                || this.status == DownloaderTaskStatus.PAUSED || this.status == DownloaderTaskStatus.DELETED) {
            // From a terminal state only PENDING gets through. PAUSED followed by STARTED is
            // ignored and posts nothing, while PAUSED followed by PENDING resets the task and
            // posts Inform_Pending. A second COMPLETE after COMPLETE is dropped in the same way.
            if (status != DownloaderTaskStatus.PENDING) // 只允许：重置
                return;
        }

        // 更新状态机
        this.status = status;

        // 码表
        InformEvent event = null;
        // No status maps to Inform_Detected. A status outside these cases leaves event null, and
        // postInform then does nothing.
        switch (status) {
            case PENDING:
                event = InformEvent.Inform_Pending;
                break;
            case STARTED:
                event = InformEvent.Inform_Started;
                break;
            case DOWNLOADING:
                event = InformEvent.Inform_Received;
                break;
            case COMPLETE:
                event = InformEvent.Inform_Succeed;
                break;
            case FAILED:
                event = InformEvent.Inform_Failed;
                break;
            case PAUSED:
                event = InformEvent.Inform_Paused;
                break;
            case DELETED:
                event = InformEvent.Inform_Deleted;
                break;
            default:
                break;
        }

        postInform(event);
    }

    /**
     * Drops events that loopInform has not yet taken; runnables already posted to the main thread
     * still run.
     */
    public final synchronized void clearQueue() {
        informQueue.clear();
    }

    public final void postInform(InformEvent event) {
        if (event == null)
            return;

        // 主线程通知
        if (event != InformEvent.Inform_Deleted) {
            // Each event gets its own runnable, so main-thread listeners see events in posting
            // order, but only after this call has returned.
            MainThread.getHandler().post(new MainThreadNotifier(this, event));
        }

        // 内部线程通知
        try {
            // put on an unbounded queue does not block for space; the catch only keeps an
            // interrupted caller from throwing.
            informQueue.put(event);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until it takes an event that ends the loop: Inform_Paused,
     * Inform_Failed, Inform_Succeed or Inform_Deleted. Events queued before loopInform starts are
     * kept and handled in order once it does.
     */
    public final void loopInform() {
        boolean finish = false;
        looping = true;
        while (true) {
            InformEvent event = null;
            finish = false;
            try {
                // If take is interrupted, event stays null and finish stays false, so the finally
                // block lets the loop wait again.
                event = informQueue.take();
                switch (event) {
                    case Inform_Pending:
                        // 队列中，等待时只通知主线程
                        break;
                    case Inform_Started:
                        TaskListenerHub.getInstance().onTaskStartedSubloop(task);
                        synchronized (subloopListeners) {
                            for (DownloaderTaskListener listener : subloopListeners) {
                                if (listener != null)
                                    listener.onTaskStartedSubloop(task);
                            }
                        }
                        break;
                    case Inform_Detected:
                        TaskListenerHub.getInstance().onTaskDetectedSubloop(task);
                        synchronized (subloopListeners) {
                            for (DownloaderTaskListener listener : subloopListeners) {
                                if (listener != null)
                                    listener.onTaskDetectedSubloop(task);
                            }
                        }
                        break;
                    case Inform_Received:
                        // 下载中状态反馈
                        TaskListenerHub.getInstance().onTaskReceivedSubloop(task);
                        synchronized (subloopListeners) {
                            for (DownloaderTaskListener listener : subloopListeners) {
                                if (listener != null)
                                    listener.onTaskReceivedSubloop(task);
                            }
                        }
                        break;
                    case Inform_Paused:
                        // finish is set before the callbacks run, so the loop ends even if a
                        // listener throws.
                        finish = true;
                        // 暂停状态反馈
                        TaskListenerHub.getInstance().onTaskPausedSubloop(task);
                        synchronized (subloopListeners) {
                            for (DownloaderTaskListener listener : subloopListeners) {
                                if (listener != null)
                                    listener.onTaskPausedSubloop(task);
                            }
                        }
                        break;
                    case Inform_Failed:
                        finish = true;
                        // 错误状态反馈
                        TaskListenerHub.getInstance().onTaskFailedSubloop(task);
                        synchronized (subloopListeners) {
                            for (DownloaderTaskListener listener : subloopListeners) {
                                if (listener != null)
                                    listener.onTaskFailedSubloop(task);
                            }
                        }
                        break;
                    case Inform_Succeed:
                        finish = true;
                        long t1, t2;
                        // 完成状态反馈
                        t1 = SystemClock.elapsedRealtime();
                        // A listener that throws, or removes itself while being told, stops neither
                        // handleComplete nor the hub.
                        try {
                            synchronized (subloopListeners) {
                                for (DownloaderTaskListener listener : subloopListeners) {
                                    if (listener != null)
                                        listener.onTaskCompletedSubloop(task);
                                }
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        t2 = SystemClock.elapsedRealtime();
                        // Holds the time spent in sub-loop listeners; for example t1 = 5000 and t2
                        // = 5120 give 120 ms. handleComplete is timed separately into
                        // task.completeHandleCost, and the hub is told last, after the task's
                        // completion work.
                        completeCostMillis = (int) (t2 - t1);
                        task.handleComplete();

                        long t3 = SystemClock.elapsedRealtime();
                        task.completeHandleCost = (int) (t3 - t2);

                        TaskListenerHub.getInstance().onTaskCompletedSubloop(task);
                        break;
                    // Deletion has no callbacks here; it only stops the loop.
                    case Inform_Deleted:
                        finish = true;
                        break;
                    default:
                        break;
                }
            } catch (InterruptedException | RuntimeException e) {
                // A listener's exception is printed, and the loop goes on to the next event unless
                // this one ends it.
                e.printStackTrace();
            } finally {
                if (finish) {
                    Log.w("DownloadTest", "loopInform finish on command:" + event);
                    break;
                }

            }
        }
        // Cleared only after a terminal event breaks the loop, so isLooping stays true while the
        // thread waits in take.
        looping = false;
    }

    public final boolean isLooping() {
        return looping;
    }

    public final int getCompleteCostMillis() {
        return completeCostMillis;
    }

}
