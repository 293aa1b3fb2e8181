/*
 * One unsigned byte; the no-argument constructor starts it at zero.
 */
package com.zalmevik.hiphone.paysdk.util;

public class U8 extends uint8_t {

	public U8(long value) {
		super(value);
	}

	public U8() {
		super(0L);
	}

}
