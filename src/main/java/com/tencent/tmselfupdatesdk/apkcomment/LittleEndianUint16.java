/*
 * Holds a 16-bit unsigned value and converts it to and from two bytes in little-endian order, the
 * byte order ZIP records use.
 */
package com.tencent.tmselfupdatesdk.apkcomment;

public final class LittleEndianUint16 {
	private int value;

	public LittleEndianUint16(int value) {
		this.value = value;
	}

	/**
	 * From two bytes, least significant first.
	 */
	public LittleEndianUint16(byte[] bytes) {
		// The & 0xFF masks undo sign extension; for example, bytes 0x34, 0x12 give 0x1234.
		this.value = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
	}

	public byte[] toBytes() {
		byte[] ret = new byte[2];
		ret[0] = (byte) (this.value & 0xFF);
		ret[1] = (byte) ((this.value & 0xFF00) >> 8);
		return ret;
	}

	public int getValue() {
		return this.value;
	}
}
