/*
 * Starts the host app's self-update according to the manager's apkUpdateMode: a patch download for
 * mode 4, a full package download for mode 2, and an immediate no-update report for mode 1. Both
 * downloads share one Bundle carrying the host package name, channel and scene, plus a download
 * type byte that differs per mode. When the client reports the file as already downloaded, the
 * runnable continues at once, to patch generation for mode 4 or to install for mode 2; any other
 * start result is only logged. Results flow back through notifySelfUpdateState, and any Throwable
 * becomes an UNKNOWN_EXCEPTION failure.
 */
package com.tencent.tmselfupdatesdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;
import com.tencent.tmassistantbase.util.TMLog;

class SelfUpdateRunnable implements Runnable {

	final TMSelfUpdateManager updateManager;

	SelfUpdateRunnable(TMSelfUpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	public void run() {
		try {

			Bundle bundle = new Bundle();
			bundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME,
					updateManager.hostPackageName);
			bundle.putString(TMAssistantDownloadConst.PARAM_CHANNELID,
					updateManager.mHostChannelId);
			bundle.putString(TMAssistantDownloadConst.PARAM_VIA,
					updateManager.mScene);

			// 4: 差分包更新, 2: 整包更新, 1: 无更新
			if (updateManager.apkUpdateMode == 4) {
				if (null != updateManager.getDownloadClient(true)) {
					// Download type 3 marks this task as the patch download; the full-package
					// branch uses 1 and the Wi-Fi predownload uses 2.
					bundle.putByte(
							TMAssistantDownloadConst.PARAM_DOWNLOADTYPE,
							(byte) 3);
					int startResult = updateManager
							.getDownloadClient(true)
									.startDownloadTask(
											updateManager.selfUpdateUrl,
											2,
											"application/tm.android.apkdiff",
											null, null, bundle);
					TMLog.i("TMSelfUpdateManager",
							"apkPatch start download Result :" + startResult);
					// An already-downloaded patch has its saved path passed to patchGenInstall as
					// it is; if the task state comes back null, nothing is reported from this
					// branch.
					if (TMSelfUpdateErrorCode.DownloadSDKErrorCode_ALREADY_DOWNLOADED == startResult) {
						TMAssistantDownloadTaskInfo downloadTaskInfo = updateManager
								.getDownloadClient(true).getDownloadTaskState(updateManager.selfUpdateUrl);
						if (downloadTaskInfo != null) {
							String patchPath = downloadTaskInfo.mSavePath;
							TMLog.i("TMSelfUpdateManager",
									"apkPatch has yet exists：url:"
											+ updateManager.selfUpdateUrl + ";  patchPath:"
											+ patchPath);
							updateManager.patchGenInstall(patchPath);
						}
					}
				} else {
					// A null client ends the update with the failure state and the CLIENT_IS_NULL
					// code.
					updateManager.notifySelfUpdateState(
							TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
							TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_TMAssistantDownloadSDKClient_IS_NULL,
							"SelfUpdate failure, TMAssistantDownloadSDKClient_IS_NULL!");
				}
			} else if (updateManager.apkUpdateMode == 2) {
				if (null != updateManager.getDownloadClient(true)) {
					bundle.putByte(
							TMAssistantDownloadConst.PARAM_DOWNLOADTYPE,
							(byte) 1);
					int startResult = updateManager
							.getDownloadClient(true)
									.startDownloadTask(
											updateManager.selfUpdateUrl,
											2,
											"application/vnd.android.package-archive",
											null, null, bundle);
					TMLog.i("TMSelfUpdateManager",
							"newapk start download Result :" + startResult);
					// An already-downloaded full package is installed at once, using the save path
					// from the task state, which must be non-empty.
					if (TMSelfUpdateErrorCode.DownloadSDKErrorCode_ALREADY_DOWNLOADED == startResult) {
						TMAssistantDownloadTaskInfo downloadTaskInfo = updateManager
								.getDownloadClient(true).getDownloadTaskState(updateManager.selfUpdateUrl);
						if (downloadTaskInfo != null) {
							String apkPath = downloadTaskInfo.mSavePath;
							TMLog.i("TMSelfUpdateManager",
									"newapk has yet exists：url:"
											+ updateManager.selfUpdateUrl + "; apkPath:"
											+ apkPath);
							if (!TextUtils.isEmpty(apkPath)) {
								TMLog.i("TMSelfUpdateManager",
										"genNewPkgProcess overwriteChannelid = "
												+ updateManager.overwriteChannelid);
								// The channel id is written into the downloaded file before
								// startInstall receives its path, so the installer gets the
								// modified package.
								updateManager.writeChannelIdAfterUpdate(apkPath);
								updateManager
										.startInstall(
												apkPath,
												updateManager.hostPackageName,
												updateManager.updateType);

								// 报告安装好的情况
								updateManager.notifySelfUpdateState(
										TMSelfUpdateTaskState.SelfUpdateSDKTaskState_SUCCESS,
										TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_NONE,
										"SelfUpdate success !");
							} else {
								// An empty save path is reported with the same error code as a
								// missing task state; only the message text differs.
								updateManager.notifySelfUpdateState(
										TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
										TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GetDownloadTaskState_IS_NULL,
										"SelfUpdate failure, SelfUpdateSDKErrorCode_getSavePath_IS_NULL!");
							}
						} else {
							// 报告失败的情况
							updateManager
									.notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
											TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GetDownloadTaskState_IS_NULL,
											"SelfUpdate failure, SelfUpdateSDKErrorCode_GetDownloadTaskState_IS_NULL!");
						}
					}
				} else {
					updateManager
							.notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
									TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_TMAssistantDownloadSDKClient_IS_NULL,
									"SelfUpdate failure, TMAssistantDownloadSDKClient_IS_NULL!");
				}
			} else if (updateManager.apkUpdateMode == 1) {
				// Mode 1 is a success state paired with the NO_Update error code, so listeners
				// must read both values to tell it apart from a real update.
				updateManager.notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_SUCCESS,
						TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_NO_Update,
						"SelfUpdate success, NO Update!");
			} else {
				// Any mode other than 4, 2 or 1, for example 0, falls here and is reported as an
				// unknown failure.
				updateManager
						.notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
								TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_UNKNOWN_EXCEPTION,
								"SelfUpdate failure, UNKNOWN EXCEPTION!");
			}

		} catch (Throwable e) {
			// Catching Throwable means errors as well as exceptions end as a failure report
			// instead of escaping the runnable.
			updateManager.notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
					TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_UNKNOWN_EXCEPTION,
					"SelfUpdate failure, UNKNOWN EXCEPTION!");
			TMLog.e("TMSelfUpdateManager", "exception:", e);
			e.printStackTrace();
		}
	}

}
