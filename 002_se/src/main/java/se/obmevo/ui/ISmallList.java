/*
 * Builds a list out of real components. Each row is an ISmallListRenderer, added both to the
 * panel, which stacks rows vertically with BoxLayout, and to an ISmallListModel that also holds
 * the hover row. Rows enter only through addItem or insertItemAt, because the inherited add
 * overloads are overridden to do nothing. Hover is set from mouse entries on row components and
 * from motion over the panel, and it is cleared when the mouse leaves. The panel paints the same
 * rounded gray background as IList.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import se.obmevo.ISmallListModel;

public class ISmallList extends JPanel implements ListDataListener
{
	private static final long serialVersionUID = 1L;

	public ISmallList()
	{
		super.setOpaque(false);
		super.setLayout(new BoxLayout (this, BoxLayout.PAGE_AXIS));
		setModel(new ISmallListModel <ISmallListRenderer> ());
		addMouseListener(mlistenerHover);
	}

@Override
public Component add(Component comp)
{
	return null;
}

@Override
public Component add(String strName, Component comp)
{
	return null;
}

@Override
public Component add(Component comp, int index)
{
	return null;
}

@Override
public void add(Component comp, Object constraints)
{
}

@Override
public void add(Component comp, Object constraints, int index)
{
}

	public ISmallListRenderer addItem()
	{
		return addItem("");
	}

	public ISmallListRenderer addItem(String strTitle)
	{
		// Inserts at the current count, so the new row becomes the last one.
		return insertItemAt(createDefaultRenderer(strTitle), getItemCount());
	}

	public void contentsChanged(ListDataEvent evt)
	{
	}

	public int getArcSize()
	{
		return miArcSize;
	}

	public int getHoverRow()
	{
		return getModel().getHoverRow();
	}

	public ISmallListRenderer getItemAt(int iIndex)
	{
		return (ISmallListRenderer)getModel().getElementAt(iIndex);
	}

	public int getItemCount()
	{
		return getModel().getSize();
	}

	public ISmallListModel getModel()
	{
		return mmodel;
	}

	public int getRowForRenderer(ISmallListRenderer rend)
	{
		// A row's top-left corner lies inside its own bounds, so locationToIndex finds it as long
		// as the row has a nonzero size.
		return locationToIndex(rend.getLocation());
	}

	public ISmallListRenderer insertItemAt(ISmallListRenderer rend, int iIndex)
	{
		if (rend != null)
		{
			// Each row gets the hover listener, since row components receive mouse entries
			// themselves.
			rend.addMouseListener(mlistenerHover);
			getModel().insertElementAt(rend, iIndex);
			super.add((Component)rend, iIndex);

			// When appending after existing rows, the old last row loses its last flag. Example:
			// with two rows, inserting at 2 gives a count of 3, so row 1 is set as (1, not first,
			// not last) and the loop marks row 2 as last.
			if (getItemCount() == iIndex + 1 && iIndex > 0)
				getItemAt(iIndex - 1).setRowIndex(iIndex - 1, iIndex == 1, false);

			int iM = getItemCount();

			// Rows from the insertion point on shift down by one, so their indices and first/last
			// flags are recomputed; rows above keep theirs.
			for (int i = iIndex; i < iM; i++)
				getItemAt(i).setRowIndex(i, i == 0, i == iM - 1);

			return rend;
		}

		return rend;
	}

	public void intervalAdded(ListDataEvent evt)
	{
	}

	public void intervalRemoved(ListDataEvent evt)
	{
	}

	public int locationToIndex(Point pnt)
	{
		int iIndex = -1;
		int iM = getItemCount();

		// Returns the first row whose bounds, in panel coordinates, contain the point, or -1 when
		// none does.
		for (int i = 0; i < iM; i++)
		{
			if (((Component)getItemAt(i)).getBounds().contains(pnt))
			{
				iIndex = i;
				break;
			}
		}

		return iIndex;
	}

	public void paintComponent(Graphics g)
	{
		Dimension	dim = getSize();
		Graphics2D	g2  = (Graphics2D)g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (isEnabled())
		{
			g2.setColor(new Color (242, 242, 242));
			g2.fillRoundRect(0, 0, dim.width - 1, dim.height - 1, getArcSize(), getArcSize());
		}

		g2.setColor(Color.gray);
		g2.drawRoundRect(0, 0, dim.width - 1, dim.height - 1, getArcSize(), getArcSize());
		super.paintComponent(g);
		dim = null;
	}

	public void processMouseEvent(MouseEvent evt)
	{
		if (evt.getID() == MouseEvent.MOUSE_EXITED)
		{
			setHoverRow(-1);
		}

		super.processMouseEvent(evt);
	}

	public void processMouseMotionEvent(MouseEvent evt)
	{
		if (evt.getID() == MouseEvent.MOUSE_MOVED)
			setHoverRow(locationToIndex(evt.getPoint()));

		super.processMouseMotionEvent(evt);
	}

	public void setOpaque(boolean f)
	{
	}

	public void setModel(ISmallListModel mod)
	{
		// Moves this list's data listener from the old model to the new one; a null model is
		// allowed and leaves no listener registered.
		if (mmodel != null)
			mmodel.removeListDataListener(this);

		mmodel = mod;

		if (mmodel != null)
			mmodel.addListDataListener(this);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////// Private Area ///////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////

protected ISmallListRenderer createDefaultRenderer()
{
	return createDefaultRenderer("");
}

protected ISmallListRenderer createDefaultRenderer(String strTitle)
{
	return new DefaultISmallListRenderer (this, strTitle);
}

public class HoverListener extends MouseAdapter
{
	public void mouseEntered(MouseEvent evt)
	{
		if (evt.getSource() instanceof ISmallListRenderer)
			setHoverComponent((ISmallListRenderer)evt.getSource());
	}

	public void mouseExited(MouseEvent evt)
	{
		// Leaving a single row does not clear hover, since moving to another row enters that row;
		// only leaving the list does.
		if (evt.getSource() instanceof ISmallList)
			setHoverComponent(null);
	}
}

private int				miArcSize		= 8;
private ISmallListModel	mmodel;

private HoverListener	mlistenerHover	= new HoverListener ();
private void setHoverComponent(ISmallListRenderer rend)
{
	if (rend == null)
		setHoverRow(-1);
	else
		setHoverRow(getRowForRenderer(rend));
}

private void setHoverRow(int iRow)
{
	getModel().setHoverRow(iRow);
}
}
