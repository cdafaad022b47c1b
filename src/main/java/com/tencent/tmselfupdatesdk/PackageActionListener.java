/*
 * Reacts to package install events: when the downloader package is added, it schedules a
 * DelayedLaunchTask to run three seconds later. Events seen inside a process whose name contains
 * TMAssistantDownloadSDKService are ignored, so only other processes act on them.
 */
package com.tencent.tmselfupdatesdk;

import android.os.Handler;

import com.tencent.tmassistantbase.common.PackageInstallObserver;
import com.tencent.tmassistantbase.common.PackageInstallReceiver;
import com.tencent.tmassistantbase.util.TMLog;

class PackageActionListener implements PackageInstallObserver {

	final TMSelfUpdateManager updateManager;

	PackageActionListener(TMSelfUpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public void onPackageAction(String pkgName, int packageAction) {
		TMLog.i("TMSelfUpdateManager", "enter");

		String processName = updateManager.getCurProcessName();
		TMLog.i("TMSelfUpdateManager", " installTest processName="
				+ processName);
		if ((processName != null)
				&& processName.contains("TMAssistantDownloadSDKService")) {
			return;
		}

		if (packageAction == PackageInstallReceiver.PACKAGE_ADDED) {
			TMLog.i("TMSelfUpdateManager",
					"packageAction == PackageInstallReceiver.PACKAGE_ADDED");
			if (pkgName.equals("com.tencent.android.qqdownloader")) {
				// new Handler() binds to the calling thread's Looper, so this path must run on a
				// thread that has one; pkgName must also be non-null here or equals throws.
				new Handler().postDelayed(new DelayedLaunchTask(this), 3000);
			}
		}
		TMLog.i("TMSelfUpdateManager", "exit");
	}

}
