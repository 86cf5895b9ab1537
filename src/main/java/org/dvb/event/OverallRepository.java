/*
 * A repository that starts filled with a fixed set of keys. The set comes from a native query of
 * key codes and key characters, and the built-in list is used when that query fails.
 */
package org.dvb.event;

import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.jni.MHPJNI;

import java.awt.event.KeyEvent;

public class OverallRepository extends UserEventRepository {

	private static final int DEFAULT_KEYCODES[] = {
		KeyEvent.VK_ENTER,
		KeyEvent.VK_SPACE,
		KeyEvent.VK_UP,
		KeyEvent.VK_DOWN,
		KeyEvent.VK_LEFT,
		KeyEvent.VK_RIGHT,
		KeyEvent.VK_ESCAPE,
		KeyEvent.VK_CANCEL,
		KeyEvent.VK_TAB,
		KeyEvent.VK_F1,
		KeyEvent.VK_F2,
		KeyEvent.VK_F3,
		KeyEvent.VK_F4,
		// colored keys 0 to 3
		403,
		404,
		405,
		406
	};
	
	private static int keyCodes[];
	private static char keyChars[];
	
	static {
		try {
			// Both null and any Throwable fall back to DEFAULT_KEYCODES. Key characters have no
			// fallback, so on failure no characters are added.
			keyCodes = MHPJNI.getKeyCodeForOverallRepository(GimletSystem.getNativeAppHandle());
			if (keyCodes == null) {
				keyCodes = DEFAULT_KEYCODES;
			}
		} catch (Throwable t) {
			keyCodes = DEFAULT_KEYCODES;
		}
		try {
			keyChars = MHPJNI.getKeyCharForOverallRepository(GimletSystem.getNativeAppHandle());
		} catch (Throwable t) {
			keyChars = null;
		}
	}
	
	public OverallRepository() {
  	  // The name is the current time in milliseconds, so two instances made in the same
  	  // millisecond share a name.
  	  this(Long.toString( System.currentTimeMillis() ));
	}

	public OverallRepository(String name) {
		super(name);
		if (keyCodes != null) {
			for (int i = 0; i < keyCodes.length; i++) {
				addKey(keyCodes[i]);	
			}
		}
		if (keyChars != null) {
			for (int i = 0; i < keyChars.length; i++) {
				addKeyChar(keyChars[i]);	
			}
		}
	}
}
