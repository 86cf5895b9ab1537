package org.dvb.ui;

/**
 * Thrown when a drawing operation, such as a composite rule, is not supported.
 */
public class UnsupportedDrawingOperationException extends Exception {
	public UnsupportedDrawingOperationException(String message) {
		super(message);
	}
}
