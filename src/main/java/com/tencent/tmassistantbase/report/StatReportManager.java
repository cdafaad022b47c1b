/*
 * Sends stat reports to a configurable address and reports each outcome to the registered
 * listeners. sendReport gives every report a sequence number, counting up from 1, and queues it on
 * a single-thread executor, so reports are posted one at a time in submission order. post
 * JCE-encodes the request, POSTs it, reads the whole body and decodes it into a response. post
 * returns null when no address is set, on a non-200 status, or on any exception. A null response
 * becomes ERROR_NETWORK; otherwise the server's ret is the error code. Listeners are then called
 * on the main thread through MainThread's handler.
 */
package com.tencent.tmassistantbase.report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.hlyyb.common.MainThread;
import com.tencent.tmassistantbase.jce.StatItem;
import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;
import com.tencent.tmassistantbase.util.TMLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts stat reports, JCE-encoded, to the report address on a background thread and tells the
 * listeners the result on the main thread.
 */
public class StatReportManager {

    /**
     * Also used when no address is set, not only for network errors, since every failure in post
     * looks the same.
     */
    public static final int ERROR_NETWORK = -1;

    private static final StatReportManager instance = new StatReportManager();

    private final List<StatReportListener> listeners = new CopyOnWriteArrayList<StatReportListener>();
    private final AtomicInteger seqNo = new AtomicInteger(0);
    /**
     * One worker thread, so a slow report delays every report queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because it is set on the caller's thread and read on the executor thread inside
     * post.
     */
    private volatile String reportAddress = null;

    public static StatReportManager getInstance() {
        return instance;
    }

    /**
     * The URL that reports are posted to; with none set every report fails.
     */
    public void setReportAddress(String reportAddress) {
        this.reportAddress = reportAddress;
    }

    public void addReportListener(StatReportListener listener) {
        listeners.add(listener);
    }

    public int sendReport(ArrayList<StatItem> items) {
        // The returned number lets a caller match the later onReportFinish call to this report.
        final int seq = seqNo.incrementAndGet();
        final StatReportRequest request = new StatReportRequest(items);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final StatReportResponse response = post(request);
                // response may be null here and is passed to listeners as is, so listeners must
                // check it before reading ret.
                final int errCode = response == null ? ERROR_NETWORK : response.ret;
                // The executor thread only posts the notification; listeners run later on the main
                // thread, in list order.
                MainThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (StatReportListener listener : listeners) {
                            listener.onReportFinish(seq, request, response, errCode);
                        }
                    }
                });
            }
        });
        return seq;
    }

    private StatReportResponse post(StatReportRequest request) {
        if (reportAddress == null) {
            TMLog.w("StatReportManager", "no report address");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            JceOutputStream os = new JceOutputStream();
            // The body is encoded before the connection opens, so an encoding error fails without
            // touching the network.
            request.writeTo(os);
            connection = (HttpURLConnection) new URL(reportAddress).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Closing the output stream finishes the request body before getResponseCode sends the
            // request and waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(os.toByteArray());
            }
            // A non-200 status returns null without reading the body; the finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            StatReportResponse response = new StatReportResponse();
            // A body that lacks the required tag 0 throws here, and the catch below turns it into
            // null.
            response.readFrom(new JceInputStream(body.toByteArray()));
            return response;
        } catch (Exception e) {
            TMLog.e("StatReportManager", "report failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
