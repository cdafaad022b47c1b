/*
 * Process-wide singleton that a host app initialises once and then drives with start, pause, check
 * and install calls. init keeps the application context, registers a package-added receiver,
 * creates the download client and starts one worker thread. Each later public call stores its
 * arguments in fields and posts a runnable to that thread, so the work runs in call order.
 * Download callbacks come back through handleDownloadStateChanged, which posts SelfUpdateRunnable
 * again once the self-update's own task completes. patchGenInstall builds the new APK from a patch
 * and starts the installer, and every state reaches the weakly held listeners through
 * notifySelfUpdateState.
 */
package com.tencent.tmselfupdatesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.PackageInstallReceiver;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmdownloader.TMAssistantDownloadSDKClient;
import com.tencent.tmselfupdatesdk.apkcomment.ApkCommentEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.sigpipe.jbsdiff.Patch;

/**
 * The host app's entry: init once, then start a self-update (full package or patch), or
 * predownload, check and install the store app. Work runs on a worker thread; states reach the
 * host's ITMSelfUpdateListener.
 */
public class TMSelfUpdateManager {

	private static final TMSelfUpdateManager instance = new TMSelfUpdateManager();

	public static TMSelfUpdateManager getInstance() {
		return instance;
	}

	private Context context;
	private TMAssistantDownloadSDKClient downloadClient;
	private Handler workHandler;

	/**
	 * Weak references keep the manager from holding a host object alive, and a cleared reference
	 * is skipped in the notify loops. The copy-on-write list lets those loops iterate while init
	 * clears and refills it.
	 */
	final List<WeakReference<ITMSelfUpdateListener>> selfUpdateListeners = new CopyOnWriteArrayList<WeakReference<ITMSelfUpdateListener>>();

	String hostPackageName;
	String mHostChannelId;
	String mScene;

	// 4: 差分包更新, 2: 整包更新, 1: 无更新
	int apkUpdateMode;
	String selfUpdateUrl;
	int updateType;
	boolean overwriteChannelid;
	boolean isFromStartUpdate;
	// Set by startSelfUpdate, cleared once the self-update ends with 100 or 102.
	volatile boolean selfUpdateRunning;

	String yybDownloadUrl;
	String mYybChannelId;
	boolean forceWifiPredownload;

	/**
	 * workHandler is set only here, so a start, pause, check or install call made before init
	 * throws NullPointerException. Because the list is cleared first, only the listener passed
	 * here is notified afterwards.
	 */
	public void init(Context context, String channelId, String scene, ITMSelfUpdateListener listener) {
		this.context = context.getApplicationContext();
		this.hostPackageName = this.context.getPackageName();
		this.mHostChannelId = channelId;
		this.mScene = scene;
		selfUpdateListeners.clear();
		selfUpdateListeners.add(new WeakReference<ITMSelfUpdateListener>(listener));

		// The package data scheme is needed because package broadcasts carry a package: URI;
		// without it this filter would match none of them.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		this.context.registerReceiver(new PackageInstallReceiver(new PackageActionListener(this)), filter);

		downloadClient = new TMAssistantDownloadSDKClient(this.context, new DownloadTaskCallback(this));
		GlobalUtil.getInstance().setUserInfo("channelId=" + channelId);

		// One HandlerThread runs the posted runnables one at a time in posting order, so a pause
		// posted after a start runs after it.
		HandlerThread worker = new HandlerThread("TMSelfUpdateManager");
		worker.start();
		workHandler = new Handler(worker.getLooper());
	}

	/**
	 * The arguments are kept in fields for SelfUpdateRunnable to read. A second call overwrites
	 * them, including the URL that handleDownloadStateChanged matches callbacks against.
	 */
	public void startSelfUpdate(int apkUpdateMode, String selfUpdateUrl, int updateType, boolean overwriteChannelid) {
		this.apkUpdateMode = apkUpdateMode;
		this.selfUpdateUrl = selfUpdateUrl;
		this.updateType = updateType;
		this.overwriteChannelid = overwriteChannelid;
		this.isFromStartUpdate = true;
		this.selfUpdateRunning = true;
		workHandler.post(new SelfUpdateRunnable(this));
	}

	public void startPredownload(String yybDownloadUrl, String yybChannelId, boolean force) {
		this.yybDownloadUrl = yybDownloadUrl;
		this.mYybChannelId = yybChannelId;
		workHandler.post(new WifiPredownloadRunnable(this, force));
	}

	public void pausePredownload() {
		workHandler.post(new PauseDownloadRunnable(this));
	}

	public void checkPredownload() {
		workHandler.post(new YybDownloadChecker(this));
	}

	public void installPredownload() {
		workHandler.post(new InstallDownloadedRunnable(this));
	}

	/**
	 * Returns the client made by init. A new one is created only when none exists and create is
	 * true, so with create false the result can be null.
	 */
	TMAssistantDownloadSDKClient getDownloadClient(boolean create) {
		if (downloadClient == null && create) {
			downloadClient = new TMAssistantDownloadSDKClient(context, new DownloadTaskCallback(this));
		}
		return downloadClient;
	}

