/*
 * Subclasses LEmailData without adding fields or methods, only fixing its serialization version.
 */
package se.obmevo.corbit.email;

import se.obmevo.core.email.LEmailData;

public class CorbitEmailData extends LEmailData
{
	/**
	 * A fixed value keeps serialized instances readable after this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
}
