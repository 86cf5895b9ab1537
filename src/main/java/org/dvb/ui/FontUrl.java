package org.dvb.ui;

/**
 * Counts the FontFactory objects sharing one parsed font. A new object counts 1. Callers hold
 * the cache lock.
 */
class FontUrl {
	private int refs = 1;

	void addRef() {
		refs++;
	}

	/**
	 * Drops one reference and returns true when none is left.
	 */
	boolean removeRef() {
		return --refs == 0;
	}
}
