package com.ibm.oti.pbpui.jni;

/**
 * The three values of a user input event, filled in by native code: key code, key char and
 * modifiers for keys, or x, y and modifiers for the pointer.
 */
public class GimletEventParam {
	int value1;
	int value2;
	int value3;

	public GimletEventParam(int value1, int value2, int value3) {
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}
}
