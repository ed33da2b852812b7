package com.pelbera.layout;

import javafx.geometry.Pos;

/**
 * The Enum CellAlignment.
 */
public enum CellAlignment
{
	/** The bottom center. */
	BOTTOM_CENTER("bottom", "\u22A5", Pos.BOTTOM_CENTER), //								 //$NON-NLS-2$ //$NON-NLS-3$

	/** The bottom left */
	BOTTOM_LEFT("bottomLeft", "\u231E", Pos.BOTTOM_LEFT), //		//$NON-NLS-2$ //$NON-NLS-3$

	/** The bottom right. */
	BOTTOM_RIGHT("bottomRight", "\u231F", Pos.BOTTOM_RIGHT), //			//$NON-NLS-2$ //$NON-NLS-3$

	/** The center. */
	CENTER("center", "\u2316", Pos.CENTER),//
	//$NON-NLS-2$ //$NON-NLS-3$

	/** The center left. */
	CENTER_LEFT("left", "\u22A2", Pos.CENTER_LEFT),//
	//$NON-NLS-2$ //$NON-NLS-3$

	/** The center right. */
	CENTER_RIGHT("right", "\u22A3", Pos.CENTER_RIGHT),//
	//$NON-NLS-2$ //$NON-NLS-3$

	/** The top center. */
	TOP_CENTER("top", "\u22A4", Pos.TOP_CENTER),//								 //$NON-NLS-2$ //$NON-NLS-3$

	/** The top left. */
	TOP_LEFT("topLeft", "\u231C", Pos.TOP_LEFT),//					 //$NON-NLS-2$ //$NON-NLS-3$

	/** The top right. */
	TOP_RIGHT("topRight", "\u231D", Pos.TOP_RIGHT);//					 //$NON-NLS-2$ //$NON-NLS-3$

	/** The m strID. */
	private String mstrID;

	/** The m strText. */
	private String mstrText;

	/** The m pos. */
	private Pos mpos;

	/**
	 * Parses the.
	 *
	 * @param strID the str id
	 * @return the cell alignment
	 */
	public static CellAlignment parse(String strID)
	{
		// Linear, case-sensitive scan over the constants on the ID. Returns null for an unknown or
		// null ID, so callers must check.
		for(CellAlignment data : values())
		{
			if(data.getID().equals(strID))
			{
				return data;
			}
		}
		return null;
	}

	/**
	 * Instantiates a new cell alignment.
	 *
	 * @param strID the str id
	 * @param strText the str text
	 * @param pos the pos
	 */
	private CellAlignment(String strID, String strText, Pos pos)
	{
		// The ID is the stored form read back by parse, the text is a single glyph for display,
		// and the Pos is handed to JavaFX layout.
		mstrID = strID;
		mstrText = strText;
		mpos = pos;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getID()
	{
		return mstrID;
	}

	/**
	 * Gets the position.
	 *
	 * @return the pos
	 */
	public Pos getPosition()
	{
		return mpos;
	}

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText()
	{
		return mstrText;
	}
}
