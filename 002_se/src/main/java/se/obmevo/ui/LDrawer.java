/*
 * Shows a borderless window docked against the right edge of its owner frame or dialog, offset
 * down by the owner's top inset plus an optional vertical offset. Showing installs a listener on
 * the owner, sizes the window to its content and displays it. While shown, the listener follows
 * the owner's moves and resizes. Hiding collapses the width to zero and removes the listener, and
 * dispose removes it as well.
 */
package se.obmevo.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JWindow;
import javax.swing.UIManager;

public class LDrawer extends JWindow {

	private static final long serialVersionUID = 1L;
	private Window 	 mowner;
	private boolean 	 mfInstalled;
	private Rectangle	 mrectOld;
	private int 		 miY;
	
	public LDrawer( Frame owner ) throws HeadlessException { 
		super( owner ); 
		mowner=owner; 
		initDialog(); 
	}
	
	public LDrawer( Dialog owner ) throws HeadlessException { 
		super( owner ); 
		mowner=owner; 
		initDialog(); 
	}

	public void dispose() {
		super.dispose();
		uninstallSheet();
	}
	
    protected void doSetVisible( boolean fVis ) {
	    super.setVisible( fVis );
	    // Because toFront is overridden below, this raises the owner window rather than the drawer
	    // itself.
	    if ( fVis ) 
	    	toFront();
    }
	
	public Window getOwner() { 
		return mowner; 
	}
	
	private void initDialog() { 
		getRootPane().setBorder( UIManager.getBorder( "Sheet.border" ) ); 
	}

	/**
	 * Places the drawer at the owner's top-right corner, e.g. owner at (100,50), width 400, top
	 * inset 30, miY 20 gives (500,100). A miY of -1 counts as no offset.
	 */
	protected void installSheet() {
		Window owner 	 = getOwner();
		Point	p		 = owner==null?null:owner.getLocation(),p2=null;
		if ( owner != null ) {
			p2 = new Point( p.x + owner.getWidth(), p.y+owner.getInsets().top + ( miY != -1 ? miY : 0 ) );
			setLocation( p2 );
			owner.addComponentListener( ownerMovementHandler );
		}
		mfInstalled=true;
		// Clearing the last seen bounds makes the next owner event reposition the drawer even if
		// the owner's bounds equal the ones last recorded.
		mrectOld=null;
		owner=null;
		p=p2=null;
	}
		
	public void setVisible( boolean fVis ) {
		
		if ( fVis ) {
			
		    Rectangle rectEnd ,rectNow;
		    installSheet();
		    getContentPane().setVisible( false );
		    
		    rectEnd = getBounds();
		    // Height is the smallest of the maximum height, the content's preferred height and the
		    // owner's height minus its top inset and 5 pixels. With owner height 600, inset 30 and
		    // preferred 800, it becomes 565.
		    rectEnd.height = Math.min( getMaximumSize().height, Math.min(getContentPane().getPreferredSize().height, getOwner().getHeight()-getOwner().getInsets().top-5 ) );
		    rectEnd.width = getContentPane().getPreferredSize().width;
		    rectNow=rectEnd;

		    // Returns early when already at the target bounds, after showing the content pane again.
		    if ( getBounds().equals( rectNow ) ) {
		        getContentPane().setVisible( true );
		        return;
		    }
		    setBounds( rectNow );
		    doSetVisible( true );
		    getContentPane().setVisible( true );
		    return;
			
		} else {

		    Rectangle rectNow=getBounds();
		    Rectangle rectEnd;
		    rectEnd = new Rectangle( rectNow.x, rectNow.y, 0, rectNow.height);
		    
		    getContentPane().setVisible( false );
		    
		    // A window with no width or height is treated as already hidden, so the remaining
		    // steps are skipped.
		    if ( rectNow.width < 1 || rectNow.height < 1 )
		        return;
		    doSetVisible( false );
		    setBounds( rectEnd );
		    getContentPane().setVisible( true );
		    
		    uninstallSheet();
		    return;
			
		}
	}

	public void setY( int iY ) {
		Rectangle rect = getBounds();
		this.miY=iY;
		// Moves the drawer at once using the same vertical rule as installSheet; this needs a
		// non-null owner.
		setBounds( rect.x, getOwner().getLocation().y+getOwner().getInsets().top + ( miY != -1 ? miY : 0 ), rect.width, rect.height );
	}

	public void toFront() {
		if ( getOwner() != null )
			getOwner().toFront();
	}
	
	protected void uninstallSheet() {
		Window owner 	 = getOwner();
		// The flag prevents removing a listener that was never added.
		if ( mfInstalled && owner != null )
			owner.removeComponentListener( ownerMovementHandler );
		mfInstalled=false;
	}

	// Keeps the drawer attached to the owner's right edge when the owner moves or resizes.
	private ComponentListener ownerMovementHandler = new ComponentAdapter() {
	    public void componentMoved( ComponentEvent evt ) {
  			Window 	  owner = getOwner();
            Rectangle rectNew = owner.getBounds();
            // Comparing against the last recorded bounds skips calls to setLocation when the
            // owner's bounds have not changed.
            if ( !rectNew.equals( LDrawer.this.mrectOld ) ) {
                LDrawer.this.setLocation( rectNew.x + owner.getWidth(), rectNew.y + owner.getInsets().top + ( LDrawer.this.miY != -1 ? LDrawer.this.miY : 0 ) );
                LDrawer.this.mrectOld = rectNew;
            }
            owner=null;
            rectNew=null;
	    }
		public void componentResized(ComponentEvent e) {
  			Window 	  owner = getOwner();
            Rectangle rectNew = owner.getBounds();
            if ( !rectNew.equals( LDrawer.this.mrectOld ) ) {
                LDrawer.this.setLocation( rectNew.x + owner.getWidth(), rectNew.y + owner.getInsets().top + ( LDrawer.this.miY != -1 ? LDrawer.this.miY : 0 ) );
                LDrawer.this.mrectOld = rectNew;
            }
            owner=null;
            rectNew=null;
		}
	};

}
