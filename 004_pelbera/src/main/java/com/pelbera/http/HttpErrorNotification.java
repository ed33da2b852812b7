/*
 * Notification fixed to TYPE_ERROR; callers pass only a title and a message.
 */
package com.pelbera.http;

public class HttpErrorNotification extends HttpNotification {
	private static final long serialVersionUID = 1L;

	public HttpErrorNotification(String strTitle, String strMessage) {
		super(TYPE_ERROR, strTitle, strMessage);
	}
}
