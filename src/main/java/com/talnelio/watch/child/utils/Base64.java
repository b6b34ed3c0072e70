/*
 * Two static wrappers over android.util.Base64 that both use NO_WRAP, so encode and decode
 * round-trip exactly.
 */
package com.talnelio.watch.child.utils;

/**
 * Base64 text for the DES-encrypted password kept in the preferences (see DES). One line, no
 * line breaks, so the stored value reads back unchanged.
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP leaves out the line breaks that the default flags would add.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException when the text is not Base64.
	 */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
	}
}
