/*
 * Sends statistic records at once through the shared report manager and resends any that were not
 * confirmed. Each report method builds a pipe-separated line stamped with seconds since the epoch
 * and passes it to reportTimely. reportTimely adds the previous unconfirmed batch, sends
 * everything, and caches the batch under the returned sequence number. The instance registers
 * itself as a listener when it is built, so onReportFinish drops the cached batch when its
 * sequence succeeds.
 */
package com.tencent.tmselfupdatesdk.report;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.tencent.tmassistantbase.data.storage.StatStorage;
import com.tencent.tmassistantbase.jce.StatItem;
import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;
import com.tencent.tmassistantbase.report.StatReportListener;
import com.tencent.tmassistantbase.report.StatReportManager;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.LogUtil;

import java.util.ArrayList;

public class TimelyStatReporter implements StatReportListener {
    private static TimelyStatReporter instance = null;

    public static synchronized TimelyStatReporter getInstance() {
        if (instance == null) {
            instance = new TimelyStatReporter();
        }
        return instance;
    }

    private StatReportManager reportManager = null;
    private StatStorage storage;

    /**
     * Holds at most one entry, because reportTimely clears it before each put; the key is the
     * sequence number that sendReport returned.
     */
    private SparseArray<ArrayList<StatItem>> timelyStatCache = new SparseArray<ArrayList<StatItem>>();

    private TimelyStatReporter() {
        reportManager = StatReportManager.getInstance();
        storage = StatStorage.getInstance();
        reportManager.addReportListener(this);
    }

    public void reportTimely(int type, String records) {
        // Records from the report methods in this class are never empty, so for them only a
        // negative type is dropped here.
        if (type < 0 || TextUtils.isEmpty(records)) {
            return;
        }

        ArrayList<StatItem> items = new ArrayList<StatItem>();
        ArrayList<String> record = new ArrayList<String>();
        record.add(records);
        LogUtil.log("selfupdeReport", "test0629 updateReprt realtime type = " + type + ", record.size= " + record.size() + ", records = " + records);
        items.add(new StatItem(type, record));

        // carry over the items of the previous report that were not confirmed yet
        ArrayList<StatItem> holder = new ArrayList<StatItem>();
        // The loop keeps the last entry's list; since the cache holds at most one entry, that list
        // is the whole pending batch.
        if (timelyStatCache.size() > 0) {
            for (int i = 0; i < timelyStatCache.size(); i++) {
                holder = timelyStatCache.valueAt(i);
            }
        }
        if (holder.size() > 0) {
            for (StatItem i : holder) {
                LogUtil.log("selfupdeReport", "test0629 updateReprt realtime type = " + i.type + ", record.size= " + i.records.size() + ", records = " + i.records.get(0));
                items.add(i);
            }
        }

        // The combined batch replaces the old cache entry, so items from a failed send travel with
        // every later call until one send succeeds.
        int seq = reportManager.sendReport(items);
        LogUtil.log("selfupdeReport", "test0629 put item to mTimelyStatCache seq =" + seq);
        timelyStatCache.clear();
        timelyStatCache.put(seq, items);
    }

    public void reportStatusWithCode(int source, int status, int errorCode) {
        long timestamp = System.currentTimeMillis() / 1000;
        String userInfo = GlobalUtil.getInstance().getUserInfo();
        String channelId = GlobalUtil.getChannelId(userInfo);
        String packageName = "";
        String data = "";
        // Example: source 1, status 2 and errorCode 0 give "T||channel|2|"; a nonzero code or
        // source 6 appends "errorCode|". The package field is always empty here.
        if (errorCode == 0 && source != 6) {
            data = "" + timestamp + "|" + packageName + "|" + channelId + "|" + status + "|";
        } else {
            data = "" + timestamp + "|" + packageName + "|" + channelId + "|" + status + "|" + errorCode + "|";
        }
        Log.d("selfupdeReport", "test0629 " + "type=" + source + ", status=" + status + ",postReport.data: " + data);
        TimelyStatReporter.getInstance().reportTimely(source, data);

    }


    public void reportStatus(int source, int status, String packageName) {
        long timestamp = System.currentTimeMillis() / 1000;
        String productId = "50801";
        String data = "";
        // Example: source 3, status 2 and package p give "T|50801|p|2|", while source 6 gives
        // "T|50801|p|2|0|".
        if (source != 6) {
            data = "" + timestamp + "|" + productId + "|" + packageName + "|" + status + "|";
        } else {
            // type 6 always carries an error code field, defaulting to 0
            final int errorCode = 0;
            data = "" + timestamp + "|" + productId + "|" + packageName + "|" + status + "|" + errorCode + "|";
        }
        Log.d("selfupdeReport", "test0629 " + "type=" + source + ", status=" + status + ",postReport.data: " + data);
        TimelyStatReporter.getInstance().reportTimely(source, data);
    }

    public void reportInstall(int type) {
        long now = System.currentTimeMillis() / 1000;
        // Uses a fixed product id and package with no status field, and takes the caller's type as
        // the report type.
        String data = "" + now + "|50801" + "|com.tencent.android.qqdownloader" + "|";
        Log.d("selfupdeReport", "test0629 " + "installTest type=" + type + ",postReport.data: " + data);
        TimelyStatReporter.getInstance().reportTimely(type, data);
    }

    @Override
    public void onReportFinish(int seqNo, StatReportRequest request, StatReportResponse reportResponse, int errCode) {
        // Only a success clears the batch; on failure the entry stays, and the next reportTimely
        // call sends it again.
        if (0 == errCode) {
            LogUtil.log("selfupdeReport", "test0629 上报成功 onReportFinish errorCode = " + errCode);
            //删除缓存
            if (timelyStatCache.size() > 0) {
                // If a later reportTimely has already replaced the cache, this seqNo is not
                // present and remove has no effect.
                timelyStatCache.remove(seqNo);
            }
        } else {
            LogUtil.log("selfupdeReport", "test0629  onReportFinish errorCode = " + errCode);
        }
    }
}
