
package com.imagero.reader.iptc;

/**
 * IPTC IIM record numbers.
 */
public class IPTC_Record
{
	public static final int APPLICATION = 2;
}
