/*
 * Callbacks a download client receives: task state changes, byte progress, and two service-level
 * notices.
 */
package com.tencent.tmassistantsdk;

/**
 * 下载客户端的回调。state：2 下载中，3 暂停，4 已完成，5 失败。
 */
public interface ITMAssistantCallBackListener {

    void OnDownloadTaskStateChanged(TMAssistantCallYYBParamStruct param, int state, int errorCode, String errorMsg);

    void OnDownloadTaskProgressChanged(TMAssistantCallYYBParamStruct param, long receiveDataLen, long totalDataLen);

    void OnServiceFree();

    void OnQQDownloaderInvalid();
}
