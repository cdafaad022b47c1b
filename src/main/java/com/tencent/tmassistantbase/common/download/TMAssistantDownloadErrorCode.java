/*
 * Result codes returned when a download task is started.
 */
package com.tencent.tmassistantbase.common.download;

/**
 * 下载客户端 startDownloadTask 的结果。
 */
public class TMAssistantDownloadErrorCode {

    public static final int DownloadSDKErrorCode_NONE = 0;
    public static final int DownloadSDKErrorCode_ALREADY_DOWNLOADED = 4;
}
