/*
 * A callback that receives the outcome of one stat report: its sequence number, request, decoded
 * response and error code.
 */
package com.tencent.tmassistantbase.report;

import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;

public interface StatReportListener {

    /**
     * errCode 0: the server confirmed the report.
     */
    void onReportFinish(int seqNo, StatReportRequest request, StatReportResponse response, int errCode);
}
