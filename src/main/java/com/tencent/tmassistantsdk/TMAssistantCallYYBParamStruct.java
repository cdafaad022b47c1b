/*
 * The string parameters of the task a callback belongs to, read from the Bundle passed when the
 * task started.
 */
package com.tencent.tmassistantsdk;

import android.os.Bundle;

import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;

/**
 * 回调所属任务的参数，取自启动任务时的 Bundle。
 */
public class TMAssistantCallYYBParamStruct {

    public String taskPackageName;
    public String channelId;
    public String via;

    /**
     * A key missing from the Bundle leaves the matching field null.
     */
    public TMAssistantCallYYBParamStruct(Bundle params) {
        taskPackageName = params.getString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME);
        channelId = params.getString(TMAssistantDownloadConst.PARAM_CHANNELID);
        via = params.getString(TMAssistantDownloadConst.PARAM_VIA);
    }
}
