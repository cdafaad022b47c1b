/*
 * A JCE-encoded report request whose single field, the list of stat items, sits at tag 0.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The stat items of one report.
 */
public final class  StatReportRequest extends JceStruct{

    public StatReportRequest() {
    }

    public StatReportRequest(ArrayList<StatItem> data) {
        this.data = data;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Written with no null check, unlike StatItem's optional list, so data must be set before
        // encoding.
        _os.write(this.data, 0);
    }

    /**
     * The template element tells the JCE reader that the list holds StatItem structures.
     */
    static ArrayList<StatItem> defaultData;
    static {
        defaultData = new ArrayList<StatItem>();
        defaultData.add(new StatItem());
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Required, so a payload without tag 0 fails to decode.
        this.data = (ArrayList<StatItem>) _is.read(defaultData, 0, true);
    }

    public  ArrayList<StatItem> data = null;

}
