/*
 * Checked exception the decoders throw for malformed data, also carrying the text of stream
 * IOExceptions.
 */
package com.ibm.oti.pbpui.awt.image.decoder;

public final class InvalidImageFormatException extends Exception {
    public InvalidImageFormatException() {
    }

    public InvalidImageFormatException(String message) {
        super(message);
    }
}
