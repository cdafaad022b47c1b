/*
 * One speed-measurement sample, holding a byte count and an age that starts at zero.
 */
package com.tencent.hlyyb.downloader.task;

/**
 * 测速窗口中的一个样本：字节数和样本年龄（毫秒）。
 */
final class Sample {

    int bytes;
    int age = 0;

    Sample(int bytes) {
        this.bytes = bytes;
    }
}
