package se.obmevo.asura.ui;

import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.obmevo.ui.LGUtil;

public abstract class AbstractResultFileSetupPane extends JPanel
{
	private static final long serialVersionUID = 1L;

  public void addChangeListener(ChangeListener listener) {
    
    listenerList.add(ChangeListener.class, listener); 
  }  
	
	protected void fireStateChanged() {
	
    Object[] rglistener = listenerList.getListenerList();
    
    // The event only carries this pane as its source, so one instance is created lazily and reused
    // for every notification.
    if (meventChange == null) {
    
      meventChange = new ChangeEvent(this);
    }
    
    // Swing's listener list stores pairs of listener class then listener, so the loop steps by two
    // and reads the listener at i + 1.
    for (int i = 0; i < rglistener.length - 1; i += 2) {
      
      if (rglistener[i] == ChangeListener.class) {
       
        ((ChangeListener)rglistener[i+1]).stateChanged(meventChange);
      }
    }
    rglistener = null;
	}
	
	// Subclasses should implement to return a valid XML representation of their data structure
  public abstract String getXML();
	
	// Subclasses may override
	public void handleBrowseFolder(JTextField tf) {
	  
	  // The search starts at the parent, so a pane not yet added to a container finds no frame and
	  // falls back to a new unshown Frame as dialog owner.
	  Frame frm = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, getParent());
	  
	  if (frm == null) {
	    
	    LGUtil.browseFolder(tf, new Frame(), "");
	  } else { 
	    
	    LGUtil.browseFolder(tf, frm, "");
	  }
	}
  
	public void removeChangeListener(ChangeListener listener) {
	  
    listenerList.remove(ChangeListener.class, listener); 
  }

	// Subclasses should implement to restore their data structure and display from a valid XML representation
  public abstract void setXML(String strXML);

	protected transient ChangeEvent meventChange;
}
