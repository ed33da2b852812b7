/*
 * A Swing panel with one combo box for choosing an Asura profile from the list stored under
 * "Asura.profiles". Profiles are shown by data name, and a blank first entry means no profile is
 * chosen. Setup moves in and out as a string map under the "profileID" key, or as a small XML
 * document built from that map; setSetupXML parses the XML into a map and passes it to setSetup.
 * Combo action events go through an inner listener that forwards them to registered
 * ChangeListeners, and setSetup mutes that listener so restoring a setup sends no change
 * notification.
 */
package se.obmevo.asura.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.cargo.system.AsuraEntryModel;
import se.obmevo.core.LUtil;
import se.obmevo.ui.LGUtil;

public class AsuraPreflightSetupPane extends JPanel {

	private static final long serialVersionUID = 1L;
	private JComboBox mcmbProfileType;

  /**
   * createGUI must run before the property listener and the first asuraProfilesLoaded call, since
   * both use mcmbProfileType. The direct call fills the combo with any profiles loaded before this
   * pane existed.
   */
  public AsuraPreflightSetupPane() {
    
    setOpaque(false);
		createGUI();
  	LUtil.addPropertyChangeListener("Asura.profiles", new PropertyChangeListener() {
  	  public void propertyChange(PropertyChangeEvent evt) {
  	    
  	    asuraProfilesLoaded();
  	  }
  	});
  	asuraProfilesLoaded();
  }

  public void addChangeListener(ChangeListener listener) {
    
    listenerList.add(ChangeListener.class, listener); 
  }  
    
	public void asuraProfilesLoaded() {
		
		List<AsuraEntryModel> vProfile = (List<AsuraEntryModel>)LUtil.get("Asura.profiles");
 	  // Records the system ID of the current selection so the same profile can be reselected after
 	  // the rebuild. The blank entry or no selection gives -1; in that case, or when the ID is
 	  // gone, the first added blank entry stays selected.
 	  int iSelected = (mcmbProfileType.getSelectedItem() != null && 
 	                   mcmbProfileType.getSelectedItem() instanceof AsuraEntryModel) ? 
 	                  ((AsuraEntryModel)mcmbProfileType.getSelectedItem()).getSystemID() : -1;
    
    synchronized(mcmbProfileType) {
      
    	mcmbProfileType.removeAllItems();
    	mcmbProfileType.addItem(" ");
    	// A null profile list gives zero iterations and leaves only the blank entry.
    	for (int i = 0; i < (vProfile == null ? 0 : vProfile.size()); i++) {
    	  
    	  mcmbProfileType.addItem(vProfile.get(i));
    	  // Index 0 holds the blank entry, so profile i sits at i + 1
    	  if (iSelected != -1 && iSelected == vProfile.get(i).getSystemID())
    	    mcmbProfileType.setSelectedIndex(i + 1);
    	}
    }
    vProfile = null;
  }
 
