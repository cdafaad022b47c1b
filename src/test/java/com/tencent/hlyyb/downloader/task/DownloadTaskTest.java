/*
 * Runs DownloadTask end to end against a LocalServer that serves 300000 seeded random bytes from a
 * temporary folder. One test downloads the whole file. Another pauses a task and has a second task
 * for the same URL and target resume where the first stopped. A third asks for a missing file.
 * Each wait uses the polling helper from TMSelfUpdateManagerTest.
 */
package com.tencent.hlyyb.downloader.task;

import static com.tencent.tmselfupdatesdk.TMSelfUpdateManagerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.hlyyb.downloader.DownloaderTaskListener;
import com.tencent.hlyyb.downloader.DownloaderTaskStatus;
import com.tencent.hlyyb.downloader.listener.TaskListenerHub;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final byte[] data = new byte[300000];
    LocalServer server;
    File target;

    /** A listener that hands each callback's name and task on. */
    static DownloaderTaskListener listener(BiConsumer<String, DownloadTask> onEvent) {
        // equals and hashCode are answered by identity, so the listener can be found again in
        // listener lists. Every other call goes to onEvent with its first argument cast to
        // DownloadTask, so this fits only methods that take the task first and return nothing.
        return (DownloaderTaskListener) Proxy.newProxyInstance(DownloaderTaskListener.class.getClassLoader(),
                new Class<?>[] {DownloaderTaskListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    } else if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    onEvent.accept(method.getName(), args == null ? null : (DownloadTask) args[0]);
                    return null;
                });
    }

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same content on every run.
        new Random(1).nextBytes(data);
        File served = tmp.newFolder();
        Files.write(new File(served, "file.bin").toPath(), data);
        server = new LocalServer(served);
        target = new File(tmp.getRoot(), "file.bin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsWholeFile() throws Exception {
        DownloadTask task = new DownloadTask(server.url("/files/file.bin"), target);
        List<String> events = new CopyOnWriteArrayList<String>();
        // Only Subloop callbacks are kept, so the order checks below ignore the main-loop ones.
        task.addListener(listener((name, t) -> {
            if (name.endsWith("Subloop")) {
                events.add(name);
            }
        }));
        List<Boolean> hubSawFile = new CopyOnWriteArrayList<Boolean>();
        // The hub is global and can see other tasks, so it filters on this one. It records whether
        // the target exists at the moment completion is announced, which must already be true.
        TaskListenerHub.getInstance().addListener(listener((name, t) -> {
            if (t == task && name.equals("onTaskCompletedSubloop")) {
                hubSawFile.add(target.exists());
            }
        }));
        task.start();
        await(() -> !hubSawFile.isEmpty());
        assertTrue(hubSawFile.get(0));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals("onTaskStartedSubloop", events.get(0));
        assertEquals("onTaskReceivedSubloop", events.get(1));
        assertEquals("onTaskCompletedSubloop", events.get(events.size() - 1));
        // No file with the .tmp suffix may remain beside the target.
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }

    @Test
    public void pausedDownloadResumesFromSavedRecord() throws Exception {
        DownloadTask first = new DownloadTask(server.url("/files/file.bin"), target);
        // Pausing on the first received callback leaves done strictly between zero and the full
        // size, with no target file yet.
        first.addListener(listener((name, t) -> {
            if (name.equals("onTaskReceivedSubloop")) {
                t.pause();
            }
        }));
        first.start();
        await(() -> first.getStatus() == DownloaderTaskStatus.PAUSED);
        long done = first.getDoneBytes();
        assertTrue(done > 0 && done < data.length);
        assertFalse(target.exists());

        DownloadTask second = new DownloadTask(server.url("/files/file.bin"), target);
        second.start();
        await(target::exists);
        // The last Range header the server saw asks for the bytes from done onward, so the second
        // task resumed instead of starting over.
        assertEquals("bytes=" + done + "-", server.ranges.get(server.ranges.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileFails() throws Exception {
        DownloadTask task = new DownloadTask(server.url("/files/missing.bin"), target);
        task.start();
        await(() -> task.getStatus() == DownloaderTaskStatus.FAILED);
        assertFalse(target.exists());
    }
}
