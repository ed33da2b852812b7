package com.pelbera.app.prime;

/**
 * Data model for the PDF/A handlers (convert and validate): hotfolder handlers whose state is what
 * APrimeHotfolderHandlerModel holds.
 */
public abstract class APrimePDFAHandlerModel extends APrimeHotfolderHandlerModel
{
	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;
}