	protected void createGUI() {
		
	  int iRow = 0;
		setLayout(new GridBagLayout());

		mcmbProfileType = new JComboBox();
    mcmbProfileType.setRenderer(new AsuraProfileRenderer());
    // The blank entry at index 0 is what getSetup and setSetup treat as "no profile".
    mcmbProfileType.addItem(" ");
    mcmbProfileType.addActionListener(mlistenerChange);

	  iRow = 0;
	  LGUtil.addComp(mcmbProfileType, this, 0, iRow++, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
	}

	protected void fireStateChanged() {
	
    Object[] rglistener = listenerList.getListenerList();
    
    if (meventChange == null) {
    
      meventChange = new ChangeEvent(this);
    }
    
    // The listener list holds class/listener pairs, hence the step of 2. One ChangeEvent is
    // created lazily and reused for every notification.
    for (int i = 0; i < rglistener.length - 1; i += 2) {
      
      if (rglistener[i] == ChangeListener.class) {
       
        ((ChangeListener)rglistener[i+1]).stateChanged(meventChange);
      }
    }
    rglistener = null;
	}	

	public void getSetup(Map<String, String> hs) {
	  
	  // An index of 0 (blank) or -1 (empty combo) gives "". Otherwise the selected profile's
	  // system ID is stored as text, so system ID 42 becomes "42".
	  hs.put(PROP_PROFILE_ID, (mcmbProfileType.getSelectedIndex() <= 0 ? "" : "" + ((AsuraEntryModel)mcmbProfileType.getSelectedItem()).getSystemID()));
	}	  
	  
	public String getSetupXML() {
	  
	  Map<String, String> hs = new HashMap<String, String>();
		StringBuffer strXML = new StringBuffer("");
		
	  getSetup(hs);
		strXML.append("<CargoAsuraSetup>");
			// With no profile the element holds empty CDATA, which setSetup later fails to parse
			// as a number and so treats as no profile.
			strXML.append("\n\t<CASProfileID><![CDATA[").append(hs.get(PROP_PROFILE_ID)).append("]]></CASProfileID>");
		strXML.append("\n</CargoAsuraSetup>");
		hs = null;
		return strXML.toString();

	}

  public void removeChangeListener(ChangeListener listener) {
    
    listenerList.remove(ChangeListener.class, listener); 
  }  

	// Overridden
  public void setEnabled(boolean fEnabled) {
    
    super.setEnabled(fEnabled);

    mcmbProfileType.setEnabled(fEnabled);
  }
  
	public void setSetup(Map<String, String> hs) {
	  
	  int iID = -1;
	  
    // Muted so that the reset and reselection below send no change events; it is switched back on
    // at the end.
    mlistenerChange.setEnabled(false);
	  // The reset to blank comes first so a missing, unparsable or unmatched ID leaves no profile
	  // selected.
	  if (mcmbProfileType.getItemCount() > 0)
	    mcmbProfileType.setSelectedIndex(0);
	  try {  
	    // An empty or non-numeric value makes parseInt throw, and the ID falls back to -1.
	    iID = ((hs != null && hs.containsKey(PROP_PROFILE_ID)) ? Integer.parseInt(hs.get(PROP_PROFILE_ID)) : -1);
	  } catch (Exception e) {
	    iID = -1;
	  }
    synchronized(mcmbProfileType) {
    	// Starts at 1 to skip the blank entry, which is not an AsuraEntryModel.
    	for (int i = 1; i < mcmbProfileType.getItemCount(); i++) {
    	  if (iID == ((AsuraEntryModel)mcmbProfileType.getItemAt(i)).getSystemID()) {
    	    mcmbProfileType.setSelectedIndex(i);
    	    break;
    	  }
    	}
    }
    mlistenerChange.setEnabled(true);
	}
	
	public void setSetupXML(String strXML) {

		Document doc = null;
		Element elRoot = null;
		String strValue = null;
		Map<String, String> hs = new HashMap<String, String>();
		
		// Null, empty or unparsable XML leaves the map empty, so setSetup just clears the
		// selection.
		if (strXML != null && strXML.length() > 0) {
			
			try {
				doc = LUtil.getXMLDocument(strXML, false);
			} catch (Exception e) {
			}
		}
		
		elRoot = doc == null ? null : doc.getDocumentElement();
		
		if (elRoot != null) {
			
			// Get profile ID
			strValue = LUtil.getNodeValue(elRoot.getElementsByTagName("CASProfileID").item(0));
			// A null value leaves the key out, and setSetup then selects the blank entry.
			if (strValue != null)
			 hs.put(PROP_PROFILE_ID, strValue);
				
		}
    
		setSetup(hs);
		doc = null;
		elRoot = null;
		strValue = null;
		hs = null;
	}
  
  /**
   * Each event type it handles leads to fireStateChanged unless it was muted through
   * setEnabled(false).
   */
  public class MyChangeListener implements ActionListener, ChangeListener, DocumentListener, ItemListener
  {
    
    public void actionPerformed(ActionEvent evt) {
 
      if (mfEnabled)
        fireStateChanged();
    }    
    
    public void changedUpdate(DocumentEvent evt) {
      
      if (mfEnabled)
        fireStateChanged();
    }
    
    public void insertUpdate(DocumentEvent evt) {
      
      if (mfEnabled)
        fireStateChanged();
    }
    
    public void itemStateChanged(ItemEvent evt) {
      
      if (mfEnabled)
        fireStateChanged();
    }
    
    public void removeUpdate(DocumentEvent evt) {
      
      if (mfEnabled)
        fireStateChanged();
    }
    
    public void setEnabled(boolean f) {
      
      mfEnabled = f;
    }    

    public void stateChanged(ChangeEvent evt) {
      
      if (mfEnabled)
        fireStateChanged();
    }
    
    boolean mfEnabled = true;
  }
  
  protected MyChangeListener mlistenerChange = new MyChangeListener();
  private static final String PROP_PROFILE_ID = "profileID";



  public class AsuraProfileRenderer extends DefaultListCellRenderer
  {
    private static final long serialVersionUID = 1L;
    
    /**
     * Profile entries show their data name. Other values, such as the blank " ", keep the text set
     * by the default renderer.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof AsuraEntryModel)
        setText(((AsuraEntryModel)value).getDataName());
      
      return this;
    }
  }
	
	protected transient ChangeEvent meventChange;
}
