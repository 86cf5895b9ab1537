package com.ibm.oti.sonyext;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Class contains utility methods that access JNI methods in the
 * sonyext native library.
 */
public final class CellJNI
{
    static 
    {
    	// This is the same privileged load of "sonyext" as in CellDecoder, and either class may be
    	// initialized first. A repeated load from the same class loader has no effect.
    	AccessController.doPrivileged(
			new PrivilegedAction() {
				public Object run() {
					System.loadLibrary("sonyext");
					return null;
				}
			});
    }
    
	/**
	 * Determines natively whether the specified key is identical with a native key.
	 */
	public static native boolean isNativeKeyIdentical(int appHandle, int fontHandle, int nativeKey);
}
