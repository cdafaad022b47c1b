/*
 * Holds the host's user-info string in a process-wide instance and extracts the channel id from
 * such a string. The field is volatile, so a value set on one thread is visible to readers on
 * other threads.
 */
package com.tencent.tmassistantbase.util;

/**
 * 宿主的用户信息，形如 channelId=xxx&key=value 的短文本，由 TMSelfUpdateManager.init 设置。
 */
public class GlobalUtil {

    private static final GlobalUtil instance = new GlobalUtil();

    private volatile String userInfo = "";

    public static GlobalUtil getInstance() {
        return instance;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 从用户信息中取出渠道号，没有时为空串。
     */
    public static String getChannelId(String userInfo) {
        // For "channelId=1001&key=v" the first pair matches and "1001" is returned. Only the first
        // matching pair counts, and a value that itself contains '=' is returned whole.
        if (userInfo != null) {
            for (String pair : userInfo.split("&")) {
                if (pair.startsWith("channelId=")) {
                    return pair.substring("channelId=".length());
                }
            }
        }
        return "";
    }
}
