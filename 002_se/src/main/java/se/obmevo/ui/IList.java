/*
 * A JList with a rounded light-gray background, a hover row tracked from mouse motion, and a guard
 * that can block selection changes while the mouse is dragged. Mouse events update two pieces of
 * state: the hover row and whether selection is currently allowed. IListRenderer reads the hover
 * row and arc size when painting cells. Every selection entry point, on the list and on its own
 * selection model, asks isNewSelectionOk first.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class IList extends JList
{
	private static final long serialVersionUID = 1L;

	public IList()
	{
		// The model returns null instead of throwing for a row outside 0..size-1 and logs any
		// other failure, so a renderer asking for a stale row gets null.
		super (new DefaultListModel () {
			private static final long serialVersionUID = 1L;

			public Object getElementAt(int iRow)
			{
				Object obj = null;

				try
				{
					if (iRow >= 0 && iRow < getSize())
						obj = super.getElementAt(iRow);
				}
				catch (Exception e)
				{
					System.err.println("Caught list model error: " + e.getMessage());
				}

				return obj;
			}
		} );
		setCellRenderer(new IListRenderer ());
		// Drag protection is on for every instance; when it is off, isNewSelectionOk allows every
		// selection.
		setPreventSelectionOnDrag(true);
		super.setOpaque(false);
	}

	public int getArcSize()
	{
		return miArcSize;
	}

	public int getHoverRow()
	{
		return miRowHover;
	}

	public void paintComponent(Graphics g)
	{
		Dimension	dim = getSize();
		Graphics2D	g2  = (Graphics2D)g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (isEnabled())
		{
			g2.setColor(new Color (242, 242, 242));
			// The list is not opaque, so the background drawn here stays visible under the cells
			// that super.paintComponent paints next.
			g2.fillRoundRect(0, 0, dim.width - 1, dim.height - 1, getArcSize(), getArcSize());
		}

		g2.setColor(Color.gray);
		g2.drawRoundRect(0, 0, dim.width - 1, dim.height - 1, getArcSize(), getArcSize());
		super.paintComponent(g);
		dim = null;
	}

	public void processMouseEvent(MouseEvent evt)
	{
		if (evt.getID() == MouseEvent.MOUSE_PRESSED)
		{
			mfOkToSelect = true;
		}
		else if (evt.getID() == MouseEvent.MOUSE_RELEASED)
		{
			mfOkToSelect = true;
		}
		else if (evt.getID() == MouseEvent.MOUSE_EXITED)
		{
			setHoverRow(-1);
			mfOkToSelect = true;
		}

		super.processMouseEvent(evt);
	}

	public void processMouseMotionEvent(MouseEvent evt)
	{
		// A drag clears the flag, so selection calls made while dragging are ignored; the next
		// press, release or exit sets it again.
		if (evt.getID() == MouseEvent.MOUSE_DRAGGED)
			mfOkToSelect = false;
		else if (evt.getID() == MouseEvent.MOUSE_MOVED)
			setHoverRow(locationToIndex(evt.getPoint()));

		super.processMouseMotionEvent(evt);
	}

	/**
	 * Ignores every request so the list stays non-opaque; the constructor calls super.setOpaque
	 * directly for that reason.
	 */
	public void setOpaque(boolean f)
	{
	}

	public void setPreventSelectionOnDrag(boolean f)
	{
		mfPreventSelectionOnDrag = f;
	}

	public void setSelectedIndex(int index)
	{
		if (isNewSelectionOk())
			super.setSelectedIndex(index);
	}

	public void setSelectedIndices(int[] indices)
	{
		if (isNewSelectionOk())
			super.setSelectedIndices(indices);
	}

	public void setSelectedValue(Object anObject, boolean shouldScroll)
	{
		if (isNewSelectionOk())
			super.setSelectedValue(anObject, shouldScroll);
	}

	public void addSelectionInterval(int anchor, int lead)
	{
		if (isNewSelectionOk())
			super.addSelectionInterval(anchor, lead);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////// Private Area ///////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////

private class ISelectionModel extends DefaultListSelectionModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Being an inner class, it reads the enclosing list's flags; guarding the model as well
	 * catches selection changes made directly on the model rather than through the list.
	 */
	public void addSelectionInterval(int iIndex0, int iIndex1)
	{
		if (isNewSelectionOk())
			super.addSelectionInterval(iIndex0, iIndex1);
	}

	public void setAnchorSelectionIndex(int iIndex0)
	{
		if (isNewSelectionOk())
			super.setAnchorSelectionIndex(iIndex0);
	}

	public void setLeadSelectionIndex(int iIndex0)
	{
		if (isNewSelectionOk())
			super.setLeadSelectionIndex(iIndex0);
	}

	public void setSelectionInterval(int iIndex0, int iIndex1)
	{
		if (isNewSelectionOk())
			super.setSelectionInterval(iIndex0, iIndex1);
	}
}

protected ListSelectionModel createSelectionModel()
{
	return new ISelectionModel ();
}

private boolean			mfPreventSelectionOnDrag	= false;
private boolean			mfOkToSelect				= true;
private boolean isNewSelectionOk()
{
	return mfPreventSelectionOnDrag ? mfOkToSelect : true;
}

private int				miArcSize	= 8;
private int				miRowHover	= -1;
/**
 * Re-setting a row's element to its own value makes DefaultListModel fire a contents change, so
 * the list repaints the old and the new hover row. A row past the end becomes -1; for example,
 * with 3 rows a row of 3 is stored as -1.
 */
private void setHoverRow(int iRow)
{
	if (miRowHover != iRow)
	{
		if (miRowHover != -1 && miRowHover < getModel().getSize())
			((DefaultListModel)getModel()).setElementAt(getModel().getElementAt(miRowHover), miRowHover);

		miRowHover = (iRow > getModel().getSize() - 1) ? -1 : iRow;

		if (miRowHover != -1)
			((DefaultListModel)getModel()).setElementAt(getModel().getElementAt(miRowHover), miRowHover);
	}
}
}
