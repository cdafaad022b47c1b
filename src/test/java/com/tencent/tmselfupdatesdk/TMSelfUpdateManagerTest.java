/*
 * Drives TMSelfUpdateManager end to end under Robolectric, with a LocalServer serving files from a
 * temporary folder. setUp points the app's sourceDir at a 100-byte zip with the comment channel=7.
 * It then calls init again, which makes this test's listener the only one on the shared singleton.
 * The listener copies states, error codes and received byte counts into thread-safe lists that the
 * tests poll with await. zip, comment and await are public static, so other test classes reuse
 * them.
 */
package com.tencent.tmselfupdatesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.report.StatReportManager;
import com.tencent.tmselfupdatesdk.apkcomment.ApkCommentEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TMSelfUpdateManagerTest {

    static final String STORE_PACKAGE = "com.tencent.android.qqdownloader";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Callbacks may come from other threads while the test thread reads, hence the copy-on-write
     * lists.
     */
    final List<Integer> states = new CopyOnWriteArrayList<Integer>();
    final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
    final List<Long> received = new CopyOnWriteArrayList<Long>();
    /**
     * volatile because another thread sets it while await polls it.
     */
    volatile TMAssistantDownloadTaskInfo checked;
    final ITMSelfUpdateListener listener = new ITMSelfUpdateListener() {
        @Override
        public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
            states.add(state);
            codes.add(errorCode);
        }

        @Override
        public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
            received.add(receiveDataLen);
        }

        @Override
        public void onPredownloadChecked(TMAssistantDownloadTaskInfo taskInfo) {
            checked = taskInfo;
        }
    };

    Application app;
    File served;
    LocalServer server;
    TMSelfUpdateManager manager = TMSelfUpdateManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = zip(tmp.newFile("installed.apk"), 100, "channel=7").getPath();
        served = tmp.newFolder("served");
        server = new LocalServer(served);
        manager.init(app, "7", "scene", listener);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static File zip(File file, int size, String comment) throws Exception {
        byte[] content = new byte[size];
        // Seeding with size makes equal sizes give equal bytes. The archive has one entry,
        // classes.dex, and the given text as its ZIP comment.
        new Random(size).nextBytes(content);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(content);
            out.setComment(comment);
        }
        return file;
    }

    public static String comment(File file) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            return new String(ApkCommentEditor.readComment(raf), "UTF-8");
        }
    }

    /**
     * Polls every 10 ms for up to 20 s, idling the main looper on each round so callbacks posted
     * there run. Otherwise it fails with "timed out".
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    void assertInstalled(File apk) {
        // getNextStartedActivity consumes the recorded intent, so each call checks the next start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
    }

    @Test
    public void fullPackageUpdateKeepsChannelAndInstalls() throws Exception {
        // The first run has overwrite on: its states begin with 101 and end with 100, and
        // update.apk carries the installed APK's channel=7. The second run has overwrite off, so
        // other.apk keeps "own". A predownload of a missing file started meanwhile must not fail
        // it, since handleDownloadStateChanged counts only a failure of the self-update's own
        // task.
        zip(new File(served, "update.apk"), 50000, "own");
        manager.startSelfUpdate(2, server.url("/files/update.apk"), 1, true);
        await(() -> states.contains(100));
        assertEquals(Arrays.asList(101, 100), Arrays.asList(states.get(0), states.get(states.size() - 1)));
        File apk = new File(app.getFilesDir(), "update.apk");
        assertEquals("channel=7", comment(apk));
        assertInstalled(apk);

        zip(new File(served, "other.apk"), 400000, "own");
        states.clear();
        manager.startSelfUpdate(2, server.url("/files/other.apk"), 1, false);
        await(() -> states.contains(101));
        // a store-app download that fails beside the update does not fail it
        manager.startPredownload(server.url("/files/missing.apk"), "ch", false);
        await(() -> states.contains(100));
        assertFalse(states.contains(102));
        assertEquals("own", comment(new File(app.getFilesDir(), "other.apk")));
    }

    @Test
    public void patchUpdateBuildsTargetApk() throws Exception {
        // Diff.diff builds a patch from the installed APK to the target. Mode 4 must report 103
        // before 100 and produce update.patch.apk equal byte for byte to the target.
        byte[] target = Files.readAllBytes(zip(tmp.newFile("target.apk"), 30000, "own").toPath());
        try (FileOutputStream out = new FileOutputStream(new File(served, "update.patch"))) {
            Diff.diff(Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath()), target, out);
        }
        manager.startSelfUpdate(4, server.url("/files/update.patch"), 1, false);
        await(() -> states.contains(100));
        assertTrue(states.indexOf(103) < states.indexOf(100));
        File apk = new File(app.getFilesDir(), "update.patch.apk");
        assertArrayEquals(target, Files.readAllBytes(apk.toPath()));
        assertInstalled(apk);

        Files.write(new File(served, "bad.patch").toPath(), "not a patch".getBytes());
        states.clear();
        codes.clear();
        manager.startSelfUpdate(4, server.url("/files/bad.patch"), 1, false);
        await(() -> states.contains(102));
        // states and codes are appended in the same callback, so the index of 102 finds its code;
        // bad patch data gives -8.
        assertEquals(-8, (int) codes.get(states.indexOf(102)));
    }

    @Test
    public void noUpdateAndUnknownMode() throws Exception {
        // Mode 1 gives 100 with -15, and unknown mode 9 gives 102 with -20. Awaiting between the
        // two calls fixes their order.
        manager.startSelfUpdate(1, null, 1, false);
        await(() -> states.size() == 1);
        manager.startSelfUpdate(9, null, 1, false);
        await(() -> states.size() == 2);
        assertEquals(Arrays.asList(100, 102), states);
        assertEquals(Arrays.asList(-15, -20), codes);
    }

    /**
     * Downloads a store app and checks it adds no self-update state, since no self-update is
     * running.
     */
    File predownload(String name) throws Exception {
        zip(new File(served, name), 400000, "store");
        manager.startPredownload(server.url("/files/" + name), "ch", false);
        File apk = new File(app.getFilesDir(), name);
        await(apk::exists);
        assertTrue(states.isEmpty());
        return apk;
    }

    @Test
    public void predownloadPausesAndResumes() throws Exception {
        zip(new File(served, "store.apk"), 400000, "store");
        manager.startPredownload(server.url("/files/store.apk"), "ch", false);
        await(() -> !received.isEmpty());
        manager.pausePredownload();
        // checkPredownload is posted again on each poll until the reported state is 3, which this
        // test treats as paused. The APK must not be at its path meanwhile, and restarting must
        // finish with identical bytes.
        await(() -> {
            manager.checkPredownload();
            return checked != null && checked.mState == 3;
        });
        File apk = new File(app.getFilesDir(), "store.apk");
        assertTrue(!apk.exists());
        manager.startPredownload(server.url("/files/store.apk"), "ch", false);
        await(apk::exists);
        assertArrayEquals(Files.readAllBytes(new File(served, "store.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertTrue(states.isEmpty());
    }

    @Test
    public void checkTellsListenerDownloadedInfo() throws Exception {
        File apk = predownload("checked.apk");
        manager.checkPredownload();
        await(() -> checked != null);
        assertEquals(4, checked.mState);
        assertEquals(apk.getPath(), checked.mSavePath);
    }

    @Test
    public void installStartsIntentForDownloadedStoreApp() throws Exception {
        File apk = predownload("install.apk");
        manager.installPredownload();
        // peekNextStartedActivity leaves the intent in place for assertInstalled to consume.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertInstalled(apk);
    }

    @Test
    public void storeAppInstallSendsReportThreeSecondsLater() throws Exception {
        StatReportManager.getInstance().setReportAddress(server.url("/stat"));
        // Only the store package's broadcast should lead to a report, and only after three seconds
        // of main-looper time. At 2900 ms nothing has been sent, and 100 ms later exactly one
        // report arrives with one item of type 5 naming that package. The real sleeps give any
        // sending work time before each check.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:other.app")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + STORE_PACKAGE)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        Thread.sleep(300);
        assertTrue(server.reports.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> !server.reports.isEmpty());
        Thread.sleep(300);
        assertEquals(1, server.reports.size());
        assertEquals(1, server.reports.get(0).data.size());
        assertEquals(5, server.reports.get(0).data.get(0).type);
        assertTrue(server.reports.get(0).data.get(0).records.get(0).contains(STORE_PACKAGE));
    }

    @Test
    public void progressReachesHostAndNullParamChangesNothing() throws Exception {
        zip(new File(served, "update.apk"), 200000, "own");
        manager.startSelfUpdate(2, server.url("/files/update.apk"), 1, false);
        await(() -> states.contains(100));
        // The last progress value must equal the saved file's length.
        assertEquals(new File(app.getFilesDir(), "update.apk").length(), (long) received.get(received.size() - 1));

        states.clear();
        // A failure callback with a null first argument, arriving after the update has ended, must
        // add no state.
        new DownloadTaskCallback(manager).OnDownloadTaskStateChanged(null, 5, 0, "");
        assertTrue(states.isEmpty());
    }
}
