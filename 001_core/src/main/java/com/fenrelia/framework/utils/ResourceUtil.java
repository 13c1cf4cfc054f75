/*
 * Loads a raw resource fully into memory and decodes it, turning any failure into null instead of
 * an exception.
 */
package com.fenrelia.framework.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reading of app resources.
 */
public class ResourceUtil {

	/**
	 * Reads a raw resource as UTF-8 text.
	 * 
	 * @return the text, or null when the resource can't be read (e.g. id 0)
	 */
	public static String getFileFromRaw(Context context, int resId) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks, so the length does not have to be known first.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure to close is caught, so it can't replace the text being returned.
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
