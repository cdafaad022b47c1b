/*
 * Runs a full-package self-update the way a host app would, printing states, progress, the install
 * intent and the new APK's comment instead of asserting. It serves a 100000-byte update zip and
 * makes a 1000-byte installed zip with the comment channel=1001. It then inits the manager and
 * starts mode 2 with channel overwrite on.
 */
package com.tencent.tmselfupdatesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README example: what a host app does for a full-package self-update, printed step by step.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = Files.createTempDirectory("served").toFile();
        TMSelfUpdateManagerTest.zip(new File(folder, "update.apk"), 100000, "new build");
        File installed = TMSelfUpdateManagerTest.zip(File.createTempFile("installed", ".apk"), 1000, "channel=1001");
        // The manager reads sourceDir as the installed APK, so the channel comment is copied from
        // this file.
        app.getApplicationInfo().sourceDir = installed.getPath();
        LocalServer server = new LocalServer(folder);

        // An array, so the anonymous listener can set the flag.
        final boolean[] done = {false};
        ITMSelfUpdateListener listener = new ITMSelfUpdateListener() {
            @Override
            public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
                System.out.println("state " + state + ", error " + errorCode + ": " + errorMsg);
                // Either 100 or 102 ends the wait, and |= keeps the flag once it is set.
                done[0] |= state == 100 || state == 102;
            }

            @Override
            public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
                System.out.println("progress " + receiveDataLen + "/" + totalDataLen);
            }

            @Override
            public void onPredownloadChecked(TMAssistantDownloadTaskInfo taskInfo) {
            }
        };
        TMSelfUpdateManager.getInstance().init(app, "1001", "example", listener);
        TMSelfUpdateManager.getInstance().startSelfUpdate(2, server.url("/files/update.apk"), 1, true);
        TMSelfUpdateManagerTest.await(() -> done[0]);

        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("install intent: " + install);
        // The download is expected in the files directory under the served name.
        File apk = new File(app.getFilesDir(), "update.apk");
        System.out.println("new APK comment: " + TMSelfUpdateManagerTest.comment(apk));
        server.stop();
    }
}
