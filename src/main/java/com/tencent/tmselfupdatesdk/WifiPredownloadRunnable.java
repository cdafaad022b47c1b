/*
 * Starts a background download of the downloader app package from the manager's yybDownloadUrl,
 * tagged as a Wi-Fi predownload. It first stores the force flag in the manager's shared
 * forceWifiPredownload field, then builds the task parameters and calls startDownloadTask,
 * ignoring its result.
 */
package com.tencent.tmselfupdatesdk;

import android.os.Bundle;

import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;
import com.tencent.tmassistantbase.util.TMLog;

class WifiPredownloadRunnable implements Runnable {
	final TMSelfUpdateManager updateManager;
	final boolean force;

	WifiPredownloadRunnable(TMSelfUpdateManager updateManager, boolean force) {
		this.updateManager = updateManager;
		this.force = force;
	}

	@Override
	public void run() {
		if (updateManager.getDownloadClient(false) != null) {
			try {
				// The flag is set only when a client exists, so with no client any previous value
				// stays in place.
				updateManager.forceWifiPredownload = force;
				Bundle tmDownloadSDKtaskParam = new Bundle();
				tmDownloadSDKtaskParam.putString(TMAssistantDownloadConst.PARAM_APPID, "50801");
				tmDownloadSDKtaskParam
				.putString(
						TMAssistantDownloadConst.PARAM_TASK_PACKNAME,
						"com.tencent.android.qqdownloader");
				tmDownloadSDKtaskParam.putString(
						TMAssistantDownloadConst.PARAM_CHANNELID,
						updateManager.mYybChannelId);
				// The via value is the scene with ".wifipredownload" appended; a scene of "home"
				// becomes "home.wifipredownload".
				tmDownloadSDKtaskParam.putString(
						TMAssistantDownloadConst.PARAM_VIA, updateManager.mScene
						+ "." + "wifipredownload");
				tmDownloadSDKtaskParam.putByte(
						TMAssistantDownloadConst.PARAM_DOWNLOADTYPE,
						(byte) 2);

				updateManager
				.getDownloadClient(false)
				.startDownloadTask(updateManager.yybDownloadUrl,
						2,
						"application/vnd.android.package-archive", null,
						null, tmDownloadSDKtaskParam);


			} catch (Exception e) {
				TMLog.e("TMSelfUpdateManager", "exception:", e);
				e.printStackTrace();
			}
		}
	}
}
