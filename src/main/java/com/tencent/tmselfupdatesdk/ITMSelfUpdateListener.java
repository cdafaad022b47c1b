package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;

/**
 * The host app's listener; states are those of TMSelfUpdateTaskState, error codes those of
 * TMSelfUpdateErrorCode.
 */
public interface ITMSelfUpdateListener {

	void onDownloadAppStateChanged(int state, int errorCode, String errorMsg);

	/**
	 * After a full-package download, the last receiveDataLen equals the saved file's length.
	 */
	void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

	/**
	 * Answer to checkPredownload, with the store app's download task info.
	 */
	void onPredownloadChecked(TMAssistantDownloadTaskInfo taskInfo);
}
