/*
 * Pairs an event type code with its parameter object, stored as given and open to later change.
 */
package com.ibm.oti.pbpui.jni;

/**
 * ユーザー入力のイベントを格納するためのクラスです。
 */
public final class GimletEvent {

	public int type;

	/**
	 * Paramater.
	 */
	public GimletEventParam param;

	/**
	 * イベントを格納するためのクラスです。
	 */
	public GimletEvent(int type, GimletEventParam param) {
		this.type = type;
		this.param = param;
	}
}
