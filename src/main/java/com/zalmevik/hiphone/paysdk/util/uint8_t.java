/*
 * Holds one unsigned byte: setValue keeps only the low eight bits of a long, and getValue widens
 * it back to the range 0–255. toBytes and fromBytes move that single byte to or from a byte array,
 * and sizeOf reports one byte.
 */
package com.zalmevik.hiphone.paysdk.util;

public class uint8_t extends SizedNumber {

	private byte value;
	
	public uint8_t(long value) {
		setValue(value);
	}

	public long getValue() {
		return value & 0xFF;
	}
	
	public byte byteValue() {
		return (byte) (value & 0xFF);
	}
	
	public void setValue(long value) {
		this.value = (byte) value;
	}
	
	public byte[] toBytes() {
		return new byte[] { this.byteValue() };
	}
	
	public void fromBytes(byte[] bytes, int offset) {
		this.value = (byte) (bytes[offset] & 0xFF);
	}
	
	public int sizeOf() {
		return size();
	}
	
	public void fromBytes(byte[] bytes) {
		fromBytes(bytes, 0);
	}

	/**
	 * 成员字节大小
	 * 
	 * @return 字节大小
	 */
	public static int size() {
		return 1;
	}

}
