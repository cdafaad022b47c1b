/*
 * Key strings used to read task parameters out of the Bundle passed when a download starts.
 */
package com.tencent.tmassistantbase.common.download;

/**
 * 下载任务参数（Bundle）的键。
 */
public class TMAssistantDownloadConst {

    public static final String PARAM_APPID = "appId";
    public static final String PARAM_TASK_PACKNAME = "taskPackageName";
    public static final String PARAM_CHANNELID = "channelId";
    public static final String PARAM_VIA = "via";
    public static final String PARAM_DOWNLOADTYPE = "downloadType";
}
