package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One settings entry of GetSettingsResponse; the SDK reads none of its fields.
 */
public final class  SettingsCfg extends JceStruct{

    /**
     * The struct encodes no fields and reads no fields, so it always round-trips as an empty
     * struct.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }

}
