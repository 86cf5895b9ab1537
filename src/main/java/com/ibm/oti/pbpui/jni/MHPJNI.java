/*
 * Declares native entry points for parsing font index files, handling directly supplied font data,
 * key code and key character lists, character availability checks, an FAA signal wait and vsync
 * control. The static block prefers the mhpui library and falls back to pbpui, so these methods
 * bind to whichever library loaded.
 */
package com.ibm.oti.pbpui.jni;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class MHPJNI {
	static {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					// Catching Throwable covers UnsatisfiedLinkError, which is an Error and not an
					// Exception. If the pbpui load then fails too, that error escapes and class
					// initialisation fails.
					System.loadLibrary("mhpui");
				} catch (Throwable t) {
					// mhpuiが読み込めない場合はpbpuiを読み込む
					System.loadLibrary("pbpui");
				}
				return null;
			}
		});
	}

	/**
	 * The four FUNCKEY_ codes, 1 to 4, share their prefix with parseFontDirect's funcKey
	 * parameter. Nothing here limits funcKey to this range.
	 */
	public static final int FUNCKEY_PREPARE = 1;
	public static final int FUNCKEY_PUSH = 2;
	public static final int FUNCKEY_PARSE = 3;
	public static final int FUNCKEY_ABORT = 4;

	// 追加メソッドフォントインデックスファイルのパース
	public static native boolean parseFontIndexFile(int eventHandle, String startIndex, byte[] index, String vfsRoot);

	// 追加メソッド終了
	public static native void finalizeFontIndexFile(int eventHandle, String startIndex, byte[] index, String vfsRoot);

	// 追加メソッド動的フォントのAvailable判定
	public static native boolean isAvailableDynamicFont(int eventHandle, String indexName, String name, int style);

	// 追加メソッドフォントパースdirect
	public static native int parseFontDirect(int eventHandle, String directStartIndex, byte[] fontData, int length,
			int funcKey, int contextId);

	// 追加メソッド直接指定フォントファイルの終了
	public static native void finalizeFontDirect(int eventHandle, String directStartIndex);

	//キーコードエンコード用キーコードリスト
	public static native int[]  getKeyCodeForOverallRepository (int eventHandle);
	
	//キーキャラクタエンコード用キャラクタリスト
	public static native char[] getKeyCharForOverallRepository(int eventHandle);

	public static native int[] getSupportedCharacterRanges(int eventHandle, int gcHandle);

	public static native boolean isCharAvailable(int eventHandle, int fontHandle, char c);

	/**
	 * 
	 * FAAシグナルを待ちます。<br>
	 * 
	 *
	 * @param eventHandle
	 *            イベントハンドル
	 * @return ネイティブ側の結果
	 */
	public static native boolean waitFAASignal(int eventHandle);

	/**
	 * 
	 * GUIがVSyncを出すか出さないかを有効にするのかセットします。
	 * 
	 *
	 * @param eventHandle
	 *            イベントハンドル
	 * @param on
	 *            有効にするのかどうか
	 */
	public static native void setEnableRegularVSync(int eventHandle, boolean on);
}
