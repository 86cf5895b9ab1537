/*
 * Hands a native event to AWT; the result reports handling.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.jni.GimletEvent;

public interface AWTEventManagerProxy
{
	boolean handleAWTEvent(GimletEvent evt);
}
