/*
 * Defines a JCE-serializable record describing an install event: an app identifier, package name
 * and version code, time, a type byte, a user number with its type, source and channel strings,
 * download date, extra data and an SDK version string. writeTo and readFrom map the twelve fields
 * to tags 0 through 11 in the same order, so the tag numbers in the two methods must stay in step.
 * All tags are optional on read; string fields that are null are skipped on write while the
 * numeric fields are always written.
 */
package com.tencent.tmdownloader.internal.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class  InstalledStatLogInfo extends JceStruct{

    public InstalledStatLogInfo() {
    }

    public InstalledStatLogInfo(long appId, String taskPackageName, String taskVersioncode, long time, byte type, long uin, String uintype, String via, String channelId, long downloadDate, String extradata, String sdkVersionInfo) {
        this.appId = appId;
        this.taskPackageName = taskPackageName;
        this.taskVersioncode = taskVersioncode;
        this.time = time;
        this.type = type;
        this.uin = uin;
        this.uintype = uintype;
        this.via = via;
        this.channelId = channelId;
        this.downloadDate = downloadDate;
        this.extradata = extradata;
        this.sdkVersionInfo = sdkVersionInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Numeric fields at tags 0, 3, 4, 5 and 9 are written even when zero, so a reader always
        // finds them in a stream from this writer.
        _os.write(this.appId, 0);
        if (null != this.taskPackageName) {
            _os.write(this.taskPackageName, 1);
        }
        if (null != this.taskVersioncode) {
            _os.write(this.taskVersioncode, 2);
        }
        _os.write(this.time, 3);
        _os.write(this.type, 4);
        _os.write(this.uin, 5);
        if (null != this.uintype) {
            _os.write(this.uintype, 6);
        }
        if (null != this.via) {
            _os.write(this.via, 7);
        }
        if (null != this.channelId) {
            _os.write(this.channelId, 8);
        }
        _os.write(this.downloadDate, 9);
        if (null != this.extradata) {
            _os.write(this.extradata, 10);
        }
        if (null != this.sdkVersionInfo) {
            _os.write(this.sdkVersionInfo, 11);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every read passes false, so an absent tag does not stop decoding; numeric reads fall
        // back to the value passed in, the field's current value.
        this.appId = _is.read(this.appId, 0, false);
        this.taskPackageName = _is.readString(1, false);
        this.taskVersioncode = _is.readString(2, false);
        this.time = _is.read(this.time, 3, false);
        this.type = _is.read(this.type, 4, false);
        this.uin = _is.read(this.uin, 5, false);
        this.uintype = _is.readString(6, false);
        this.via = _is.readString(7, false);
        this.channelId = _is.readString(8, false);
        this.downloadDate = _is.read(this.downloadDate, 9, false);
        this.extradata = _is.readString(10, false);
        this.sdkVersionInfo = _is.readString(11, false);

    }

    public  long appId = 0l;

    public  String taskPackageName = "";

    public  String taskVersioncode = "";

    public  long time = 0l;

    public  byte type = (byte)0;

    public  long uin = 0l;

    public  String uintype = "";

    public  String via = "";

    public  String channelId = "";

    public  long downloadDate = 0l;

    public  String extradata = "";

    public  String sdkVersionInfo = "";

}
