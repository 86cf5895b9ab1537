package org.dvb.ui;

/**
 * Thrown when a FontFactory has no font for the requested name and style.
 */
public class FontNotAvailableException extends Exception {
	public FontNotAvailableException(String message) {
		super(message);
	}
}
