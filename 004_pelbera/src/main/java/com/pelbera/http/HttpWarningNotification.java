package com.pelbera.http;

/**
 * A notification whose type is always TYPE_WARNING.
 */
public class HttpWarningNotification extends HttpNotification {
	private static final long serialVersionUID = 1L;

	public HttpWarningNotification(String strTitle, String strMessage) {
		super(TYPE_WARNING, strTitle, strMessage);
	}
}
