package com.pelbera.util;

import java.net.URLConnection;

/**
 * HTTP helpers.
 */
public class HttpUtil {

	/**
	 * The MIME type of a file extension, as the Java runtime's file name map knows it.
	 * @param strFileExtension file extension, with or without the dot
	 * @return MIME type, or null when not known
	 */
	public static String getMimeType(String strFileExtension) {
		return URLConnection.guessContentTypeFromName(strFileExtension.startsWith(".") ? "file" + strFileExtension : "file." + strFileExtension);
	}
}
