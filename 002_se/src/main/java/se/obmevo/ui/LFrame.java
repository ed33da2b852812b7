package se.obmevo.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import se.obmevo.LMenuHolder;
import se.obmevo.core.LUtil;

/**
 * The LFrame extends JFrame with a menu bar,
 * remembered bounds, etc.
 * It is recommended to use this class as base
 * for all application frames (no dialogs).
 * 
 */
public abstract class LFrame extends JFrame implements LMenuHolder {

	private static final long serialVersionUID = 1L;

    private Rectangle mrectStart;	
	private Action mactionClose;
    private boolean mfInit;
    private boolean mfListenToSizeChange;
	
	
	public LFrame() {
		
	}
	
	public LFrame(GraphicsConfiguration gc) {
		super(gc);
	}
	
	public LFrame(String strTitle) {
		super(strTitle);
	}
	
	public LFrame(String strTitle, GraphicsConfiguration gc) {
		super(strTitle, gc);
	}
	
	/**
	 * Closes the frame
	 */
	public void closeWindow() {
        setVisible(false);
        dispose();	
	}
	
	/**
	 * @return The close action
	 */
	protected final Action getActionClose() {
		if ( mactionClose == null ) {
			mactionClose = new AbstractAction(
                                    UIManager.getString("close")) {
																	
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent event) { 
					closeWindow();
				}
			};
		}
		return mactionClose;
	}
	
    /**
     * The frame's bounds are saved if this
     * is true.
     * <br>Subclasses override to turn this on/off
     * 
     * @return true if the frame's bounds are saved
     */
    protected abstract boolean getSaveBounds();
    
	/**
	 * Initializes the window
	 */
	private void initWindow() {
        ImageIcon icon = null;
        
		mfInit = true;

        // Register listener(s)
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                if ( mfListenToSizeChange )
                    saveBounds();
            }
            public void componentMoved(ComponentEvent e)  {
                if ( mfListenToSizeChange )
                    saveBounds();
            }
            public void componentShown(ComponentEvent e)  {}
            public void componentHidden(ComponentEvent e) {}
        });

        addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
			    // Call closeWindow() to allow for subclasses to override
				closeWindow();
			}
            public void windowDeactivated(WindowEvent evt) {
                saveBounds();      
            }
		});

        try {
            // A missing or non-ImageIcon frame icon is ignored; the exception is swallowed.
            icon = (ImageIcon)LGUtil.getIcon("App.frameIcon");
            setIconImage(icon != null ? icon.getImage() : null);
        } catch (Exception e) {
            // empty
        }

        setJMenuBar(createMenu());
        
        // Clear references
		icon = null;
	}

	/**
	 * Loads/initiates bounds
	 */
	protected void loadBounds() {
        try {
            Preferences pref = Preferences.userNodeForPackage(this.getClass());
            String strName = getName();

            // Do we have a name to use as storage identifier?
            if ( strName.length() > 0 ) {

                // Load the values
                int iX = pref.getInt("LWindow." + strName + ".x", 0);
                int iY = pref.getInt("LWindow." + strName + ".y", 0);
                int iW = pref.getInt("LWindow." + strName + ".width", 0);
                int iH = pref.getInt("LWindow." + strName + ".height", 0);

				Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
				
				// Set some sanity (neg x/y, still width/height allowed)
				if (iW > 0 && iH > 0) {
					// Saved x or y beyond the screen size are reset to 0, and a negative x or y is
					// kept only while at least 100 pixels of the frame would still reach into view
					// (x -50 with width 120 stays, with width 140 too).
					if (iX >= dimScreen.width) iX = 0;
					if (iY >= dimScreen.height) iY = 0;
					if (iX < 0 && iX + iW < 100) iX = 0;
					if (iY < 0 && iY + iH < 100) iY = 0;
					// Too small a width or height falls back first to the content pane's preferred
					// size, then to 800 by 500.
					if (iW < 100) iW = getContentPane().getPreferredSize().width;
					if (iW < 100) iW = 800;
					if (iH < 60) iH = getContentPane().getPreferredSize().height;
					if (iH < 60) iH = 500;
					
					// Set the location rectangle
	                setBounds(new Rectangle(iX, iY, iW, iH));
				} else {
					// Nothing stored yet (width or height 0) gives a default 800 by 600 frame at
					// 10,10.
					setBounds(new Rectangle(10, 10, 800, 600));
				}
				dimScreen = null;
            }
            pref = null;
            strName = null;
        } catch (Throwable t) {
            // Just log the error
            LUtil.log(Level.SEVERE, "Could not get window location in core preferences", t);
        }

        // Taken after any bounds change above, so saveBounds only writes once the frame has moved
        // or resized from this point.
        mrectStart = getBounds();

    }

	/**
	 * Packs & centers the frame on screen
	 */
	protected void packAndCenter() {
		getContentPane().validate();
		pack();
		Dimension dim = getSize();
		Dimension dimMax = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers horizontally and places the frame so its bottom sits 30 pixels below mid-screen,
		// then clamps it inside the screen, top-left corner never negative.
		Point pnt = new Point(dimMax.width / 2, dimMax.height / 2 - dim.height + 30);
		int iX = Math.max(0, Math.min(dimMax.width - dim.width, pnt.x - dim.width / 2));
		int iY = Math.max(0, Math.min(dimMax.height - dim.height, pnt.y));
		setLocation(iX, iY);
		pnt = null;
		dim = null;
		dimMax = null;
	}

    /**
     * Saves the frame bounds in the user preferences
     * if they differ from the bounds set when loaded.
     * <br>The LWindow.{name} properties store the bounds.
     */
    private void saveBounds() {
        Preferences pref = null;
        Rectangle rect = this.getBounds();
        String strName = this.getName();

        if ( rect != null && mrectStart != null && getSaveBounds() ) {
        	// mrectStart is set by loadBounds; the listeners call this only after loadBounds has
        	// run, but windowDeactivated can call it earlier.
        	if (mrectStart.x != rect.x || mrectStart.y != rect.y || mrectStart.width != rect.width || mrectStart.height != rect.height) {
	            try {
	                // Get the properties node for the screen class name
	                pref = Preferences.userNodeForPackage(this.getClass());	
	                
	                // Set the values
	                pref.putInt("LWindow." + strName + ".x", rect.x);
	                pref.putInt("LWindow." + strName + ".y", rect.y);
	                pref.putInt("LWindow." + strName + ".width", rect.width);
	                pref.putInt("LWindow." + strName + ".height", rect.height);
	                pref.flush();
	            } catch (Throwable t) {
	                // Just log the error
	                LUtil.log(Level.WARNING, "Could not save windows location to core preferences: " + t.getMessage());
	            }
        	}
        }
        
        pref = null;
        rect = null;
        strName = null;
    }
    
	
	/**
	 * Enables/disables escape-close functionality
	 * 
	 * @param f true = turn escape-close listener on, false = turn it off
	 */
	public void setEscapeListener(boolean f) {
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0); 
		if ( f ) {
			getRootPane().registerKeyboardAction(getActionClose(), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		} else {
			getRootPane().unregisterKeyboardAction(stroke);
		} 
	}
	
	/**
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean f) {

		// Listeners, icon and menu bar are installed lazily on the first setVisible call, once,
		// because mfInit is set at the start of initWindow.
		if (!mfInit) {
			initWindow();
		}

		super.setVisible(f);

        // Repaint content pane
        new RepaintThread(getContentPane()).start();

        // Restore the saved bounds when the frame
        // is made visible
        if (f && getSaveBounds()
            && !"false".equals(System.getProperty("LRememberFrameLocation"))
            && isVisible()) {
            // Bounds load after the frame is shown, and size listening starts only then, so the
            // resize done by loadBounds itself is not saved as a user change.
            SwingUtilities.invokeLater(new Runnable() {
                 public void run() {
                    loadBounds();
                    mfListenToSizeChange = true;
                }
            });
        }
	}
	
	/**
	 * Sets the wait/ready state of all components/widgets
	 * 
	 * @param fWaiting true = set wait cursor, false = reset cursor
	 */
	public void setWaiting(boolean fWaiting) {
		setWaiting(fWaiting, getContentPane());
	}
	
	/**
	 * Sets the wait/ready state of all components/widgets
	 * 
	 * @param fWaiting true = set wait cursor, false = reset cursor
	 * @param cmp The component to set
	 */
	protected void setWaiting(boolean fWaiting, Component cmp) {
		// Recurses through every nested container so each child gets the cursor, not just the top
		// pane.
		cmp.setCursor(Cursor.getPredefinedCursor(fWaiting ? 
			Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
		if (cmp instanceof Container) { 
			int iCount = ((Container)cmp).getComponentCount();
			for (int i = 0; i < iCount; i++) {
				setWaiting(fWaiting, ((Container)cmp).getComponent(i));
			}
		}
	}

}
