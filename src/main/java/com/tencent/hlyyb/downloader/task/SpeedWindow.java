/*
 * Keeps a short list of byte samples, each aged by the time between calls, and derives a speed
 * from the bytes seen in the last 2000 ms; the speed is refreshed on the first sample and after
 * that at most once every 200 ms.
 */
package com.tencent.hlyyb.downloader.task;

import android.os.SystemClock;

import com.tencent.hlyyb.common.config.DownloadConfig;

import java.util.LinkedList;
import java.util.List;

/**
 * 滑动窗口。
 */
final class SpeedWindow {

    private int speed = 0;

    private long lastTime = 0;
    private long lastUpdate = 0;

    private List<Sample> samples = new LinkedList<Sample>();

    public final void addSample(int bytes) {
        // A count of zero or less adds no sample, but it still ages the existing samples and may
        // refresh the speed.
        boolean merge = bytes <= 0;

        // 计算间隔时间
        long now = SystemClock.elapsedRealtime();
        int time = (int) (now - lastTime);
        lastTime = now;

        // 维护采样、添加或合并样本
        boolean updateSpeed = false;
        if (samples.size() == 0) {
            if (!merge)
                samples.add(new Sample(bytes));
            updateSpeed = true;
        } else {
            // 增加样本时间
            for (Sample sample : samples) {
                sample.age += time;

                // 样本超时的话，重用样本
                if (!merge && sample.age > 2000) {
                    sample.age = 0;
                    sample.bytes = bytes;
                    merge = true;
                }
            }

            // 添加新样本
            if (!merge
                    && samples.size() <= 2000
                            / DownloadConfig.speedSampleInterval + 1)
                samples.add(new Sample(bytes));

            // 更新最近下载速度
            if (now - lastUpdate > 200)
                updateSpeed = true;
        }

        // 更新最近下载速度
        if (updateSpeed) {
            int speed = 0;
            if (samples.size() == 0) {
                speed = 0;
            } else {
                long totalBytes = 0;
                for (Sample sample : samples) {
                    if (sample.age > 2000) {
                        // 抛弃旧样本
                    } else {
                        totalBytes += sample.bytes;
                    }
                }
                // Gives bytes per second over the 2000 ms window: samples holding 300000 bytes in
                // total give 1000 * 300000 / 2000 = 150000.
                speed = (int) (1000 * totalBytes / 2000);
            }
            this.speed = speed;
            this.lastUpdate = now;
        }
    }

    public final int getSpeed() {
        return speed;
    }
}
