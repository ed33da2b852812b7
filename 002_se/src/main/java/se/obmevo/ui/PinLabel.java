/*
 * A label that acts as a pin toggle: each mouse press flips its pinned flag, and entering or
 * leaving sets a hover flag, with both flags kept as client properties. Every flag change selects
 * one of four icons, each loaded once from LGUtil on first use. Hiding only stops painting, so the
 * label keeps its layout space and still receives mouse events.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

public class PinLabel
	extends JLabel
{
	private static final long serialVersionUID = 1L;

	public PinLabel()
	{
		setIcon(getIconNormal());
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	protected Icon createIconHover()
	{
		return LGUtil.getIcon("App.icon.pin.hover.18");
	}
	
	protected Icon createIconNormal()
	{
		return LGUtil.getIcon("App.icon.pin.normal.18");
	}
	
	protected Icon createIconPressed()
	{
		return LGUtil.getIcon("App.icon.pin.pressed.18");
	}
	
	protected Icon createIconPressedHover()
	{
		return LGUtil.getIcon("App.icon.pin.pressedHover.18");
	}

	private Icon getIconHover()
	{
		if (miconHover == null)
			miconHover = createIconHover();
		
		return miconHover;
	}

	private Icon getIconNormal()
	{
		if (miconNormal == null)
			miconNormal = createIconNormal();
		
		return miconNormal;
	}

	private Icon getIconPressed()
	{
		if (miconPressed == null)
			miconPressed = createIconPressed();
		
		return miconPressed;
	}

	private Icon getIconPressedHover()
	{
		if (miconPressedHover == null)
			miconPressedHover = createIconPressedHover();
		
		return miconPressedHover;
	}

	public boolean isHidden()
	{
		return !mfVisible;
	}

	public boolean isMouseOver()
	{
		return (getClientProperty("mouseOver") == null ? false : ((Boolean)getClientProperty("mouseOver")).booleanValue());
	}
	
	public boolean isPinned()
	{
		return (getClientProperty("pinned") == null ? false : ((Boolean)getClientProperty("pinned")).booleanValue());
	}

	public void paintComponent(Graphics g)
	{
		if (mfVisible)
			super.paintComponent(g);
	}

	/**
	 * super.processMouseEvent is never called, so MouseListeners added to this label receive no
	 * mouse events.
	 */
	public void processMouseEvent(MouseEvent evt)
	{
		if (evt.getID() == MouseEvent.MOUSE_ENTERED)
			setMouseOver(true);
		else if (evt.getID() == MouseEvent.MOUSE_EXITED)
			setMouseOver(false);
		else if (evt.getID() == MouseEvent.MOUSE_PRESSED)
			setPinned(!isPinned());
	}
	
	private void setMouseOver(boolean fOver)
	{
		if (isMouseOver() == fOver)
			return;
		
		putClientProperty("mouseOver", fOver);
		updateIcon();
	}
	
	public void setPinned(boolean fPinned)
	{
		if (isPinned() == fPinned)
			return;
		
		// Besides storing the flag, putClientProperty fires a "pinned" property change that
		// outside code can listen for.
		putClientProperty("pinned", fPinned);
		updateIcon();
	}
	
	/**
	 * Does not call super.setVisible: the component stays laid out and displayed, and only
	 * paintComponent skips drawing.
	 */
	public void setVisible(boolean fVisible)
	{
		if (fVisible == !isHidden())
			return;
		
		mfVisible = fVisible;
		repaint();
	}

	private void updateIcon()
	{
		// The hover flag picks between the two hover icons and the pinned flag picks between
		// pressed and normal; for example, a pinned label under the mouse shows the pressed-hover
		// icon.
		setIcon(isMouseOver() ? (isPinned() ? getIconPressedHover() : getIconHover()) : (isPinned() ? getIconPressed() : getIconNormal()));
	}

	private boolean mfVisible = true;
	private Icon miconNormal, miconHover, miconPressed, miconPressedHover;
}
