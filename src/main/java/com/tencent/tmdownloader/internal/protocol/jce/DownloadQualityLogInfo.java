/*
 * Defines a JCE-serializable record of one download task's quality data: identifiers, device
 * memory and storage sizes, package size, timing, download type, result codes, and a list of
 * per-chunk log entries. writeTo emits each field under a fixed numeric tag from 0 to 14, and
 * readFrom reads the same tags back in the same order, so both methods must change together when a
 * field is added or renumbered. Every field is optional on read, and a null reference field is
 * simply left out on write.
 */
package com.tencent.tmdownloader.internal.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class  DownloadQualityLogInfo extends JceStruct{

    public DownloadQualityLogInfo() {
    }

    /**
     * Stores every argument as given, including the chunk list reference, so later changes made to
     * that list through the caller's reference show up in this object.
     */
    public DownloadQualityLogInfo(String taskId, String sdkVersion, long memorySize, long remainsdCardSize, long pkg_size, long costTime, long startTime, long endTime, byte downType, String extMsg, int taskResult, byte result, String usedcard,
            ArrayList<DownloadNewChunkLogInfo> downloadChunkLogList,
            String clientIp) {
        this.taskId = taskId;
        this.sdkVersion = sdkVersion;
        this.memorySize = memorySize;
        this.remainsdCardSize = remainsdCardSize;
        this.pkg_size = pkg_size;
        this.costTime = costTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.downType = downType;
        this.extMsg = extMsg;
        this.taskResult = taskResult;
        this.result = result;
        this.usedcard = usedcard;
        this.downloadChunkLogList = downloadChunkLogList;
        this.clientIp = clientIp;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The string fields, the chunk list and clientIp are written only when non-null, while the
        // primitive fields at tags 2 to 8, 10 and 11 are always written, zero included.
        if (null != this.taskId) {
            _os.write(this.taskId, 0);
        }
        if (null != this.sdkVersion) {
            _os.write(this.sdkVersion, 1);
        }
        _os.write(this.memorySize, 2);
        _os.write(this.remainsdCardSize, 3);
        _os.write(this.pkg_size, 4);
        _os.write(this.costTime, 5);
        _os.write(this.startTime, 6);
        _os.write(this.endTime, 7);
        _os.write(this.downType, 8);
        if (null != this.extMsg) {
            _os.write(this.extMsg, 9);
        }
        _os.write(this.taskResult, 10);
        _os.write(this.result, 11);
        if (null != this.usedcard) {
            _os.write(this.usedcard, 12);
        }
        if (null != this.downloadChunkLogList) {
            _os.write(this.downloadChunkLogList, 13);
        }
        if (null != this.clientIp) {
            _os.write(this.clientIp, 14);
        }
    }

    /**
     * Template list whose single empty element tells the JCE reader which element type to decode
     * for tag 13; it is static, built on the first readFrom call and then shared by every
     * instance.
     */
    static ArrayList<DownloadNewChunkLogInfo> defaultChunkLogList;

    @Override
    public void readFrom(JceInputStream _is) {
        this.taskId = _is.readString(0, false);
        this.sdkVersion = _is.readString(1, false);
        // The current field value is passed as the fallback, so a stream without this tag leaves
        // the field as it was, which is 0 for a freshly built object.
        this.memorySize = _is.read(this.memorySize, 2, false);
        this.remainsdCardSize = _is.read(this.remainsdCardSize, 3, false);
        this.pkg_size = _is.read(this.pkg_size, 4, false);
        this.costTime = _is.read(this.costTime, 5, false);
        this.startTime = _is.read(this.startTime, 6, false);
        this.endTime = _is.read(this.endTime, 7, false);
        this.downType = _is.read(this.downType, 8, false);
        this.extMsg = _is.readString(9, false);
        this.taskResult = _is.read(this.taskResult, 10, false);
        this.result = _is.read(this.result, 11, false);
        this.usedcard = _is.readString(12, false);

        if (null == defaultChunkLogList) {
            defaultChunkLogList = new ArrayList<DownloadNewChunkLogInfo>();
            DownloadNewChunkLogInfo temp = new DownloadNewChunkLogInfo();
            defaultChunkLogList.add(temp);
        }
        // The reader builds the list from the template's element type; the cast restores the
        // list's generic type.
        this.downloadChunkLogList = (ArrayList<DownloadNewChunkLogInfo>) _is.read(defaultChunkLogList, 13, false);

        this.clientIp = _is.readString(14, false);

    }

    public  String taskId = "";

    public  String sdkVersion = "";

    public  long memorySize = 0l;

    public  long remainsdCardSize = 0l;

    public  long pkg_size = 0l;

    public  long costTime = 0l;

    public  long startTime = 0l;

    public  long endTime = 0l;

    public  byte downType = (byte)0;

    public  String extMsg = "";

    public  int taskResult = 0;

    public  byte result = (byte)0;

    public  String usedcard = "";

    /**
     * Unlike the string fields, which start as empty strings, the chunk list starts as null, so
     * writeTo omits tag 13 until a list is assigned.
     */
    public  ArrayList<DownloadNewChunkLogInfo> downloadChunkLogList = null;

    public  String clientIp = "";

}
