/*
 * Stand-in for the maker's JCE wire-struct library, which no reachable registry serves: a struct
 * writes its fields to a JceOutputStream and reads them back from a JceInputStream by tag.
 */
package com.qq.taf.jce;

public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);
}
