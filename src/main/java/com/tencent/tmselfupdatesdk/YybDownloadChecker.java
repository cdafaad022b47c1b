/*
 * Reads the task state for the manager's yybDownloadUrl and passes it to onCheckYYBDownloaded,
 * which receives whatever the client returns, null included; with no client the callback is not
 * made.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.TMLog;

class YybDownloadChecker implements Runnable {

	final TMSelfUpdateManager updateManager;

	YybDownloadChecker(TMSelfUpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public void run() {
		if (updateManager.getDownloadClient(false) != null) {
			try {
				TMAssistantDownloadTaskInfo taskInfo = updateManager.getDownloadClient(false)
						.getDownloadTaskState(updateManager.yybDownloadUrl);
				updateManager.onCheckYYBDownloaded(taskInfo);
			} catch (Exception e) {
				TMLog.e("TMSelfUpdateManager", "exception:", e);
				e.printStackTrace();
			}
		}
	}

}
