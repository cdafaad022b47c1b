/*
 * A RandomAccessFile whose finalize calls the parent's finalize and discards any Throwable it
 * raises, so finalizing this object never throws.
 */
package com.tencent.hlyyb.downloader.task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * 内部使用的RandomAccessFile，区别之处在于在finalize阶段的时候会放行所有异常。
 * 
 */
final class SafeRandomAccessFile extends RandomAccessFile {

    /**
     * 构造实例
     */
    public SafeRandomAccessFile(File file, String mode)
            throws FileNotFoundException {
        super(file, mode);
    }

    @Override
    protected final void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            // 放行任何异常
        }
    }
}
