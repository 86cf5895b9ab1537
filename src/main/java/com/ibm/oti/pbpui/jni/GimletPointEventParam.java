package com.ibm.oti.pbpui.jni;

/**
 * ユーザー入力のタッチ(POINTER)イベントを表すためのクラスです。
 */
public final class GimletPointEventParam extends GimletEventParam {

	/**
	 * X座標を取得します。
	 * 
	 * @return X座標を表す値
	 */
	public int getX() {
		return value1;
	}

	/**
	 * Y座標を取得します。
	 * 
	 * @return Y座標を表す値
	 */
	public int getY() {
		return value2;
	}

	/**
	 * 修飾キーのビットセットを取得します。
	 * 
	 * @return 修飾キーのビットセットを int 値で返します。
	 */
	public int getModifier() {
		return value3;
	}

	/**
	 * ポインタイベントを格納するためのクラスです。
	 * 
	 * @param x
	 *            X座標
	 * @param y
	 *            Y座標
	 * @param modifier
	 *            修飾キーのビットセット
	 */
	public GimletPointEventParam(int x, int y, int modifier) {
		// The getters read x from value1, y from value2 and modifier from value3, so this order
		// must not change.
		super(x, y, modifier);
	}
}
