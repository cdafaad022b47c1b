package com.tencent.tmdownloader.internal.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One chunk log of DownloadQualityLogInfo; the SDK reads none of its fields.
 */
public final class  DownloadNewChunkLogInfo extends JceStruct{

    /**
     * The struct encodes and decodes no fields, so it always round-trips as an empty struct.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }

}
