package org.dvb.ui;

/**
 * The reference count of a parsed font index file, with the file's bytes, which are needed
 * again when the last reference goes.
 */
class FontIndex extends FontUrl {
	final byte[] contents;

	FontIndex(byte[] contents) {
		this.contents = contents;
	}
}
