/*
 * Drives the shared TimelyStatReporter against a LocalServer that records each JCE stat request
 * and answers with a chosen ret. A listener on StatReportManager appends each finished report's
 * error code to finished, and send blocks until that list grows, so every step waits for its
 * request to complete. The tests check that an unconfirmed or failed batch rides along with the
 * next report until it is confirmed, that some inputs send nothing, and how status records are
 * laid out.
 */
package com.tencent.tmselfupdatesdk.report;

import static com.tencent.tmselfupdatesdk.TMSelfUpdateManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.tmassistantbase.jce.StatItem;
import com.tencent.tmassistantbase.report.StatReportManager;
import com.tencent.tmassistantbase.util.GlobalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelyStatReporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final List<Integer> finished = new CopyOnWriteArrayList<Integer>();
    /**
     * A singleton, so records it still holds can carry over from an earlier test.
     */
    final TimelyStatReporter reporter = TimelyStatReporter.getInstance();
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(tmp.newFolder());
        StatReportManager.getInstance().setReportAddress(server.url("/stat"));
        StatReportManager.getInstance().addReportListener((seqNo, request, response, errCode) -> finished.add(errCode));
        // Sends one confirmed report first so anything the shared reporter still holds is
        // delivered and dropped, and then clearing reports lets each test count its requests from
        // zero.
        send(() -> reporter.reportTimely(0, "earlier reports confirmed"));
        server.reports.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only works for calls that finish a report; a call that sends nothing would leave await
     * waiting.
     */
    void send(Runnable report) throws InterruptedException {
        int count = finished.size();
        report.run();
        await(() -> finished.size() > count);
    }

    /**
     * Formats each item of the newest request as its type and first record, so the order shows
     * which records were batched together.
     */
    List<String> lastRecords() {
        List<String> records = new ArrayList<String>();
        for (StatItem item : server.reports.get(server.reports.size() - 1).data) {
            records.add(item.type + ":" + item.records.get(0));
        }
        return records;
    }

    @Test
    public void unconfirmedBatchIsSentAgainUntilConfirmed() throws Exception {
        server.reportRet = 1;
        send(() -> reporter.reportTimely(1, "a"));
        // The server's ret of 1 reaches the listener as the error code.
        assertEquals(Arrays.asList(1), finished.subList(finished.size() - 1, finished.size()));
        server.reportRet = 0;
        send(() -> reporter.reportTimely(2, "b"));
        // The new record comes first, followed by the unconfirmed one from before.
        assertEquals(Arrays.asList("2:b", "1:a"), lastRecords());
        send(() -> reporter.reportTimely(3, "c"));
        assertEquals(Arrays.asList("3:c"), lastRecords());

        reporter.reportTimely(-1, "dropped");
        reporter.reportTimely(4, "");
        send(() -> reporter.reportTimely(5, "d"));
        // Four requests in all: 1:a, then 2:b with 1:a, then 3:c, then 5:d. So type -1 and empty
        // content neither made a request of their own nor rode along with 5:d.
        assertEquals(4, server.reports.size());
        assertEquals(Arrays.asList("5:d"), lastRecords());
    }

    @Test
    public void failedPostKeepsBatch() throws Exception {
        StatReportManager.getInstance().setReportAddress(null);
        send(() -> reporter.reportTimely(1, "a"));
        // With no address the post fails and the listener gets a non-zero code.
        assertTrue(finished.get(finished.size() - 1) != 0);
        StatReportManager.getInstance().setReportAddress(server.url("/stat"));
        send(() -> reporter.reportTimely(2, "b"));
        // The failed batch was kept and is sent again with the next report.
        assertEquals(Arrays.asList("2:b", "1:a"), lastRecords());
    }

    @Test
    public void statusRecordsCarryChannelAndErrorCode() throws Exception {
        GlobalUtil.getInstance().setUserInfo("channelId=88");
        send(() -> reporter.reportStatusWithCode(1, 100, 0));
        // Each field ends with a bar: a run of digits, an empty field, the channel taken from the
        // user info, and the status. An error code of 0 is left out for type 1.
        assertTrue(lastRecords().get(0).matches("1:\\d+\\|\\|88\\|100\\|"));
        send(() -> reporter.reportStatusWithCode(1, 102, -17));
        // A non-zero code is appended as one more field.
        assertTrue(lastRecords().get(0).matches("1:\\d+\\|\\|88\\|102\\|-17\\|"));
        send(() -> reporter.reportStatusWithCode(6, 100, 0));
        // For type 6 the code is written even when it is 0.
        assertTrue(lastRecords().get(0).matches("6:\\d+\\|\\|88\\|100\\|0\\|"));
        send(() -> reporter.reportStatus(2, 3, "pkg"));
        assertTrue(lastRecords().get(0).matches("2:\\d+\\|50801\\|pkg\\|3\\|"));
        send(() -> reporter.reportStatus(6, 3, "pkg"));
        // As with reportStatusWithCode, type 6 adds a trailing 0 field that type 2 lacks.
        assertTrue(lastRecords().get(0).matches("6:\\d+\\|50801\\|pkg\\|3\\|0\\|"));
    }
}
