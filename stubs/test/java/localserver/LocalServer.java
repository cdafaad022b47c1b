/*
 * Stand-in for the download server and the stat server, which can't be reached from here: a small
 * HTTP server on 127.0.0.1 that serves the files of a folder under /files/ (with Range, sent in
 * small pieces like a slow network) and takes JCE stat reports on /stat.
 */
package localserver;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class LocalServer {

    /** Every report the stat path got, in order. */
    public final List<StatReportRequest> reports = new CopyOnWriteArrayList<StatReportRequest>();
    /** The ret that the stat path answers; 0 confirms a report. */
    public volatile int reportRet = 0;
    /** The Range header of each file request, null where it had none. */
    public final List<String> ranges = new CopyOnWriteArrayList<String>();

    private final File folder;
    private final HttpServer server;

    public LocalServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", this::serveFile);
        server.createContext("/stat", this::takeReport);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range);
        int from = 0;
        if (range != null) {
            from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < data.length; i += 8192) {
                out.write(data, i, Math.min(8192, data.length - i));
                out.flush();
                Thread.sleep(5);
            }
        } catch (InterruptedException | IOException e) {
            // the client stopped reading, as a paused download does
        }
        exchange.close();
    }

    private void takeReport(HttpExchange exchange) throws IOException {
        StatReportRequest request = new StatReportRequest();
        request.readFrom(new JceInputStream(exchange.getRequestBody().readAllBytes()));
        reports.add(request);
        JceOutputStream os = new JceOutputStream();
        new StatReportResponse(reportRet).writeTo(os);
        byte[] body = os.toByteArray();
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
