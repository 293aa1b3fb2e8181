package com.zalmevik.hiphone.paysdk.util;

public abstract class Struct {

	protected abstract void init();

	/**
	 * 复制char数组
	 *
	 * @param src 源数组
	 * @param dst 目标数组
	 */
	public static void arrayCopy(char[] src, U8[] dst) {
		// Copies only as many elements as the shorter array holds. Extra source elements are
		// dropped, and extra destination slots keep their old values.
		arrayCopy(src, dst, Math.min(src.length, dst.length));
	}

	/**
	 * 复制char数组
	 *
	 * @param src    源数组
	 * @param dst    目标数组
	 * @param length 复制的长度
	 */
	public static void arrayCopy(char[] src, U8[] dst, final int length) {
		for (int i = 0; i < length; ++i) {
			// Every dst slot must already hold a U8 object, or this throws NullPointerException.
			// setValue keeps only the low 8 bits, so char 0x4E2D is stored as 0x2D.
			dst[i].setValue(src[i]);
		}
	}

	/**
	 * 复制byte数组
	 *
	 * @param src 源数组
	 * @param dst 目标数组
	 */
	public static void arrayCopy(byte[] src, U8[] dst) {
		arrayCopy(src, dst, Math.min(src.length, dst.length));
	}

	/**
	 * 复制byte数组
	 *
	 * @param src    源数组
	 * @param dst    目标数组
	 * @param length 复制的长度
	 */
	public static void arrayCopy(byte[] src, U8[] dst, final int length) {
		for (int i = 0; i < length; ++i) {
			// The byte's bit pattern is stored unchanged. A byte of -1 later reads back as 255
			// from getValue.
			dst[i].setValue(src[i]);
		}
	}

	/**
	 * 复制char数组
	 *
	 * @param src 源数组
	 * @param dst 目标数组
	 */
	public static void arrayCopy(char[] src, char[] dst) {
		arrayCopy(src, dst, Math.min(src.length, dst.length));
	}

	/**
	 * 复制char数组
	 *
	 * @param src    源数组
	 * @param dst    目标数组
	 * @param length 复制的长度
	 */
	public static void arrayCopy(char[] src, char[] dst, final int length) {
		for (int i = 0; i < length; ++i) {
			dst[i] = src[i];
		}
	}

	/**
	 * 复制U8数组为byte数组
	 *
	 * @param src 源数组
	 * @param dst 目标数组
	 */
	public static void arrayCopy(U8[] src, byte[] dst) {
		arrayCopy(src, dst, Math.min(src.length, dst.length));
	}

	/**
	 * 复制U8数组为byte数组
	 *
	 * @param src    源数组
	 * @param dst    目标数组
	 * @param length 复制的长度
	 */
	public static void arrayCopy(U8[] src, byte[] dst, final int length) {
		for (int i = 0; i < length; ++i) {
			// Takes the single byte that U8 serialises to, so values 128..255 become negative
			// bytes.
			dst[i] = src[i].toBytes()[0];
		}
	}

	/**
	 * 复制U8数组为char数组
	 *
	 * @param src 源数组
	 * @param dst 目标数组
	 */
	public static void arrayCopy(U8[] src, char[] dst) {
		arrayCopy(src, dst, Math.min(src.length, dst.length));
	}

	/**
	 * 复制U8数组为char数组
	 *
	 * @param src    源数组
	 * @param dst    目标数组
	 * @param length 复制的长度
	 */
	public static void arrayCopy(U8[] src, char[] dst, final int length) {
		for (int i = 0; i < length; ++i) {
			// getValue is always 0..255, so the chars produced are always in that range.
			dst[i] = (char) src[i].getValue();
		}
	}

	/**
	 * 转换byte数组为U8
	 *
	 * @param src 源数组
	 * @param dst 目标数组
	 */
	public static void arraySwitch(byte[] src, U8[] dst) {
		// Unlike arrayCopy, this fills dst with new U8 objects, so dst may start out holding
		// nulls.
		arraySwitch(src, dst, Math.min(src.length, dst.length));
	}

	/**
	 * 转换byte数组为U8
	 *
	 * @param src    源数组
	 * @param dst    目标数组
	 * @param length 复制的长度
	 */
	public static void arraySwitch(byte[] src, U8[] dst, final int length) {
		for (int i = 0; i < length; ++i) {
			dst[i] = new U8(src[i]);
		}
		// Slots past length get a zero-valued U8, so no null entries are left in dst.
		for (int i = length; i < dst.length; ++i) {
			dst[i] = new U8();
		}
	}

	/**
	 * 复制char数组
	 *
	 * @param src     源数组
	 * @param srcPos  源数组开始复制的位置
	 * @param dst     目标数组
	 * @param dstPos  目标数组开始复制的位置
	 * @param length  复制的长度
	 */
	public static void arrayCopy(char[] src, int srcPos, byte[] dst, int dstPos, int length) {
		for (int i = 0; i < length; ++i) {
			// Only the source bound is checked. The caller must ensure dstPos + length <=
			// dst.length, or this throws ArrayIndexOutOfBoundsException.
			if (srcPos + i >= src.length) {
				break;
			}
			// The char is narrowed to its low 8 bits; for example, 0x0141 becomes 0x41.
			dst[dstPos + i] = (byte) src[srcPos + i];
		}
	}

	/**
	 * 复制byte数组
	 *
	 * @param src     源数组
	 * @param srcPos  源数组开始复制的位置
	 * @param dst     目标数组
	 * @param dstPos  目标数组开始复制的位置
	 * @param length  复制的长度
	 */
	public static void arrayCopy(byte[] src, int srcPos, char[] dst, int dstPos, int length) {
		for (int i = 0; i < length; ++i) {
			if (srcPos + i >= src.length) {
				break;
			}
			dst[dstPos + i] = (char) (src[srcPos + i] & 0xFF);
		}
	}

	/**
	 * 复制byte数组
	 *
	 * @param src     源数组
	 * @param srcPos  源数组开始复制的位置
	 * @param dst     目标数组
	 * @param dstPos  目标数组开始复制的位置
	 * @param length  复制的长度
	 */
	public static void arrayCopy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		for (int i = 0; i < length; ++i) {
			if (srcPos + i >= src.length) {
				break;
			}
			dst[dstPos + i] = src[srcPos + i];
		}
	}

	/**
	 * 复制U8数组为byte数组
	 *
	 * @param src     源数组
	 * @param srcPos  源数组开始复制的位置
	 * @param dst     目标数组
	 * @param dstPos  目标数组开始复制的位置
	 * @param length  复制的长度
	 */
	public static void arrayCopy(U8[] src, int srcPos, byte[] dst, int dstPos, int length) {
		for (int i = 0; i < length; ++i) {
			if (srcPos + i >= src.length) {
				break;
			}
			dst[dstPos + i] = (byte) src[srcPos + i].getValue();
		}
	}

	/**
	 * 复制byte数组为U8数组
	 *
	 * @param src     源数组
	 * @param srcPos  源数组开始复制的位置
	 * @param dst     目标数组
	 * @param dstPos  目标数组开始复制的位置
	 * @param length  复制的长度
	 */
	public static void arrayCopy(byte[] src, int srcPos, U8[] dst, int dstPos, int length)	{
		for (int i = 0; i < length; ++i) {
			if (srcPos + i >= src.length) {
				break;
			}
			// Each target dst slot must already hold a U8, as in the other U8 copies.
			dst[dstPos + i].setValue(src[srcPos + i]);
		}
	}

}
