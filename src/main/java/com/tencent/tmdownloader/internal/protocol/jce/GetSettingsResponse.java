/*
 * Carries a JCE response with a required integer return code at tag 0 and an optional list of
 * settings entries at tag 1. The settings list is written only when non-null, and when reading, a
 * lazily built one-element template list supplies the element type for decoding.
 */
package com.tencent.tmdownloader.internal.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.jce.SettingsCfg;

import java.util.ArrayList;

public final class  GetSettingsResponse extends JceStruct{

    public GetSettingsResponse() {
    }

    public GetSettingsResponse(int ret, ArrayList<SettingsCfg> settings) {
        this.ret = ret;
        this.settings = settings;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        if (null != this.settings) {
            _os.write(this.settings, 1);
        }
    }

    static ArrayList<SettingsCfg> defaultSettings;

    @Override
    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, true);

        if (null == defaultSettings) {
            defaultSettings = new ArrayList<SettingsCfg>();
            SettingsCfg temp = new SettingsCfg();
            defaultSettings.add(temp);
        }
        // The false flag makes tag 1 optional, so a response carrying only the return code still
        // decodes.
        this.settings = (ArrayList<SettingsCfg>) _is.read(defaultSettings, 1, false);

    }

    public  int ret = 0;

    public  ArrayList<SettingsCfg> settings = null;

}
