/*
 * Provides static helpers: a 0x-prefixed hexadecimal formatter and a clamp into a range just
 * inside short.
 */
package com.ibm.oti.pbpui.util;

public final class Util {
	private static final String PREFIX = "0x";

	/**
	 * 値を16進数の文字列にして返します。
	 */
	public static String toHexString(int value) {
		StringBuffer buf = new StringBuffer();
		buf.append(PREFIX);
		// The digits are unsigned, lowercase and unpadded: 255 gives 0xff and -1 gives 0xffffffff.
		buf.append(Integer.toHexString(value));
		return buf.toString();
	}

	/**
	 * Clamps to -32767 through 32766, one inside each short bound: 40000 gives 32766, and -40000
	 * gives -32767.
	 */
	public static int toShort(int number) {
		return Math.max(Short.MIN_VALUE + 1, Math.min(Short.MAX_VALUE - 1,
				number));
	}
}
