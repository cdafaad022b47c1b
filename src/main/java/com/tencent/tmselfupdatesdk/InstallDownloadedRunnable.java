/*
 * Looks up the download task for the manager's yybDownloadUrl and, once it reports the finished
 * state and has a non-empty save path, hands that file to the manager's installer with the
 * downloader package name and the manager's updateType.
 */
package com.tencent.tmselfupdatesdk;

import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.TMLog;

class InstallDownloadedRunnable implements Runnable {

	final TMSelfUpdateManager updateManager;

	InstallDownloadedRunnable(TMSelfUpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	public void run() {
		if (updateManager.getDownloadClient(false) != null) {
			try {
				TMAssistantDownloadTaskInfo downloadTaskInfo = updateManager
						.getDownloadClient(false).getDownloadTaskState(updateManager.yybDownloadUrl);

				// state 4: download finished
				if ((downloadTaskInfo != null)
						&& (downloadTaskInfo.mState == 4)) {
					String apkPath = downloadTaskInfo.mSavePath;
					if (!TextUtils.isEmpty(apkPath)) {
						updateManager.startInstall(apkPath,
								"com.tencent.android.qqdownloader",
								updateManager.updateType);
					}
				}
			} catch (Exception e) {
				// Any exception from the client is logged and swallowed, so nothing is installed
				// and the caller is not told.
				TMLog.e("TMSelfUpdateManager", "exception:", e);
				e.printStackTrace();
			}
		}
	}

}
