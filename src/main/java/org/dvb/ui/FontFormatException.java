/*
 * Checked exception for unusable font data; the no-argument form leaves the message null.
 */
package org.dvb.ui;

import java.io.Serializable;

public class FontFormatException extends Exception implements Serializable {
	public FontFormatException(String message) {
		super(message);
	}

	public FontFormatException() {
		this(null);
	}
}
