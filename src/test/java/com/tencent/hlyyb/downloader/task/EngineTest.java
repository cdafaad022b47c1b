/*
 * Tests parts of the download engine without a network: the event dispatcher's two delivery loops,
 * TaskRecord's segment splitting and its round trip through its string form, and SpeedMeter's time
 * window. The task's URL points at port 9 on localhost, and no task here is started.
 */
package com.tencent.hlyyb.downloader.task;

import static com.tencent.hlyyb.downloader.task.DownloadTaskTest.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.hlyyb.downloader.DownloaderTaskListener;
import com.tencent.hlyyb.downloader.DownloaderTaskStatus;
import com.tencent.hlyyb.downloader.listener.TaskListenerHub;
import com.tencent.hlyyb.downloader.task.segment.Segment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    static final long MB = 1024 * 1024;

    final DownloadTask task = new DownloadTask("http://127.0.0.1:9/none", new File("none"));

    @Test
    public void dispatcherInformsBothLoopsAndStopsAtPause() throws Exception {
        // Statuses are set from this thread while loopInform runs on its own thread. Subloop
        // callbacks come from that loop, and Mainloop ones arrive only once the main looper is
        // idled, so they come last. The loop ends at PAUSED: the DOWNLOADING set after it adds no
        // event and leaves the status PAUSED, while PENDING is accepted.
        TaskEventDispatcher dispatcher = new TaskEventDispatcher(task);
        List<String> events = new CopyOnWriteArrayList<String>();
        dispatcher.addListener(listener((name, t) -> events.add(name)));
        Thread loop = new Thread(dispatcher::loopInform);
        loop.start();
        dispatcher.setStatus(DownloaderTaskStatus.STARTED);
        dispatcher.setStatus(DownloaderTaskStatus.DOWNLOADING);
        dispatcher.setStatus(DownloaderTaskStatus.PAUSED);
        dispatcher.setStatus(DownloaderTaskStatus.DOWNLOADING);
        loop.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onTaskStartedSubloop", "onTaskReceivedSubloop", "onTaskPausedSubloop",
                "onTaskStartedMainloop", "onTaskReceivedMainloop", "onTaskPausedMainloop"), events);
        assertEquals(DownloaderTaskStatus.PAUSED, dispatcher.getStatus());
        dispatcher.setStatus(DownloaderTaskStatus.PENDING);
        assertEquals(DownloaderTaskStatus.PENDING, dispatcher.getStatus());
    }

    @Test
    public void listenerRemovingItselfStopsNoCompletion() throws Exception {
        List<DownloadTask> completed = new CopyOnWriteArrayList<DownloadTask>();
        TaskListenerHub.getInstance().addListener(listener((name, t) -> {
            if (name.equals("onTaskCompletedSubloop")) {
                completed.add(t);
            }
        }));
        // Runs once with the listener leaving on the received callback and once on the completed
        // one. Either way the hub must still see this task complete, and the loop must stop.
        for (String leaveOn : Arrays.asList("onTaskReceivedSubloop", "onTaskCompletedSubloop")) {
            DownloadTask done = new DownloadTask("http://127.0.0.1:9/none", new File("none"));
            TaskEventDispatcher dispatcher = new TaskEventDispatcher(done);
            // A one-element array lets the lambda remove the very listener it is being assigned
            // to.
            DownloaderTaskListener[] leaver = new DownloaderTaskListener[1];
            leaver[0] = listener((name, t) -> {
                if (name.equals(leaveOn)) {
                    dispatcher.removeListener(leaver[0]);
                }
            });
            dispatcher.addListener(leaver[0]);
            Thread loop = new Thread(dispatcher::loopInform);
            loop.start();
            dispatcher.setStatus(DownloaderTaskStatus.STARTED);
            dispatcher.setStatus(DownloaderTaskStatus.DOWNLOADING);
            dispatcher.setStatus(DownloaderTaskStatus.COMPLETE);
            loop.join(5000);
            assertTrue(leaveOn, completed.contains(done));
            assertFalse(dispatcher.isLooping());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordSplitsLargestSegmentAndReadsBack() {
        TaskRecord record = new TaskRecord("");
        record.totalBytes = 8 * MB;
        // With 8 MB in total, the first pick is the whole file. After 1 MB is written, the next
        // pick halves the remaining 7 MB, so it starts at 1 MB + 3.5 MB = 4.5 MB, and the first
        // segment's end moves to that point.
        Segment whole = record.pickSegment();
        assertTrue(record.addSegment(whole));
        whole.cursor = whole.written = MB;
        Segment half = record.pickSegment();
        assertEquals(MB + 7 * MB / 2, half.start);
        assertTrue(record.addSegment(half));
        assertEquals(half.start, whole.end);

        // Reading the serialized form back gives a ready record with the same string and 1 MB
        // done.
        TaskRecord copy = new TaskRecord(record.serialize());
        assertTrue(copy.ready);
        assertEquals(record.serialize(), copy.serialize());
        assertEquals(MB, copy.getDoneBytes());
    }

    @Test
    public void recordRefusesSmallSplitAndBadSegment() {
        TaskRecord record = new TaskRecord("");
        record.totalBytes = 2 * MB;
        assertTrue(record.addSegment(record.pickSegment()));
        // With 2 MB in total and one segment covering it, no further split is offered, and a
        // malformed record string leaves ready false.
        assertNull(record.pickSegment());
        assertFalse(new TaskRecord("3.0|10|0|0|0|0,-1,0,x,0,10|null|null|null").ready);
    }

    @Test
    public void speedCountsOnlySamplesInWindow() {
        SpeedMeter meter = new SpeedMeter(task);
        meter.reset();
        // One sample of 500000 bytes yields a speed of 250000. Once the fake clock moves 2500 ms,
        // the sample has left the window, so the speed drops to 0, and costTime counts the 2500 ms
        // since reset.
        meter.update(500000, 500000);
        assertEquals(250000, task.realtimeSpeed);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        meter.update(0, 0);
        assertEquals(0, task.realtimeSpeed);
        assertEquals(2500, task.costTime);
    }
}
