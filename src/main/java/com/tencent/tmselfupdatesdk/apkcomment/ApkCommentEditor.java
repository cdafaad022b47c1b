/*
 * Reads the trailing comment of a ZIP archive and copies one archive's comment into another.
 * readComment scans backward from the end for the end-record signature and reads the 16-bit
 * little-endian comment length stored 20 bytes after it. replaceComment calls readComment on both
 * files, overwrites the target's length field and comment in place, and then resizes the target to
 * fit. The edit relies on the target's comment being the last bytes of its file, as it is at the
 * end of a ZIP end record.
 */
package com.tencent.tmselfupdatesdk.apkcomment;

import android.text.TextUtils;

import com.tencent.tmassistantbase.util.ByteUtils;
import com.tencent.tmassistantbase.util.TMLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

public final class ApkCommentEditor {

    /**
     * Four-byte signature that the backward scan in readComment matches, encoded little-endian by
     * toBytes.
     */
    private static final LittleEndianUint32 eocdSignature = new LittleEndianUint32(101010256);
    private static final LittleEndianUint16 endMarker = new LittleEndianUint16(38650);

    public static byte[] readComment(RandomAccessFile raf) throws IOException {
        // The end record is at least 22 bytes long, so the scan starts at the latest offset where
        // it could begin; a file shorter than 22 bytes gives a negative offset, and seek throws
        // IOException.
        long pos = raf.length() - 22;

        raf.seek(pos);
        boolean foundEOCD = false;

        byte[] bytes = eocdSignature.toBytes();
        int b = raf.read();
        // If the start of the file is passed without a match, the loop ends and the archive is
        // not a ZIP archive.
        while (b != -1) {
            // A first-byte hit reads on to compare the other three bytes; on a partial match the
            // loop still moves back only one byte, because the next seek is absolute from pos.
            if (b == bytes[0] &&
                    raf.read() == bytes[1] &&
                    raf.read() == bytes[2]
                    && raf.read() == bytes[3]) {
                foundEOCD = true;
                break;
            }
            --pos;
            if (pos < 0) {
                break;
            }
            raf.seek(pos);
            b = raf.read();
        }
        if (!foundEOCD) {
            TMLog.e("ApkExternalInfoTool", "archive is not a ZIP archive");
            throw new ZipException("archive is not a ZIP archive");
        }

        // The comment length sits at offset 20 of the end record and the comment follows at offset
        // 22, so the later read starts right at the comment.
        raf.seek(pos + 16 + 4);
        byte[] shortBuf = new byte[2];
        raf.readFully(shortBuf);
        int commentLen = new LittleEndianUint16(shortBuf).getValue();

        // An empty comment is returned as null, not as a zero-length array, and replaceComment
        // relies on that to tell the cases apart.
        if (commentLen == 0) {
            return null;
        } else {
            byte[] commentBytes = new byte[commentLen];
            raf.read(commentBytes);
            return commentBytes;
        }
    }

    /**
     * Returns false and leaves the target unchanged when the source has no comment; empty paths or
     * zero-length files throw instead.
     */
    public static boolean replaceComment(String oldArchiveFile, String newArchiveFile) throws Exception {
        TMLog.i("ApkExternalInfoTool", "enter");
        if (TextUtils.isEmpty(oldArchiveFile) || TextUtils.isEmpty(newArchiveFile)) {
            TMLog.i("ApkExternalInfoTool", "TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)");
            TMLog.i("ApkExternalInfoTool", "exit");
            throw new Exception("Your file path is empty!");
        }
        TMLog.i("ApkExternalInfoTool", "oldFilePath =" + oldArchiveFile + "; newFilePath = " + newArchiveFile);
        RandomAccessFile oldZipFile = null;
        RandomAccessFile newZipFile = null;
        try {
            oldZipFile = new RandomAccessFile(oldArchiveFile, "r");
            newZipFile = new RandomAccessFile(newArchiveFile, "rw");
            if (oldZipFile.length() == 0 || newZipFile.length() == 0) {
                oldZipFile.close();
                newZipFile.close();
                throw new Exception("Your file length is zero !!");
            }

            byte[] oldComment = readComment(oldZipFile);
            byte[] newComment = readComment(newZipFile);

            if (oldComment == null) {
                TMLog.w("ApkExternalInfoTool", "old comment is null");
                oldZipFile.close();
                newZipFile.close();
                return false;
            }

            TMLog.i("ApkExternalInfoTool", "old comment=" + ByteUtils.bytesToString(oldComment));
            int oldCommentLength = oldComment.length;
            int newCommentLength = 0;

            if (newComment != null) {
                TMLog.i("ApkExternalInfoTool", "new comment=" + ByteUtils.bytesToString(newComment));
                newCommentLength = newComment.length;
            }
            long oldArchiveFileLength = oldZipFile.length();
            // Example: a 1000-byte target with a 10-byte comment and a 30-byte source comment
            // gives 1000 - 10 + 30 = 1020; the length field is written at 988 and the comment ends
            // at 1020, and setLength cuts off leftover bytes when the new comment is shorter.
            long newArchiveFileLength = newZipFile.length() - newCommentLength + oldCommentLength;

            TMLog.i("ApkExternalInfoTool", "oldCommentLength = " + oldCommentLength + ", newCommentLength = " + newCommentLength +
                    ", oldArchiveFileLength = " + oldArchiveFileLength + ", newArchiveFileLength = " + newArchiveFileLength);
            // 需要替换的字节开始位置
            newZipFile.seek(newZipFile.length() - 2 - newCommentLength);
            newZipFile.write(new LittleEndianUint16(oldCommentLength).toBytes());
            // 写入老的注释
            newZipFile.write(oldComment);
            newZipFile.setLength(newArchiveFileLength);
            oldZipFile.close();
            newZipFile.close();
            TMLog.i("ApkExternalInfoTool", "exit");
            return true;
        } finally {
            // Both files are closed on every way out, a failed open or read included.
            if (oldZipFile != null) {
                oldZipFile.close();
            }
            if (newZipFile != null) {
                newZipFile.close();
            }
        }
    }
}
