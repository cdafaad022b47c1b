/*
 * Pauses the download task for the manager's yybDownloadUrl when a download client is available; a
 * missing client does nothing and any exception is logged and dropped.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.util.TMLog;

class PauseDownloadRunnable implements Runnable {
	final TMSelfUpdateManager updateManager;

	PauseDownloadRunnable(TMSelfUpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public void run() {
		if (updateManager.getDownloadClient(false) != null) {
			try {
				updateManager.getDownloadClient(false).pauseDownloadTask(updateManager.yybDownloadUrl);
			} catch (Exception e) {
				TMLog.e("TMSelfUpdateManager", "exception:", e);
				e.printStackTrace();
			}
		}
	}
}
