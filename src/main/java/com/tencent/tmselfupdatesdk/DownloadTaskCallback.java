/*
 * Relays download events from the assistant SDK to a TMSelfUpdateManager: state changes go to the
 * manager's handleDownloadStateChanged, and progress is forwarded directly to each weakly held
 * self-update listener. The service-free and downloader-invalid events only log.
 */
package com.tencent.tmselfupdatesdk;

import android.util.Log;

import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.ITMAssistantCallBackListener;
import com.tencent.tmassistantsdk.TMAssistantCallYYBParamStruct;

import java.lang.ref.WeakReference;

class DownloadTaskCallback implements ITMAssistantCallBackListener {

	/**
	 * This callback reads the manager's listener list and writes its isFromStartUpdate flag.
	 */
	final TMSelfUpdateManager updateManager;

	DownloadTaskCallback(TMSelfUpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public void OnDownloadTaskStateChanged(
			TMAssistantCallYYBParamStruct param, int state, int errorCode,
			String errorMsg) {
		Log.i("TMSelfUpdateManager", "test0629 enter");
		Log.i("TMSelfUpdateManager", "test0629 state: " + state
				+ "; errorCode: " + errorCode + "; errorMsg: " + errorMsg);
		Log.i("TMSelfUpdateManager", "test0629 param=" + param);
		// With a null param the state change is logged but ignored, and the flag is left
		// unchanged.
		if (null != param) {
			// The flag is cleared before the handler runs, so the handler sees it as false for
			// this call.
			updateManager.isFromStartUpdate = false;
			TMLog.i("TMSelfUpdateManager","mOpenSDKYYBStateListener;isFromStartUpdate:"+updateManager.isFromStartUpdate);
			updateManager.handleDownloadStateChanged(state, errorCode, errorMsg);
		}
		TMLog.i("TMSelfUpdateManager", "exit");
	}

	@Override
	public void OnDownloadTaskProgressChanged(
			TMAssistantCallYYBParamStruct param, long receiveDataLen,
			long totalDataLen) {
		TMLog.i("TMSelfUpdateManager", "enter");
		TMLog.i("TMSelfUpdateManager", "receiveDataLen: " + receiveDataLen
				+ "; totalDataLen: " + totalDataLen);

		// Notify every registered listener that is still alive
		for (WeakReference<ITMSelfUpdateListener> ref : updateManager.selfUpdateListeners) {
			ITMSelfUpdateListener updateListener = ref.get();
			// A collected listener is skipped but stays in the list.
			if (null == updateListener) {
				TMLog.i("TMSelfUpdateManager", "listener = null");
			} else {
				updateListener.onDownloadAppProgressChanged(receiveDataLen,
						totalDataLen);
			}
		}
		TMLog.i("TMSelfUpdateManager", "exit");
	}

	@Override
	public void OnServiceFree() {
		// Logging is the only action taken for this event.
		TMLog.i("TMSelfUpdateManager", "enter && exit");
	}

	@Override
	public void OnQQDownloaderInvalid() {
		TMLog.i("TMSelfUpdateManager", "enter && exit");
	}

}
