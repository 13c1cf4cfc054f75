/*
 * Wraps URLEncoder.encode so callers never handle its checked exception; like form encoding, it
 * turns spaces into '+'.
 */
package com.fenrelia.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding that never throws.
 */
public class UrlEncodeUtil {

	/**
	 * Percent-encodes s in the given charset (e.g. "GBK", "utf-8").
	 * 
	 * @return "" for null; s unchanged when the charset is not supported
	 */
	public static String encode(String s, String charset) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			// The text is returned unencoded rather than failing.
			return s;
		}
	}
}
