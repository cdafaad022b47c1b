/*
 * Holds the four self-update state values, 100 to 103, which are passed to notifySelfUpdateState
 * together with a code from TMSelfUpdateErrorCode.
 */
package com.tencent.tmselfupdatesdk;

public class TMSelfUpdateTaskState {

	public static final int SelfUpdateSDKTaskState_SUCCESS 		= 100;	// 自更新成功
	public static final int SelfUpdateSDKTaskState_DOWNLOADING 	= 101; 	// 正在自更新中（下载新包或差分包）
	public static final int SelfUpdateSDKTaskState_FAIURE 		= 102;	// 自更新失败
	public static final int SelfUpdateSDKTaskState_GENINGNEWAPK = 103; 	// 正在合成新安装包
	
}
