/*
 * Holds a JCE response made of an integer return code at tag 0 and a map from string keys to
 * string lists at tag 1; both tags are written unconditionally and both are required when read.
 */
package com.tencent.tmdownloader.internal.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class  GetHalleyUrlRsp extends JceStruct{

    public GetHalleyUrlRsp() {
    }

    public GetHalleyUrlRsp(int ret, Map<String, ArrayList<String>> resultMap) {
        this.ret = ret;
        this.resultMap = resultMap;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        _os.write(this.resultMap, 1);
    }

    /**
     * Built once in the static initializer with one empty key mapped to a one-element list, this
     * map serves as the type template the reader decodes tag 1 against, giving it both the key
     * type and the list element type.
     */
    static Map<String, ArrayList<String>> defaultResultMap;
    static {
        defaultResultMap = new HashMap<String, ArrayList<String>>();
        ArrayList<String> list = new ArrayList<String>();
        list.add("");
        defaultResultMap.put("", list);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, true);
        this.resultMap = (Map<String, ArrayList<String>>) _is.read(defaultResultMap, 1, true);

    }

    public  int ret = 0;

    public  Map<String, ArrayList<String>> resultMap = null;

}
