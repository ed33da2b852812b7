package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.obmevo.core.LUtil;

/**
 * A popup menu that can scroll. You add speciell component to the (not scrolling)
 * main jpanel (getPaneMain()) or add menu items to the scrolling jpanel (getPaneScrollContent())
 * 
 *
 */
public class LPopupMenu extends JPopupMenu
{
	private static final long serialVersionUID = 1L;

	/**
	 * A constructor
	 * @param fScroll
	 * If the menu item should include a scroll pane.
	 */
	public LPopupMenu(boolean fScroll)
	{
		mfScroll = fScroll;
		// Registered here so that init can add the main panel to the popup itself rather than into
		// the scroll content.
		getAllowed().add(getPaneMain());
	}

	/**
	 * Override to add items to the scroll pane iff option isScroll were set to true
	 * otherwise add to default behaviour
	 * @param comp Component
	 * @param constraints The constraints
	 * @param index Index
	 */
	@Override
	protected void addImpl(Component comp, Object constraints, int index)
	{
		// Components in the allowed list, such as the main panel added by init, bypass
		// redirection; without this check init would place the main panel inside its own scroll
		// content.
		if(isScroll() && !getAllowed().contains(comp))
		{
			getPaneScrollContent().add(comp, constraints,index);
			
			if(comp instanceof JMenuItem)
			{
				menuItemAdded((JMenuItem)comp);
			}
			
			// Any change to the scroll content forces init and resizing on the next show.
			setInit(false);
		}
		else
		{
			super.addImpl(comp, constraints, index);
		}
	}

