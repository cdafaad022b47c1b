/*
 * Checks ApkCommentEditor against zip archives built in a temporary folder by the zip helper. It
 * covers reading an archive comment, copying one archive's comment over another's whether the new
 * text is shorter or longer, and refusing bad sources. Each replacement is checked with the
 * comment helper and again by reopening the archive with java.util.zip.ZipFile, so the archive
 * must stay readable after its tail changes size.
 */
package com.tencent.tmselfupdatesdk.apkcomment;

import static com.tencent.tmselfupdatesdk.TMSelfUpdateManagerTest.comment;
import static com.tencent.tmselfupdatesdk.TMSelfUpdateManagerTest.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkCommentEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsCommentOrNull() throws Exception {
        assertEquals("channel=1", comment(zip(tmp.newFile(), 10, "channel=1")));
        try (RandomAccessFile raf = new RandomAccessFile(zip(tmp.newFile(), 10, ""), "r")) {
            // An archive written with an empty comment reads back as null, not as an empty string.
            assertNull(ApkCommentEditor.readComment(raf));
        }
    }

    @Test
    public void replacesShorterAndLongerComments() throws Exception {
        File old = zip(tmp.newFile(), 10, "channel=12345");
        // The source comment has 13 characters and the target's own comments have 1 and 38, so the
        // tail shrinks once and grows once.
        for (String own : new String[] {"a", "a much longer comment than the old one"}) {
            File apk = zip(tmp.newFile(), 2000, own);
            assertTrue(ApkCommentEditor.replaceComment(old.getPath(), apk.getPath()));
            assertEquals("channel=12345", comment(apk));
            // Reopening with the JDK reader shows that the central directory is still found and
            // that the 2000-byte classes.dex entry keeps its size.
            try (ZipFile zip = new ZipFile(apk)) {
                assertEquals("channel=12345", zip.getComment());
                assertEquals(2000, zip.getEntry("classes.dex").getSize());
            }
        }
    }

    @Test
    public void refusesMissingCommentEmptyPathAndNonZip() throws Exception {
        File apk = zip(tmp.newFile(), 100, "own");
        byte[] before = Files.readAllBytes(apk.toPath());
        // A source with no comment gives false and leaves every byte of the target as it was.
        assertFalse(ApkCommentEditor.replaceComment(zip(tmp.newFile(), 10, "").getPath(), apk.getPath()));
        assertArrayEquals(before, Files.readAllBytes(apk.toPath()));
        // An empty source path and a plain-text source both throw rather than return false.
        assertThrows(Exception.class, () -> ApkCommentEditor.replaceComment("", apk.getPath()));
        File text = tmp.newFile();
        Files.write(text.toPath(), "this file is plain text, not a zip archive".getBytes());
        assertThrows(ZipException.class, () -> ApkCommentEditor.replaceComment(text.getPath(), apk.getPath()));
    }
}
