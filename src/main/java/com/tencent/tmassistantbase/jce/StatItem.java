/*
 * A JCE-encoded report entry holding an int type at tag 0 and a list of record strings at tag 1.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * One report type with its records.
 */
public final class  StatItem extends JceStruct{

    public StatItem() {
    }

    public StatItem(int type, ArrayList<String> records) {
        this.type = type;
        this.records = records;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        // A null list is left out of the output, which works because readFrom treats tag 1 as
        // optional.
        if (null != this.records) {
            _os.write(this.records, 1);
        }
    }

    /**
     * The one-element list serves as a type template that tells the JCE reader the list holds
     * strings; its content is not used as data.
     */
    static ArrayList<String> defaultRecords;
    static {
        defaultRecords = new ArrayList<String>();
        defaultRecords.add("");
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Tag 0 is required, so input without it fails to decode.
        this.type = _is.read(this.type, 0, true);
        // When tag 1 is absent the returned value is not a decoded list; callers should not assume
        // records is filled.
        this.records = (ArrayList<String>) _is.read(defaultRecords, 1, false);
    }

    public  int type = 0;

    public  ArrayList<String> records = null;

}
