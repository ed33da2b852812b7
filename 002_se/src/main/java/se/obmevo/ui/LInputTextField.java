package se.obmevo.ui;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.obmevo.core.LUtil;

/**
 * Input component that contains a text field
 */
public class LInputTextField extends JTextField implements LInputComponent {

	private static final long serialVersionUID = 1L;
    protected transient ChangeEvent meventChange;
	
	/**
	 * Constructor
	 */
	public LInputTextField() {
		super();
		// A missing or non-positive column setting gives 20 columns.
		int iCol = UIManager.getInt("LSInputTextField.column");
		setColumns(iCol < 1 ? 20 : iCol);
		
        // Every document edit notifies change listeners, including edits from setText and clear.
        getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent evt) {
                fireStateChanged();        
            }
            public void insertUpdate(DocumentEvent evt) {
                fireStateChanged();        
            }
            public void removeUpdate(DocumentEvent evt) {
                fireStateChanged();        
            }
        });
	}
	
	/**
	 * @see se.obmevo.ui.LInputComponent#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addChangeListener(ChangeListener listener) {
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
		Map<String, Object> hs = new HashMap<String, Object>();
		Document doc = null;
		Node elRoot = null;
		try {
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();
			// Any parse failure leaves the map empty rather than throwing.
			hs.put("value", LUtil.getNodeValue(elRoot));
		} catch (Exception e) {
			// empty
		}
		doc = null;
		elRoot= null;
		return hs;
	}

	/**
	 * @see se.obmevo.ui.LInputComponent#getInputXML()
	 */
	public String getInputXML() {
		// Text containing "]]>" would end the CDATA section early and break the XML.
		return "<text><![CDATA[" + getText() + "]]></text>";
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
		Document doc = null;
		Element elRoot = null;
		String strTmp = strXML;
		try {
			strTmp = strTmp.trim();
			// The prefix test here is "<text" without the closing bracket, so a tag with
			// attributes also counts as XML; anything else is wrapped in CDATA as plain text.
			if (strTmp.startsWith("<text")) {
				doc = LUtil.getXMLDocument(strTmp);
			} else {
				doc = LUtil.getXMLDocument("<root><![CDATA[" + strXML + "]]></root>");
			}
			elRoot = doc.getDocumentElement();
			setText(elRoot == null ? "" : LUtil.getNodeValue(elRoot));
		} catch (IOException e) {
			e.printStackTrace();
		}
		doc = null;
		elRoot= null;
	}

	/** The list of listeners. */
    protected transient EventListenerList mlistenerList = new EventListenerList();	

}