	/**
	 * Cancel running auto hide process 
	 */
	private void cancelAutoHide()
	{
		// Interrupting makes the sleeping thread leave run through the exception, so it never
		// calls setVisible.
		if(mthrAutoHide != null && mthrAutoHide.isAlive())
		{
			try
			{
				mthrAutoHide.interrupt();
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * Get allowed add component. Used by add logic.
	 * @return List
	 */
	protected List<Component> getAllowed()
	{
		if(mlstAllowed == null)
		{
			mlstAllowed = new ArrayList<>();
		}
		
		return mlstAllowed;
	}
	
	@Override
	public Component getComponent(int index)
	{ 
		// Index and count follow getComponents, so in scroll mode they refer to the scroll
		// content.
		return getComponents()[index];
	}
	
	@Override
	public int getComponentCount() 
	{
		return getComponents().length;
	}
	
	/**
	 * Override to get components from the scroll pane iff <code>isScroll</code> otherwise
	 * get component from default behavior
	 */
	@Override
	public Component[] getComponents() 
	{
		return isScroll() ? getPaneScrollContent().getComponents() : super.getComponents();
	}
	
	/**
	 * Listener that closes the menu
	 * @return ActionListener
	 */
	protected ActionListener getListenerClose()
	{
		if(mlistenerClose == null)
		{
			mlistenerClose = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
				}};
		}
		return mlistenerClose;
	}

	/**
	 * Listener that listens to focus.
	 * @return FocusListener
	 */
	protected FocusListener getListenerFocus()
	{
		if(mlistenerFocus == null)
		{
			mlistenerFocus = new FocusListener()
			{
				@Override
				public void focusLost(FocusEvent e)
				{	
					// Hides only when focus moved to a component outside this popup.
					Component cmp = FocusManager.getCurrentManager().getFocusOwner();
					if(!isInPopup(cmp))
					{
						setVisible(false);
					}
				}

				@Override
				public void focusGained(FocusEvent e) {}};
		}
		return mlistenerFocus;
	}
	
	/**
	 * Get the main panel, that is the non-scrolling panel isScroll is set to true; 
	 * otherwise the main panel
	 * @return JPanel
	 */
	protected JPanel getPaneMain()
	{
		if(mpnlMain == null)
		{
			mpnlMain = new LPanel();
			((LPanel)mpnlMain).setTransferBackground(false);
			
			
			//Grab the default color
			mpnlMain.setBackground(UIManager.getColor("MenuItem.background"));
			layoutMain(mpnlMain);
		}
		
		return mpnlMain;
	}
	
	/**
	 * Get scroll panel
	 * @return LPanel
	 */
	protected LPanel getPaneScrollContent() 
	{
		if (mpnlScrollContent == null)
		{
			mpnlScrollContent = new LPanel();
			mpnlScrollContent.setTransferBackground(false);
			
			//Grab the default color
			mpnlScrollContent.setBackground(UIManager.getColor("MenuItem.background"));
			// One column with as many rows as needed; setColumns replaces this layout.
			mpnlScrollContent.setLayout(new GridLayout(0, 1));
		}
		
		return mpnlScrollContent;
	}

	/**
	 * Get window
	 * @return Window
	 */
	public Window getOwnerWindow()
	{
		if(mwndOwner == null)
		{
			// Cached on first call, so a later change of invoker keeps the first window.
			mwndOwner = SwingUtilities.getWindowAncestor(getInvoker());
		}
		return mwndOwner;
	}

	/**
	 * Get scroll panel
	 * @return LScrollPane
	 */
	protected LScrollPane getScroll()
	{
		if(mscroll == null)
		{
			mscroll = new LScrollPane(getPaneScrollContent());
			mscroll.setOpaque(true);
			mscroll.setBorder(null);
			mscroll.setMinimumSize(new Dimension(240, 40));
		}
		
		return mscroll;
	}
	
	protected boolean hasEntered()
	{
		return mfHasEntered;	
	}
	
	/**
	 * Initialize
	 */
	protected void init()
	{
		if(isScroll())
		{
			// The super call is needed because removeAll is overridden to clear only the scroll
			// content.
			super.removeAll();
			setLayout(new BorderLayout());
			setBorder(null);
			
			add(getPaneMain(), BorderLayout.CENTER);
		}
		
		setInit(true);
	}
	
	/**
	 * Hidden. If the scroll content has been initalized. 
	 * @return boolean
	 */
	protected boolean isInit()
	{
		return mfInit;  
	}
	
	/**
	 * See if src component (mouse events) is inside this popup; used to close popup when mouse pressed outside of the popup.
	 * @param src
	 * @return boolean
	 */
	private boolean isInPopup(Component src)
	{
		if(src != null && SwingUtilities.isDescendingFrom(src, this)) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Get if the popup should be scolling.
	 * @return boolean
	 */
	protected boolean isScroll()
	{
		return mfScroll;
	}
	
	/**
	 * Clears the panel and puts the scroll pane in its center; getPaneMain calls it on creation.
	 */
	protected void layoutMain(JPanel pnl)
	{
		pnl.removeAll();
		pnl.setLayout(new BorderLayout());
		pnl.add(getScroll(), BorderLayout.CENTER);
	}
	
	/**
	 * Listener for when menu items are added.
	 * @param item JMenuItem
	 */
	protected void menuItemAdded(JMenuItem item)
	{
	   // Removing before adding keeps a single close listener even when the same item is added
	   // again.
	   item.removeActionListener(getListenerClose());
	   item.addActionListener(getListenerClose());
	}
	
	
	/**
	 * Listener if the menu selection has changed.
	 */
	@Override
	public void menuSelectionChanged(boolean isIncluded)
	{
		if(isScroll())
		{
			// In scroll mode, selection changes only show or hide the invoking menu's popup; other
			// invokers are ignored.
			if(getInvoker() instanceof JMenu)
			{
				JMenu m = (JMenu)getInvoker();
				
				if(isIncluded)
				{
					m.setPopupMenuVisible(true);
				}
				else
				{
					m.setPopupMenuVisible(false);
				}
			}
		}
		else
		{
			super.menuSelectionChanged(isIncluded);
		}
	}
	
	/**
	 * Override to remove item from the scroll pane iff option isScroll were set to true
	 * otherwise remove from default behaviour
	 * @param comp
	 */
	@Override
	public void remove(Component comp)
	{
		if(isScroll())
		{
			getPaneScrollContent().remove(comp);
			setInit(false);
		}
		else
		{
			super.remove(comp);
		}
	}
	
	/**
	 * Override to remove item from the scroll pane iff option isScroll were set to true
	 * otherwise remove from default behaviour
	 * @param index
	 */
	@Override
	public void remove(int index)
	{
		if(isScroll())
		{
			getPaneScrollContent().remove(index);
			setInit(false);
		}
		else
		{
			super.remove(index);
		}
	}
	
	/**
	 * Override to remove all items from the scroll pane iff option isScroll were set to true
	 * otherwise remove all from default behaviour
	 */
	@Override
	public void removeAll()
	{
		if(isScroll())
		{
			getPaneScrollContent().removeAll();
			setInit(false);
		}
		else
		{
			super.removeAll();
		}
	}	
	
	public void setColumns(int iColumns)
	{
		getPaneScrollContent().setLayout(new GridLayout(0,iColumns));
	}
	
	public void setHasEntered(boolean f)
	{
		mfHasEntered = f;
	}
	
	/**
	 * Hidden. Set if the scroll content has been initialized
	 * @param fInit
	 */
	protected void setInit(boolean fInit)
	{
		mfInit = fInit;
	}
	
	/**
	 * Override to set visible for the scrolling panel 
	 * iff isScroll is true; otherwise set default behavior
	 * @param f
	 */
	@Override
	public void setVisible(boolean f) 
	{
		if(isScroll())
		{
			// Runs only on a hidden-to-visible change, so repeated show calls do not register the
			// listeners twice.
			if(f && !isVisible())
			{
				setHasEntered(false);
				
				// Only one scrolling popup is shown at a time; the previous one, shared through a
				// static field, is hidden first.
				if(mpopVisible != null)
				{
					mpopVisible.setVisible(false);
				}
				mpopVisible = this;
				
				//Init if necessary
				if(!isInit())
				{
					init();
					
					getPaneScrollContent().validate();
					
					// Usable height is the screen height minus the top and bottom insets and a 20
					// pixel margin, e.g. 1080 - 0 - 40 - 20 = 1020.
					int iHMax = getToolkit().getScreenSize().height 
									- getToolkit().getScreenInsets(getInvoker().getGraphicsConfiguration()).top 
									- getToolkit().getScreenInsets(getInvoker().getGraphicsConfiguration()).bottom 
									- 20;
										
					int iHRealContent = getPaneScrollContent().getPreferredSize().height;
					int iScrollW = getPaneScrollContent().getPreferredSize().width;
					int iScrollH = iHRealContent;
					
					// Only when the content is taller than that is the height capped, and the
					// width grows by the scroll bar so the bar does not cover items.
					if (iHMax < iHRealContent)
					{
						iScrollW += getScroll().getVerticalScrollBar().getPreferredSize().width;
						iScrollH = iHMax;
					};
					
					getScroll().setPreferredSize(new Dimension(iScrollW,iScrollH));
					getScroll().validate();
					getPaneMain().validate();
					
					pack();
				}
								
		    	//Listen to mouse while showing
				Toolkit.getDefaultToolkit().addAWTEventListener(mlistenerGrabber, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
				
				//Listen to focus change while showing
				addFocusListener(getListenerFocus());

				//Show the component
				super.setVisible(f);
			}
			else if(!f)
			{
				//Dont listen anymore
		    	Toolkit.getDefaultToolkit().removeAWTEventListener(mlistenerGrabber);
		    	removeFocusListener(getListenerFocus());
		    	
		    	//Hide the component
				super.setVisible(f);
			}
		}
		else
		{
			super.setVisible(f);
		}
	}
	
	/**
	 * Start hide of the popup after mlDelayBeforeAutoClose milliseconds
	 */
	protected void startAutoHide()
	{
		cancelAutoHide();
		
		// If the mouse has already been inside, hide at once; otherwise hide after the delay, and
		// a delay of zero or less disables auto hide.
		if(hasEntered())
		{
			setVisible(false);
		}
		else if(mlDelayBeforeAutoClose > 0)
		{
			mthrAutoHide = new AutoHideThread();
			mthrAutoHide.start();
		}
	}
	
	/**
	 * AutoHide thread
	 */
	private class AutoHideThread extends Thread
	{
		public AutoHideThread()
		{
			super(LUtil.getMainThreadGroup(), "Auto hide popup");
			setDaemon(true);
		}
			
		@Override
		public void run()
		{
			try
			{
				// Calls setVisible from this background thread, not the event dispatch thread.
				sleep(mlDelayBeforeAutoClose);
				setVisible(false);
			}
			catch(Exception e){}
		}
	}
	
    /**
     * The listener thar listens for mouse pressed; if pressed mouse outside the popup, hide the popup
     */
    protected AWTEventListener mlistenerGrabber = new AWTEventListener()
	{
		@Override
    	public void eventDispatched(AWTEvent evt)
    	{
    		// The AWT listener sees mouse events of every component; a press outside the popup
    		// hides it, while any mouse event inside marks it entered and stops a pending auto
    		// hide.
    		boolean fInPop = isInPopup((Component)evt.getSource());
    		
    		// The source is cast to Component without a check.
    		if(evt.getID() == MouseEvent.MOUSE_PRESSED && !fInPop)
    		{
    			setVisible(false);
    		}
    		else if(fInPop)
    		{
    			setHasEntered(true);
    			cancelAutoHide();
    		}
    	}
	};

    private Window mwndOwner;
    private FocusListener mlistenerFocus;
    private ActionListener mlistenerClose;
    private AutoHideThread mthrAutoHide;
    private long mlDelayBeforeAutoClose = 1200;
	private JPanel mpnlMain;
	private LScrollPane mscroll;;
	/**
	 * Holds the items when scrolling; its size decides the scroll pane size.
	 */
	private LPanel mpnlScrollContent;
	private boolean mfInit;
	private boolean mfHasEntered;
	protected static LPopupMenu mpopVisible;
	private boolean mfScroll;
	private List<Component> mlstAllowed;
}
