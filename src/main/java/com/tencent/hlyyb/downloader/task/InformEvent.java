/*
 * Kinds of events that can be sent to task listeners, one per step of a task's life.
 */
package com.tencent.hlyyb.downloader.task;

/**
 * 发给任务监听者的事件。
 */
public enum InformEvent {
    Inform_Pending, Inform_Started, Inform_Detected, Inform_Received,
    Inform_Paused, Inform_Failed, Inform_Succeed, Inform_Deleted
}
