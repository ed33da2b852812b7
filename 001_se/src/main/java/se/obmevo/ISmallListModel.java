package se.obmevo;

import javax.swing.DefaultListModel;

/**
 * List model that tracks one hovered row; -1 means no row is hovered.
 */
public class ISmallListModel<E> extends DefaultListModel<E>
{
	private final static long serialVersionUID = 0x1L;

	/**
	 * Returns the hovered index.
	 * 
	 * @return The index or -1 for none.
	 */
	public int getHoverRow()
	{
		return miRowHover;
	}

	public void setHoverRow(int iRow)
	{
		if (miRowHover != iRow)
		{
			if (miRowHover != -1 && miRowHover < getSize())
			{
				// Repaint old row.
				setElementAt(getElementAt(miRowHover), miRowHover);
			}
			// An index past the end clears the hover; negative indexes other than -1 are kept as
			// given.
			miRowHover = iRow > getSize() - 1 ? -1 : iRow;
			if (miRowHover != -1)
			{
				// Repaint new row.
				setElementAt(getElementAt(miRowHover), miRowHover);
			}
		}
	}

	private int miRowHover = -1;

}
