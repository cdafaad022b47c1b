/*
 * Measures a task's download speed: each update adds the time since the previous update or reset
 * to task.costTime, feeds the byte count to a SpeedWindow, and stores the window's smoothed speed
 * in task.realtimeSpeed.
 */
package com.tencent.hlyyb.downloader.task;

import android.os.SystemClock;

/**
 * 测速器。
 */
public class SpeedMeter {

    private long lastRealtime = 0;
    private long startTime = 0;
    private long endTime = 0;
    private int totalBytes = 0;

    private SpeedWindow window = new SpeedWindow();

    private DownloadTask task = null;

    public SpeedMeter(DownloadTask task) {
        this.task = task;
    }

    /**
     * Must run before the first update; lastRealtime starts at 0, so without it the first update
     * would add the whole time since boot to costTime.
     */
    public final void reset() {
        lastRealtime = SystemClock.elapsedRealtime();
        startTime = 0;
        endTime = 0;
    }

    public final void update(int bytes, int increment) {
        totalBytes += increment;

        long now = SystemClock.elapsedRealtime();
        long time = now - lastRealtime;
        lastRealtime = now;
        task.costTime += time;

        window.addSample(bytes);
        task.realtimeSpeed = window.getSpeed();
    }

    public final void markStart() {
        startTime = System.currentTimeMillis();
    }

    public final void markEnd() {
        endTime = System.currentTimeMillis();
    }

    public final long getElapsedTime() {
        return endTime - startTime;
    }
}
