/*
 * A snapshot of one download task, giving its numeric state code and the path of its file.
 */
package com.tencent.tmassistantbase.aidl;

/**
 * 下载任务的状态：2 下载中，3 暂停，4 已完成，5 失败；mSavePath 是文件的保存路径。
 */
public class TMAssistantDownloadTaskInfo {

    public int mState;
    public String mSavePath;

    public TMAssistantDownloadTaskInfo(int state, String savePath) {
        this.mState = state;
        this.mSavePath = savePath;
    }
}
