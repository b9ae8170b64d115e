// Stand-in for the kobjects Base64 class, written for this project; not the real library.
package org.kobjects.base64;

public class Base64 {

	/** Decodes Base64 text; line breaks and other non-alphabet characters are skipped. */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
