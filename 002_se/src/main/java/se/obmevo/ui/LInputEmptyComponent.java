package se.obmevo.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class LInputEmptyComponent extends JLabel implements LInputComponent {
	
	private static final long serialVersionUID = 1L;
    protected transient ChangeEvent meventChange;
    
	/**
	 * @see se.obmevo.ui.LInputComponent#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addChangeListener(ChangeListener listener) {
		// Listener list is created eagerly at declaration; the null check covers use from
		// superclass constructors before field initializers run.
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		mlistenerList.add(ChangeListener.class, listener);	
	}

	/**
	 * @see se.obmevo.ui.LInputComponent#clear()
	 */
	public void clear() {
		setText("");
	}

	/**
	 * Notifies all listeners that have registered interest for
	 * notification on this event type.  The event instance
	 * is lazily created using the parameters passed into
	 * the fire method.
	 * @see EventListenerList
	 */
	protected void fireStateChanged() {
		// EventListenerList stores class and listener in alternating slots, so the loop steps by
		// two and reads the listener at i + 1.
		Object[] rglistener = mlistenerList.getListenerList();
		// One ChangeEvent is created on demand and reused for every later notification.
		if (meventChange == null) {
			meventChange = new ChangeEvent(this);
		}
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ChangeListener.class) {
				((ChangeListener)rglistener[i + 1]).stateChanged(meventChange);
			}
		}
        rglistener = null;
	}

	  /**
	   * Converts a XML string into a name value hash
	   * 
	   * @param strXML The XML representation that must correspond to the type of value
	   * @return The name value hash
	   */
	public Map<String, Object> getHash(String strXML) {
		// This component holds no input, so the map is always empty.
		return new HashMap<String, Object>();
	}

	/**
	 * @see se.obmevo.ui.LInputComponent#getInputXML()
	 */
	public String getInputXML() {
		return "";
	}

	/**
	 * @see se.obmevo.ui.LInputComponent#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	public void removeChangeListener(ChangeListener listener) {
		mlistenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * @see se.obmevo.ui.LInputComponent#setInputXML(java.lang.String)
	 */
	public void setInputXML(String strXML) {
		// Does nothing
	}

	/** The list of listeners. */
    protected transient EventListenerList mlistenerList = new EventListenerList();	

}
