/*
 * Reads optional AWT tuning settings from the system resource awt.properties once, when the class
 * loads, and answers typed queries about them. Each getter looks up one key through getString,
 * which falls back to a built-in default when the file is absent, failed to load or lacks the key.
 * getIntValue also rejects text that is not a non-negative integer. The static block must load the
 * properties before it builds the key modifier labels and resolves the FAAClass setting, since
 * both read from them; later calls only read the shared state the block set up.
 */
package com.ibm.oti.pbpui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public final class AWTProperties {

	// This file can contain the properties specified below.
	// The file name must be 'awt.properties' and it is loaded as a system resource.
	private static final String AWTPROPS = "awt.properties";
	private static final String PREFIX_IMAGEPRODUCERTYPE = "ImageProducerType";
	private static final String PREFIX_IMAGEREADBUFSIZE = "ImageReadBufSize";
	private static final String PREFIX_IMAGETHREADCOUNT = "ImageThreadCount";
	private static final String PREFIX_IMAGESTACKTRACE = "ImageStackTrace";
	private static final String PREFIX_TRACKERIDLETIME = "TrackerIdleTime";
	private static final String PREFIX_FRAMEDOUBLEBUFFER = "FrameDoubleBuffer";
	private static final String PREFIX_REPAINTFRAME = "RepaintFrame";
	private static final String PREFIX_ALPHACOMPOSITESRC_OVER = "AlphaCompositeSRC_OVER";
	private static final String PREFIX_MOUSEEVENTSUPPORTLEVEL = "MouseEventSupportLevel";
	private static final String PREFIX_KEYEVENTSUPPORTMASK = "KeyEventSupportMask";
	private static final String PREFIX_FAACLASS = "FAAClass";
	private static final String PREFIX_KEYCODE = "keyCode";
	private static final String PREFIX_KEYMODIFIERS = "keyModifiers";
	private static final String COMMONVALUE_DISABLE = "Disable";
	private static final String COMMONVALUE_ENABLE = "Enable";

	// ImageProducerType
	private static final String IMAGEPRODUCERTYPE_RAWDATA = "RawData"; // Default
	private static final String IMAGEPRODUCERTYPE_STREAM = "Stream";

	// ImageReadBufSize
	private static final int IMAGEREADBUFSIZE_DEFAULT = 1024;

	// ImageThreadCount
	private static final int IMAGETHREADCOUNT_DEFAULT = 4;

	// TrackerIdleTime
	private static final int TRACKERIDLETIME_DEFAULT = 100;
	
	// MouseEventSupportLevel
	private static final int MOUSEEVENTSUPPORTLEVEL_DEFAULT = 2;
	
	// KeyEventSupportMask
	private static final int KEYEVENTSUPPORTMASK_DEFAULT = 15;

	// keyCode.*
	private static final String KEYTEXT_UNDEFINED = "Unknown keyCode: 0x0";

	/**
	 * Null when awt.properties is absent or its load threw IOException; every lookup then returns
	 * its default.
	 */
	private static Properties awtProps = null;

	/**
	 * Class named by the FAAClass key, resolved once at load; null when the key is missing or the
	 * class could not be loaded.
	 */
	private static Class FAAClass = null;

	/* begin private utility */
	private static String getString(String propName, String def) {
		// A missing file and a missing key both fall through to def, so callers never have to tell
		// those cases apart.
		if (awtProps != null) {
			String s = awtProps.getProperty(propName);
			if (s != null) {
				return s;
			}
		}
		return def;
	} /* getString */

	private static String getString(String propName) {
		return getString(propName, null);
	} /* getString */

	/**
	 * Returns defaultValue for a missing key, unparsable text or a negative number: "abc" or "-5"
	 * give the default, while "0" is kept.
	 */
	private static int getIntValue(String propName, int defaultValue) {
		int val = defaultValue;
		String s = getString(propName);
		if (s != null) {
			try {
				val = Integer.parseInt(s);
				if (val < 0) {	// Negative values are not accepted.
					val = defaultValue;
				}
			} catch (Exception e) {
				val = defaultValue;
			}
		}
		return val;
	} /* getIntValue */
	/* end private utility */

	private static String sMeta = null;
	private static String sCtrl = null;
	private static String sAlt = null;
	private static String sShift = null;
	private static String sAltGraph = null;
	private static String sButton1 = null;

	static {

		// Runs privileged so that the resource read uses this class's permissions rather than
		// those of whatever code first triggered class loading.
		AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				InputStream in = null;
				try {
					in = ClassLoader
							.getSystemResourceAsStream(AWTProperties.AWTPROPS);
					if (in != null) {
						awtProps = new Properties();
						awtProps.load(in);
					}
				} catch (IOException ex) {
					awtProps = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignore) {
						}
					}
				}
				return null;
			}

		});

		// These labels read awtProps, so they must follow the load above; each key is keyModifiers
		// plus the decimal mask, e.g. SHIFT_MASK (1) looks up keyModifiers1 and falls back to
		// Shift.
		sMeta = getKeyModifierLabel(InputEvent.META_MASK, "Meta");
		sCtrl = getKeyModifierLabel(InputEvent.CTRL_MASK, "Ctrl");
		sAlt = getKeyModifierLabel(InputEvent.ALT_MASK, "Alt");
		sShift = getKeyModifierLabel(InputEvent.SHIFT_MASK, "Shift");
		sAltGraph = getKeyModifierLabel(InputEvent.ALT_GRAPH_MASK, "AltGraph");
		sButton1 = getKeyModifierLabel(InputEvent.BUTTON1_MASK, "Button1");

		String className = getString(PREFIX_FAACLASS);
		if (className != null) {
			try {
				// Any Throwable, including a linkage error from a class that fails to initialise,
				// leaves FAAClass null instead of aborting this class's static setup.
				FAAClass = Class.forName(className);
			} catch (Throwable t) {
				FAAClass = null;
			}
		}

	} /* static */

	private static String getKeyModifierLabel(int mask, String defValue) {
		StringBuffer s = new StringBuffer(PREFIX_KEYMODIFIERS);
		s.append(mask);
		return getString(s.toString(), defValue);
	} /* getKeyModifierLabel */

	/**
	 * Joins labels with '+' only between entries, so a single modifier gives no separator.
	 */
	private static void addKeyModifiersText(StringBuffer buf, String text) {
		if (buf.length() > 0) {
			buf.append('+');
		}
		buf.append(text);
	}

	/**
	 * For KeyEvent.keyCode. Caution - Note that the keyText defined here
	 * might be the platform-dependent value. A keyCode of 0 (aka undefined)
	 * returns a fixed text.
	 */
	public static String getKeyText(int keyCode) {
		// Undefined keys skip the lookup; any other code reads key keyCode plus the decimal code,
		// e.g. 65 reads keyCode65, and yields null when that key is absent.
		if (keyCode == KeyEvent.VK_UNDEFINED) {
			return KEYTEXT_UNDEFINED;
		}
		StringBuffer s = new StringBuffer(PREFIX_KEYCODE);
		s.append(keyCode);
		return getString(s.toString());
	}

	/**
	 * For KeyEvent.modifiers
	 **/
	public static String getKeyModifiersText(int modifiers) {
		// Labels are appended in the fixed order Meta, Ctrl, Alt, Shift, AltGraph, Button1;
		// CTRL_MASK|SHIFT_MASK gives Ctrl+Shift with default labels, and 0 gives an empty string.
		StringBuffer buf = new StringBuffer();
		if ((modifiers & InputEvent.META_MASK) != 0) {
			addKeyModifiersText(buf, sMeta);
		}
		if ((modifiers & InputEvent.CTRL_MASK) != 0) {
			addKeyModifiersText(buf, sCtrl);
		}
		if ((modifiers & InputEvent.ALT_MASK) != 0) {
			addKeyModifiersText(buf, sAlt);
		}
		if ((modifiers & InputEvent.SHIFT_MASK) != 0) {
			addKeyModifiersText(buf, sShift);
		}
		if ((modifiers & InputEvent.ALT_GRAPH_MASK) != 0) {
			addKeyModifiersText(buf, sAltGraph);
		}
		if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
			addKeyModifiersText(buf, sButton1);
		}
		return buf.toString();
	} /* getKeyModifiersText */

	public static boolean isStreamImageProducer() {
		// True only when the value is exactly Stream; case matters, and the default RawData or any
		// other value yields false.
		return getString(PREFIX_IMAGEPRODUCERTYPE,
				IMAGEPRODUCERTYPE_RAWDATA).equals(IMAGEPRODUCERTYPE_STREAM);
	} /* isStreamImageProducer */

	public static int getImageReadBufSize() {
		return getIntValue(PREFIX_IMAGEREADBUFSIZE, IMAGEREADBUFSIZE_DEFAULT);
	} /* getImageReadBufSize */

	public static int getImageThreadCount() {
		return getIntValue(PREFIX_IMAGETHREADCOUNT, IMAGETHREADCOUNT_DEFAULT);
	}

	public static boolean isImageStackTraceEnable() {
		// Opt-in: only the exact value Enable turns stack traces on.
		return getString(PREFIX_IMAGESTACKTRACE, COMMONVALUE_DISABLE).equals(
				COMMONVALUE_ENABLE);
	}

	public static int getTrackerIdleTime() {
		return getIntValue(PREFIX_TRACKERIDLETIME, TRACKERIDLETIME_DEFAULT);
	} /* getTrackerIdleTime */

	/* begin public utility for frame double buffer */
	public static boolean isFrameDoubleBufferEnable() {
		// Opt-out: anything but the exact value Disable, including a missing key, leaves double
		// buffering on.
		return !getString(PREFIX_FRAMEDOUBLEBUFFER, COMMONVALUE_ENABLE).equals(
				COMMONVALUE_DISABLE);
	} /* isFrameDoubleBufferEnable */
	/* end public utility for frame double buffer */

	/* begin public utility for repaint frame */
	public static boolean isRepaintFrameEnable() {
		// Same opt-out rule as double buffering: only an exact Disable turns repainting off.
		return !getString(PREFIX_REPAINTFRAME, COMMONVALUE_ENABLE).equals(
				COMMONVALUE_DISABLE);
	} /* isRepaintFrameEnable */
	/* end public utility for repaint frame */
	
	/* begin public utility for alpha composite SRC_OVER */
	public static boolean isAlphaCompositeSRC_OVEREnable() {
		// Same opt-out rule: only an exact Disable turns this off.
		return !getString(PREFIX_ALPHACOMPOSITESRC_OVER, COMMONVALUE_ENABLE).equals(
				COMMONVALUE_DISABLE);
	} /* isAlphaCompositeSRC_OVEREnable */
	/* end public utility for alpha composite SRC_OVER */

	/* begin public utility for MouseEvent */
	public static int getMouseEventSupportLevel() {
		// Negative or unparsable values fall back to 2.
		return getIntValue(PREFIX_MOUSEEVENTSUPPORTLEVEL,
				MOUSEEVENTSUPPORTLEVEL_DEFAULT);
	}

	/**
	 * Read as an int mask; with no valid value it is 15, the low four bits set.
	 */
	public static int getKeyEventSupportMask() {
		return getIntValue(PREFIX_KEYEVENTSUPPORTMASK,
				KEYEVENTSUPPORTMASK_DEFAULT);
	}
	/* end public utility for MouseEvent */

	/* begin public utility for frame accessibility */
	public static Class getFAAClass() {
		return FAAClass;
	}
	/* end public utility for frame accessibility */

}
