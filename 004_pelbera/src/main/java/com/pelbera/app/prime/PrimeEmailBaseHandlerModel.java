package com.pelbera.app.prime;

/**
 * Email handler configurations add nothing to the base handler model, so serialized state is
 * whatever APrimeHandlerModel holds.
 */
public class PrimeEmailBaseHandlerModel extends APrimeHandlerModel
{
	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;
}
