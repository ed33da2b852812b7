/*
 * A panel that shrinks to its minimum size when it is neither pinned nor under the pointer, and
 * grows to its real preferred size when either holds. Hovering counts over the panel itself or
 * over any registered pin controller. A toolkit-wide AWT listener registered in the constructor
 * sees every mouse move in the application and sets the hover flag; leaving starts a delayed
 * WThread that clears the flag. Flag changes go through updatePinState to setWantedDimension, and
 * the later "sizeSet" property change switches mini-view painting on or off.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import se.obmevo.LThread;

public class PinnedPane
	extends LPanel
{
	private static final long serialVersionUID = 1L;

	public PinnedPane()
	{
		addPropertyChangeListener("sizeSet", getListenerNewSize());
		addPropertyChangeListener("resizing", getListenerResizing());
		
		// The listener stays registered with the default Toolkit, holding this panel, until
		// setActive(false) is called.
		setActive(true);
	}

	public void addPinController(JComponent cmp)
	{
		getHoverComponents().add(cmp);
	}

	private MAWTEventListener getAWTEventListener()
	{
		if (mlistenerAWT == null)
			mlistenerAWT = new MAWTEventListener(this);
		
		return mlistenerAWT;
	}

	public int getCurrentThreadID(String strThreadClass)
	{
		if (THREAD_ID_MOUSEOUT_KEY.equals(strThreadClass))
			return THREAD_ID_MOUSEOUT;
		
		return super.getCurrentThreadID(strThreadClass);
	}

	private List<JComponent> getHoverComponents()
	{
		if (mlstHoverComponents == null)
			mlstHoverComponents = new ArrayList<>();
		
		return mlstHoverComponents;
	}
	
	public PropertyChangeListener getListenerNewSize()
	{
		if (mlistenerNewSize == null)
		{
			mlistenerNewSize = new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					// Mini view follows the pin and hover flags as they stand when the size event
					// arrives, so the collapsed painting starts only after a size has been set.
					PinnedPane.this.setMiniView(!isPinned() && !isMouseOver());
				}
			};
		}
		
		return mlistenerNewSize;
	}
	
	public PropertyChangeListener getListenerResizing()
	{
		if (mlistenerResizing == null)
		{
			mlistenerResizing = new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
				}
			};
		}
		
		return mlistenerResizing;
	}

	private boolean isMiniView()
	{
		return (getClientProperty(PROPERTY_MINIVIEW) == null ? false : ((Boolean)getClientProperty(PROPERTY_MINIVIEW)).booleanValue());
	}
	
	private boolean isMouseOver()
	{
		return (getClientProperty(PROPERTY_MOUSEOVER) == null ? false : ((Boolean)getClientProperty(PROPERTY_MOUSEOVER)).booleanValue());
	}
	
	public boolean isPinned()
	{
		return (getClientProperty(PROPERTY_PINNED) == null ? false : ((Boolean)getClientProperty(PROPERTY_PINNED)).booleanValue());
	}
	
	public void paintChildren(Graphics g)
	{
		if (!isMiniView())
			super.paintChildren(g);
	}
	
	/**
	 * In mini view no children are drawn, and paintMiniView, which is empty here for subclasses to
	 * fill, replaces the normal background.
	 */
	public void paintComponent(Graphics g)
	{
		if (isMiniView())
			paintMiniView(g);
		else
			super.paintComponent(g);
	}

	protected void paintMiniView(Graphics g)
	{
	}
	
	public void removePinController(JComponent cmp)
	{
		getHoverComponents().remove(cmp);
	}
	
	public void setMiniView(boolean fMini)
	{
		if (isMiniView() == fMini)
			return;
		
		putClientProperty(PROPERTY_MINIVIEW, fMini);
		revalidate();
		repaint();
	}
	
	private void setMouseOver(boolean fOver)
	{
		if (isMouseOver() == fOver)
			return;
		
		putClientProperty(PROPERTY_MOUSEOVER, fOver);
		updatePinState();
	}

	public void setActive(boolean fActive)
	{
		if (fActive)
			Toolkit.getDefaultToolkit().addAWTEventListener(getAWTEventListener(), AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		else
			Toolkit.getDefaultToolkit().removeAWTEventListener(getAWTEventListener());
	}

	public void setPinned(boolean fPinned)
	{
		if (isPinned() == fPinned)
			return;
		
		putClientProperty(PROPERTY_PINNED, fPinned);
		updatePinState();
	}

	private void updatePinState()
	{
		// Nothing happens while the panel is not showing; a flag changed then takes effect on the
		// next change that reaches this method.
		if (!isShowing())
			return;
		
		final boolean fMinimize = (!isPinned() && !isMouseOver());
		Dimension dim = (fMinimize ? getMinimumSize() : getRealPreferredSize());
		// The last argument is 50 when collapsing and 400 when expanding.
		setWantedDimension(dim.width, dim.height, 350, fMinimize ? 50 : 400);
		dim = null;
	}

	private class MAWTEventListener
		implements AWTEventListener
	{
		public MAWTEventListener(PinnedPane pnl)
		{
			mpnl = pnl;
		}

		public void eventDispatched(AWTEvent evt)
		{
			boolean fOver = false;
			if (evt.getID() == MouseEvent.MOUSE_MOVED || evt.getID() == MouseEvent.MOUSE_DRAGGED)
			{
				if (isPointInControllers((Component)evt.getSource(), ((MouseEvent)evt).getPoint()))
				{
					// Bumping the counter means a countdown already running no longer carries the
					// current ID, so a later exit starts a new one; getCurrentThreadID reports
					// this counter for the "mouseOut" key.
					++THREAD_ID_MOUSEOUT;
					setMouseOver(true);
					fOver = true;
				}
				else if (isMouseOver() && !isPinned() && (mthr == null || mthr.getLocalThreadID() != THREAD_ID_MOUSEOUT)) 
				{
					mthr = new WThread(THREAD_ID_MOUSEOUT, mpnl, THREAD_ID_MOUSEOUT_KEY, 5);
					mthr.start();
				}
			}

			// A MOUSE_EXITED from a frame, a dialog, or a component inside the panel or a
			// controller also starts the countdown, under the same one-per-counter rule.
			if (!fOver && isMouseOver() && !isPinned() && evt.getID() == MouseEvent.MOUSE_EXITED && (evt.getSource() instanceof JFrame || evt.getSource() instanceof JDialog ||
				(evt.getSource() instanceof JComponent && isComponentInControllers((JComponent)evt.getSource()))) && (mthr == null || mthr.getLocalThreadID() != THREAD_ID_MOUSEOUT))
			{
				mthr = new WThread(THREAD_ID_MOUSEOUT, mpnl, THREAD_ID_MOUSEOUT_KEY, 5);
				mthr.start();
			}
		}

		private boolean isComponentInControllers(JComponent cmp)
		{
			boolean fInController = SwingUtilities.isDescendingFrom(cmp, mpnl);
			for (int i = 0, iM = getHoverComponents().size(); i<iM && !fInController; ++i)
				fInController = SwingUtilities.isDescendingFrom(cmp, getHoverComponents().get(i));
			
			return fInController;
		}

		private boolean isPointInControllers(Component cmp, Point pnt)
		{
			boolean fInController = false;
			Point pntConverted = null;
			// Example: if the event source sits at (20, 10) inside the target, the point (5, 5)
			// becomes (25, 15) before contains is tested; the loop stops at the first hit.
			pntConverted = SwingUtilities.convertPoint(cmp, pnt, mpnl);
			fInController = mpnl.contains(pntConverted);
			for (int i = 0, iM = getHoverComponents().size(); i<iM && !fInController; ++i)
			{
				pntConverted = SwingUtilities.convertPoint(cmp, pnt, getHoverComponents().get(i));
				fInController = getHoverComponents().get(i).contains(pntConverted);
			}
			pntConverted = null;
			
			return fInController;
		}

		private WThread mthr;
		private PinnedPane mpnl;
	}
	
	private class WThread
		extends LThread
	{
		public WThread(int iThreadID, PinnedPane pnl, String strThreadClass, long lDelay)
		{
			super(iThreadID, pnl, strThreadClass, WThread.class.getSimpleName());
			mlDelay = lDelay;
		}
		
		/**
		 * Waits through sleepAndCheck, then clears the hover flag, which collapses the panel
		 * through updatePinState unless it is pinned.
		 */
		public void runImpl()
			throws InterruptedException
		{
			sleepAndCheck(mlDelay);
			PinnedPane.this.setMouseOver(false);
		}
		
		private long mlDelay;
	}
	
	/**
	 * An instance counter despite the constant-style name; it is incremented on every move over
	 * the panel or its controllers.
	 */
	private int THREAD_ID_MOUSEOUT = 0;
	private String THREAD_ID_MOUSEOUT_KEY = "mouseOut";

	private static final String PROPERTY_MINIVIEW = "miniView";
	private static final String PROPERTY_PINNED = "pinned";
	private static final String PROPERTY_MOUSEOVER = "mouseOver";

	private MAWTEventListener mlistenerAWT;
	private List<JComponent> mlstHoverComponents;
	private PropertyChangeListener mlistenerNewSize;
	private PropertyChangeListener mlistenerResizing;
}
