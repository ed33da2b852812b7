package com.pelbera.app.prime;

public class PDFAConvertConfiguration extends APrimePDFAHandlerModel
{
	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;
}
