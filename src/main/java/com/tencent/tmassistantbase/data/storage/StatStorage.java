/*
 * A single eagerly created instance, reached through getInstance.
 */
package com.tencent.tmassistantbase.data.storage;

/**
 * 上报数据的存储。
 */
public class StatStorage {

    private static final StatStorage instance = new StatStorage();

    public static StatStorage getInstance() {
        return instance;
    }
}
