/*
 * Downloads one URL over a single HTTP connection into a temporary file beside the target, so an
 * interrupted run can resume. start resets the pause flag, marks the task pending, then starts two
 * threads: one runs the dispatcher's inform loop and one runs the download itself. run loads any
 * saved progress record, requests the remaining bytes with a Range header and streams them into
 * the temporary file at the saved offset. Each state change goes through dispatcher.setStatus. The
 * progress record is written to disk only on pause or failure. handleComplete then turns the
 * temporary file into the target and drops the record.
 */
package com.tencent.hlyyb.downloader.task;

import android.os.SystemClock;
import android.util.Log;

import com.tencent.hlyyb.common.config.DownloadConfig;
import com.tencent.hlyyb.downloader.DownloaderTaskListener;
import com.tencent.hlyyb.downloader.DownloaderTaskStatus;
import com.tencent.hlyyb.downloader.task.segment.Segment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 把一个URL下载到一个文件。先写入 file.tmp，进度记录保存在 file.tmp.record，用于暂停或失败后续传。
 * 单连接，不重试。
 */
public final class DownloadTask implements Runnable {

    public long costTime;
    public int realtimeSpeed;
    public int completeHandleCost;

    private final String url;
    private final File file;
    private final File tempFile;
    private final File recordFile;

    private final TaskEventDispatcher dispatcher = new TaskEventDispatcher(this);
    private final SpeedMeter speedMeter = new SpeedMeter(this);
    /**
     * Volatile because getDoneBytes and getTotalBytes read it from other threads while run
     * replaces and updates it.
     */
    private volatile TaskRecord record = new TaskRecord("");
    /**
     * Set by pause on the caller's thread and read by the download loop before each read, so a
     * pause takes effect only after the read in progress returns.
     */
    private volatile boolean paused = false;

    public DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
        // For a target "app.apk" this gives "app.apk.tmp", and the record on the next line is
        // "app.apk.tmp.record".
        this.tempFile = new File(file.getPath() + ".tmp");
        this.recordFile = new File(tempFile.getPath() + ".record");
    }

    public void addListener(DownloaderTaskListener listener) {
        dispatcher.addListener(listener);
    }

    public void start() {
        paused = false;
        dispatcher.setStatus(DownloaderTaskStatus.PENDING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                dispatcher.loopInform();
            }
        }).start();
        // The download runs on its own new thread; each call to start creates both threads anew.
        new Thread(this).start();
    }

    public void pause() {
        paused = true;
    }

    @Override
    public void run() {
        dispatcher.setStatus(DownloaderTaskStatus.STARTED);
        speedMeter.reset();
        speedMeter.markStart();
        HttpURLConnection connection = null;
        SafeRandomAccessFile out = null;
        // 测速样本：每个采样间隔把读到的字节交给测速器一次
        int sampleBytes = 0;
        // Uses the elapsed-time clock, which does not jump when the wall clock is changed, so
        // sample intervals stay correct.
        long sampleStart = SystemClock.elapsedRealtime();
        try {
            // Returns a saved record only when both the record and the temporary file exist;
            // otherwise the download starts from byte 0.
            record = loadRecord();
            Segment segment = record.pickSegment();
            if (segment == null) {
                // 上次已下载完所有字节
                dispatcher.setStatus(DownloaderTaskStatus.COMPLETE);
                // Returning here still runs the finally block, which closes the speed meter; out
                // and connection are still null at this point.
                return;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // For a resumed segment with 5000 bytes written the header is "bytes=5000-", asking
            // only for the bytes not yet on disk.
            connection.setRequestProperty("Range", "bytes=" + segment.written + "-");
            int code = connection.getResponseCode();
            // 206 is always accepted. 200 means the server sent the whole body, which is accepted
            // only when nothing is written yet; a 200 at offset 5000 would place byte 0 of the
            // file at offset 5000, so it fails instead.
            if (code != HttpURLConnection.HTTP_PARTIAL && (code != HttpURLConnection.HTTP_OK || segment.written > 0)) {
                throw new IOException("HTTP " + code);
            }
            // For a segment not yet in the record, the total comes from Content-Length, which is
            // -1 when the server does not send it.
            if (segment.id == -1) {
                record.totalBytes = connection.getContentLengthLong();
                record.addSegment(segment);
            }
            out = new SafeRandomAccessFile(tempFile, "rw");
            // Writes continue at the saved offset, so bytes already in the temporary file are
            // kept.
            out.seek(segment.written);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The pause flag is checked before each read, so every chunk that is read is also
            // written and counted before the loop stops.
            while (!paused && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                segment.cursor += read;
                segment.written += read;
                record.doneBytes = record.getDoneBytes();
                sampleBytes += read;
                // With the default 200 ms interval, bytes are pooled and handed to the speed meter
                // about five times a second, not once per 8 KB buffer.
                if (SystemClock.elapsedRealtime() - sampleStart >= DownloadConfig.speedSampleInterval) {
                    speedMeter.update(sampleBytes, sampleBytes);
                    sampleBytes = 0;
                    sampleStart = SystemClock.elapsedRealtime();
                }
                // Set after every buffer, so listeners can follow progress chunk by chunk.
                dispatcher.setStatus(DownloaderTaskStatus.DOWNLOADING);
            }
            if (paused) {
                // The record is saved before the PAUSED status, so a start that follows the pause
                // event finds the record on disk.
                saveRecord();
                dispatcher.setStatus(DownloaderTaskStatus.PAUSED);
            } else if (record.totalBytes >= 0 && segment.written != record.totalBytes) {
                throw new IOException("connection closed at " + segment.written + " of " + record.totalBytes);
            } else {
                dispatcher.setStatus(DownloaderTaskStatus.COMPLETE);
            }
        } catch (IOException e) {
            Log.w("DownloadTask", "download failed: " + url, e);
            // Saving on failure lets the next start resume from the last written byte instead of
            // byte 0.
            saveRecord();
            dispatcher.setStatus(DownloaderTaskStatus.FAILED);
        } finally {
            // Leftover bytes from a partial interval are still handed to the speed meter, so none
            // of the bytes read go uncounted.
            if (sampleBytes > 0) {
                speedMeter.update(sampleBytes, sampleBytes);
            }
            speedMeter.markEnd();
            // Close errors are swallowed so that the disconnect below still runs.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 完成后由通知线程调用：临时文件改名为目标文件，删除进度记录。
     */
    void handleComplete() {
        // If the rename fails, the temporary file stays; the record is deleted either way, so a
        // later run will not load it and starts from byte 0.
        if (!tempFile.renameTo(file)) {
            Log.w("DownloadTask", "rename failed: " + tempFile);
        }
        recordFile.delete();
    }

    private TaskRecord loadRecord() throws IOException {
        if (recordFile.exists() && tempFile.exists()) {
            TaskRecord saved = new TaskRecord(new String(Files.readAllBytes(recordFile.toPath()), StandardCharsets.UTF_8));
            if (saved.ready) {
                return saved;
            }
        }
        return new TaskRecord("");
    }

    private void saveRecord() {
        // Overwrites the whole record file on each save.
        try (FileOutputStream out = new FileOutputStream(recordFile)) {
            out.write(record.serialize().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed save is only logged; the status change that follows still happens.
            Log.w("DownloadTask", "record not saved: " + recordFile, e);
        }
    }

    public File getFile() {
        return file;
    }

    public DownloaderTaskStatus getStatus() {
        return dispatcher.getStatus();
    }

    public long getDoneBytes() {
        return record.doneBytes;
    }

    public long getTotalBytes() {
        return record.totalBytes;
    }
}
