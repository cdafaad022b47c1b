/*
 * Holds an unsigned 32-bit value in a long and writes it as four bytes, least significant first;
 * equality compares values, and the hash is the value truncated to int.
 */
package com.tencent.tmselfupdatesdk.apkcomment;

public final class LittleEndianUint32 implements Cloneable{
	private long value;
	
	public LittleEndianUint32(long l) {
		this.value = l;
	}
	
	public boolean equals(Object obj) {
		if (obj == null
				|| !(obj instanceof LittleEndianUint32))
			return false;
		return value == ((LittleEndianUint32) obj).getValue();
	}
	
	public int hashCode() {
		return (int) this.value;
	}
	
	public byte[] toBytes() {
		byte[] ret = new byte[4];
		// Example: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
		ret[0] = (byte) (this.value & 0x00FF);
		ret[1] = (byte) ((this.value & 0xFF00) >> 8);
		ret[2] = (byte) ((this.value & 0xFF0000) >> 16);
		ret[3] = (byte) ((this.value & 0xFF000000L) >> 24);
		return ret;
	}

	public long getValue() {
		return this.value;
	}
}
