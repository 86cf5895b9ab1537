package com.ibm.oti.pbpui.jni;

/**
 * ユーザー入力のキーイベントを表すためのクラスです。
 */
public final class GimletKeyEventParam extends GimletEventParam {

	/**
	 * キーコードを取得します。
	 * 
	 * @return キーコードを int 値で返します。
	 */
	public int getKeyCode() {
		return value1;
	}

	/**
	 * キーキャラクタを取得します。
	 * 
	 * @return キーキャラクタを char 値で返します。
	 */
	public char getKeyChar() {
		// The cast keeps only the low 16 bits. For example, 0x10041 becomes 'A' (0x0041).
		return (char) value2;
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
	 * キーイベントを格納するためのクラスです。
	 * 
	 * @param keyCode
	 *            キーコード
	 * @param keyChar
	 *            キャラクタ
	 * @param modifier
	 *            修飾キーのビットセット
	 */
	public GimletKeyEventParam(int keyCode, int keyChar, int modifier) {
		// The getters read value1, value2 and value3, so the argument order here must stay
		// keyCode, keyChar, modifier.
		super(keyCode, keyChar, modifier);
	}
}
