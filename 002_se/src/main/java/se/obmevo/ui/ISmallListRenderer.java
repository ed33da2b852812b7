/*
 * Contract for an ISmallList row: a mouse listener and location for hover tracking, a row index
 * with first/last flags, and right-side component setup.
 */
package se.obmevo.ui;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public interface ISmallListRenderer
{
	void addMouseListener(MouseListener listener);

	boolean contains(Point pnt);

	Point getLocation();

	public void setRightComboBox(Object[] arrItems, ActionListener listener);

	void setRightComponent(JComponent comp);

	void setRowIndex(int iIndex, boolean fFirst, boolean fLast);
}
