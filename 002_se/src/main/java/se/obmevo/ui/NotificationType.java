/*
 * Three notification levels, each pairing a lowercase type name, returned by both getType and
 * toString, with a default background colour given as RGB values.
 */
package se.obmevo.ui;

import java.awt.Color;

public enum NotificationType
{
	INFO("information", new Color(218, 237, 246)),
	WARNING("warning", new Color(252, 248, 228)),
	ERROR("error", new Color(242, 222, 222));
	
	private NotificationType(String strType, Color clrDefault)
	{
		mstrType = strType;
		mclrDefault = clrDefault;
	}
	
	public Color getDefaultColor()
	{
		return mclrDefault;
	}
	
	public String getType()
	{
		return mstrType;
	}
	
	public String toString()
	{
		return getType();
	}
	
	private String mstrType;
	private Color mclrDefault;
}
