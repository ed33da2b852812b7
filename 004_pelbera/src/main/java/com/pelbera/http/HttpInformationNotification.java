/*
 * Notification fixed to TYPE_INFO; callers pass only a title and a message.
 */
package com.pelbera.http;

public class HttpInformationNotification extends HttpNotification {
	private static final long serialVersionUID = 1L;

	public HttpInformationNotification(String strTitle, String strMessage) {
		super(TYPE_INFO, strTitle, strMessage);
	}
}
