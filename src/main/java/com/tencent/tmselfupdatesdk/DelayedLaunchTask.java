/*
 * Sends install report code 5 through the shared TimelyStatReporter instance when run;
 * PackageActionListener posts it three seconds after the downloader package is added.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.report.TimelyStatReporter;

class DelayedLaunchTask implements Runnable {

	final PackageActionListener owner;

	DelayedLaunchTask(PackageActionListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		TimelyStatReporter.getInstance().reportInstall(5);
	}

}
