/*
 * Wraps a list of origin strings as a JCE request message under tag 0; readFrom treats that tag as
 * required and decodes string items using a one-element template list built once in the static
 * initializer.
 */
package com.tencent.tmdownloader.internal.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class  GetHalleyUrlReq extends JceStruct{

    public GetHalleyUrlReq() {
    }

    public GetHalleyUrlReq(ArrayList<String> origins) {
        this.origins = origins;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.origins, 0);
    }

    static ArrayList<String> defaultOrigins;
    static {
        defaultOrigins = new ArrayList<String>();
        defaultOrigins.add("");
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The true flag marks tag 0 as required, so a stream lacking it fails to decode instead of
        // leaving origins null.
        this.origins = (ArrayList<String>) _is.read(defaultOrigins, 0, true);

    }

    public  ArrayList<String> origins = null;

}