	void notifySelfUpdateState(int state, int errorCode, String errorMsg) {
		TMLog.i("TMSelfUpdateManager", "state: " + state + "; errorCode: " + errorCode + "; errorMsg: " + errorMsg);
		if (state == TMSelfUpdateTaskState.SelfUpdateSDKTaskState_SUCCESS || state == TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE) {
			selfUpdateRunning = false;
		}
		for (WeakReference<ITMSelfUpdateListener> ref : selfUpdateListeners) {
			ITMSelfUpdateListener listener = ref.get();
			if (listener != null) {
				listener.onDownloadAppStateChanged(state, errorCode, errorMsg);
			}
		}
	}

	void onCheckYYBDownloaded(TMAssistantDownloadTaskInfo taskInfo) {
		for (WeakReference<ITMSelfUpdateListener> ref : selfUpdateListeners) {
			ITMSelfUpdateListener listener = ref.get();
			if (listener != null) {
				listener.onPredownloadChecked(taskInfo);
			}
		}
	}

	/**
	 * Only for a self-update under way; 4 and 5 only when they are the self-update's own task's.
	 * 4: the download is finished, and SelfUpdateRunnable, run again, finds it and installs it.
	 */
	void handleDownloadStateChanged(int state, int errorCode, String errorMsg) {
		// Store-app predownload callbacks arrive here too; while no self-update runs they are all
		// dropped, so predownloads report no self-update states.
		if (!selfUpdateRunning) {
			return;
		}
		if (state == 4 || state == 5) {
			// A 4 or 5 counts only if the self-update URL's own task has that state. For example,
			// a predownload failing with 5 while the update's task is still downloading finds
			// another mState and is ignored.
			TMAssistantDownloadTaskInfo selfUpdateTask = downloadClient.getDownloadTaskState(selfUpdateUrl);
			if (selfUpdateTask == null || selfUpdateTask.mState != state) {
				return;
			}
		}
		if (state == 4) {
			// Cleared here already, so that no later completion runs the install again.
			selfUpdateRunning = false;
			workHandler.post(new SelfUpdateRunnable(this));
		} else if (state == 5) {
			notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
					TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_DownloadSDKTaskState_FAILED, errorMsg);
		} else {
			// Every other download state, such as progress, is reported as DOWNLOADING, with its
			// error code passed through.
			notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_DOWNLOADING, errorCode, errorMsg);
		}
	}

	/**
	 * Copies the installed APK's comment, which carries its channel, into the new APK.
	 */
	void writeChannelIdAfterUpdate(String apkPath) {
		if (!overwriteChannelid) {
			return;
		}
		try {
			// sourceDir is the installed APK's path. A failure is only logged, so the install
			// still goes ahead with the new APK's own comment.
			ApkCommentEditor.replaceComment(context.getApplicationInfo().sourceDir, apkPath);
		} catch (Exception e) {
			TMLog.e("TMSelfUpdateManager", "exception:", e);
		}
	}

	/**
	 * Builds the new APK from the installed one and the downloaded patch, then installs it.
	 */
	void patchGenInstall(String patchPath) {
		notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_GENINGNEWAPK, TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_NONE, "SelfUpdate generating new apk");
		if (TextUtils.isEmpty(patchPath) || !new File(patchPath).exists()) {
			notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
					TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_patchfile_not_found, "SelfUpdate failure, patch file not found!");
			return;
		}
		byte[] oldApk;
		try {
			oldApk = Files.readAllBytes(Paths.get(context.getApplicationInfo().sourceDir));
		} catch (IOException e) {
			notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
					TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_openoldapk_failed_io, "SelfUpdate failure, installed apk unreadable!");
			return;
		}
		// The output sits beside the patch with .apk appended; for example, update.patch becomes
		// update.patch.apk.
		String newApkPath = patchPath + ".apk";
		// Try-with-resources closes the new APK before its comment is rewritten and the installer
		// opens it. Any exception from Patch.patch, such as data that is not a patch, ends as
		// patchfile_data_error.
		try (FileOutputStream out = new FileOutputStream(newApkPath)) {
			Patch.patch(oldApk, Files.readAllBytes(Paths.get(patchPath)), out);
		} catch (Exception e) {
			TMLog.e("TMSelfUpdateManager", "exception:", e);
			notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_FAIURE,
					TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_patchfile_data_error, "SelfUpdate failure, patch data error!");
			return;
		}
		writeChannelIdAfterUpdate(newApkPath);
		startInstall(newApkPath, hostPackageName, updateType);
		notifySelfUpdateState(TMSelfUpdateTaskState.SelfUpdateSDKTaskState_SUCCESS, TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_NONE, "SelfUpdate success !");
	}

	/**
	 * packageName and updateType are only logged. ACTION_VIEW with the APK MIME type hands the
	 * file to the system installer, and NEW_TASK is required because context is not an Activity.
	 */
	void startInstall(String apkPath, String packageName, int updateType) {
		TMLog.i("TMSelfUpdateManager", "install " + packageName + " from " + apkPath + "; updateType: " + updateType);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Matches the running-process list against this process's pid. Returns null when the list is
	 * null or no entry matches.
	 */
	String getCurProcessName() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == Process.myPid()) {
					return process.processName;
				}
			}
		}
		return null;
	}
}
