/*
 * A JCE-encoded server reply carrying one int result code at tag 0.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The server's answer to a report; ret 0 confirms it.
 */
public final class  StatReportResponse extends JceStruct{

    public StatReportResponse() {
    }

    public StatReportResponse(int ret) {
        this.ret = ret;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Required, so a body without tag 0 makes decoding fail.
        this.ret = _is.read(this.ret, 0, true);
    }

    public  int ret = 0;

}
