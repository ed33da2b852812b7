/*
 * Describes a status kept in SystemData properties: a name stored as the data name, a description,
 * an ordering number, an RGBA color split into four properties, and a marker type and size.
 * Getters fall back to defaults when a property is unset, such as order -1, size 12, type "circle"
 * and color component 0.
 */
package se.obmevo.cargo.system;

import java.awt.Color;
import java.io.Serializable;

import se.obmevo.core.SystemData;

public class Status extends SystemData implements Serializable {
	
	// Attributes
	static final long serialVersionUID = 2338723L;
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_ORDER = "order";
	public static final String PROP_COLOR_R = "colorR";
	public static final String PROP_COLOR_G = "colorG";
	public static final String PROP_COLOR_B = "colorB";
	public static final String PROP_COLOR_A = "colorA";
	public static final String PROP_TYPE = "type";
	public static final String DEFAULT_TYPE = "circle";
	public static final String PROP_SIZE = "size";
	public static final int DEFAULT_SIZE = 12;
	
	/**
	 * Leaves every property unset, so the getters return their defaults until setters are called.
	 */
	public Status() {
		// No action on default constructor
	}

	public Status(int iID, int iOrder, String strName, String strDescription) {
		super(iID);
		setStatusOrder(iOrder);
		setStatusName(strName);
		setStatusDescription(strDescription);
		// An alpha of 0 makes the initial color fully transparent black until a real color is set.
		setStatusColor(0, 0, 0, 0);
	}
	
	public Color getStatusColor() {
		int iR = getProperty(PROP_COLOR_R, 0).intValue();
		int iG = getProperty(PROP_COLOR_G, 0).intValue();
		int iB = getProperty(PROP_COLOR_B, 0).intValue();
		int iA = getProperty(PROP_COLOR_A, 0).intValue();
		// Components are read separately and each defaults to 0, so a status with no stored color
		// becomes transparent black.
		return new Color(iR, iG, iB, iA);
	}
	
	public String getStatusDescription() {
		return getProperty(PROP_DESCRIPTION, "");
	}
	
	public String getStatusName() {
		return getDataName();
	}
	
	public int getStatusOrder() {
		return getProperty(PROP_ORDER, -1).intValue();
	}

	public int getStatusSize() {
		return getProperty(PROP_SIZE, DEFAULT_SIZE).intValue();
	}
	
	public String getStatusType() {
		return getProperty(PROP_TYPE, DEFAULT_TYPE);
	}
	
	protected String getToolTipTextExtra() {
		return new StringBuilder("<pre style=\"font-family: Verdana; font-style: italic;\">"
				).append(getStatusDescription()).append("</pre>"
				).toString();
	}
	
	/**
	 * Each component is clamped to 0..255 because the Color constructor in getStatusColor throws
	 * IllegalArgumentException outside that range. For example, (300, -5, 128, 255) is stored as
	 * 255, 0, 128, 255.
	 */
	public void setStatusColor(int iR, int iG, int iB, int iA) {
		setProperty(PROP_COLOR_R, Math.min(255, Math.max(0, iR)));
		setProperty(PROP_COLOR_G, Math.min(255, Math.max(0, iG)));
		setProperty(PROP_COLOR_B, Math.min(255, Math.max(0, iB)));
		setProperty(PROP_COLOR_A, Math.min(255, Math.max(0, iA)));
	}
	
	public void setStatusDescription(String str) {
		setDataProperty(PROP_DESCRIPTION, str, false);
	}

	public void setStatusName(String str) {
		setDataName(str);
	}

	public void setStatusOrder(int i) {
		setProperty(PROP_ORDER, i);
	}

	public void setStatusSize(int iSize) {
		setProperty(PROP_SIZE, iSize);
	}

	public void setStatusType(String strType) {
		setDataProperty(PROP_TYPE, strType, false);
	}

	public String toString() {
		return getStatusName();
	}

}
