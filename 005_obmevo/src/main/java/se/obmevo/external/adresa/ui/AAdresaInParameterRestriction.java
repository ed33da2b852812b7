/*
 * One row of a dynamic row pane that edits a single input parameter as a tag and value pair. The
 * tag comes from a combo box filled by getTags for the current method ID or, when the combo yields
 * an empty tag ID, from a free text field; mstrTag holds whichever tag is in effect. getXMLImpl
 * serializes the tag and value through AdresaWebService.formatParameterSetup, and setXMLImpl reads
 * them back from the first child element via parseParameterSetup. setMethodID refills the tag list
 * while keeping the current tag.
 */
package se.obmevo.external.adresa.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.external.adresa.AdresaWebService;
import se.obmevo.ui.DynamicRowPane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LMacroTextField;

public abstract class AAdresaInParameterRestriction 
 extends DynamicRowPane {
 /* STATIC FIELDS */
 private static final long serialVersionUID = 1L;
 /* INSTANCE FIELDS */
 protected transient ChangeEvent meventChange;
 /* CONSTRUCTOR */
 public AAdresaInParameterRestriction() {
  super();
  setLayout(new GridBagLayout());
  mlblParameter = new JLabel(getTextParameterName());
  mcmbParameterTag = new AdresaTagComboBox();
  mcmbParameterTag.addActionListener(getChangeListener());
  mcmbParameterTag.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    tagChanged();
   }
  });
  mtfTag = new JTextField(15);
  mtfTag.getDocument().addDocumentListener(getChangeListener());
  mtfTag.getDocument().addDocumentListener(new DocumentListener() {
   @Override
   public void insertUpdate(DocumentEvent e) {
    setTagFromUserField();
   }
   @Override
   public void removeUpdate(DocumentEvent e) {
    setTagFromUserField();
   }
   @Override
   public void changedUpdate(DocumentEvent e) {
    setTagFromUserField();
   }
  });
  mlblValue = new JLabel(getTextParameterValue());
  mtfValue = new LMacroTextField();
  mtfValue.getDocument().addDocumentListener(getChangeListener());
  LGUtil.addComp(mlblParameter, this, 0, 0, 1, 1, GridBagConstraints.NONE
    , GridBagConstraints.NONE, 0, new Insets(0, 0, 0, 0)
    , GridBagConstraints.LINE_START, 0, 0);
  
  LGUtil.addComp(mcmbParameterTag, this, 1, 0, 1, 1, GridBagConstraints.NONE
    , GridBagConstraints.NONE, 0, new Insets(0, 2, 0, 0)
    , GridBagConstraints.LINE_START, 0, 0);
  LGUtil.addComp(mtfTag, this, 2, 0, 1, 1, GridBagConstraints.HORIZONTAL
    , GridBagConstraints.NONE, 0, new Insets(0, 2, 0, 0)
    , GridBagConstraints.LINE_START, 0.3, 0);
  LGUtil.addComp(mlblValue, this, 10, 0, 1, 1, GridBagConstraints.NONE
    , GridBagConstraints.NONE, 0, new Insets(0, 13, 0, 0)
    , GridBagConstraints.LINE_START, 0, 0);
  LGUtil.addComp(mtfValue, this, 11, 0, 1, 1, GridBagConstraints.HORIZONTAL
    , GridBagConstraints.NONE, 0, new Insets(0, 2, 0, 0)
    , GridBagConstraints.LINE_START, 0.7, 0);
  
  // At construction mstrMethodID is still null, so getTags receives null until setMethodID is
  // called.
  fillTags();
 }
 
 /**
  * The current tag is saved first because clearing and refilling the combo can fire action events
  * that run tagChanged and overwrite mstrTag.
  */
 private void fillTags() {
  List<AdresaTagComboBox.TagHolder> lstTags = getTags(getMethodID());
  
  String strTag = getCurrentTag();
  mcmbParameterTag.removeAllItems();
  int iM = lstTags.size();
  for (int i = 0; i < iM; i++) {
   mcmbParameterTag.addItem(lstTags.get(i));
  }
  // Only a non-empty saved tag is restored; otherwise the value left by the refill events stays in
  // place.
  if (strTag != null && strTag.length() > 0) mstrTag = strTag;
  mcmbParameterTag.setSelectedTagID(getCurrentTag());
  // With no tags the combo is hidden, and tagChanged then shows the free text field because the
  // selected ID is "".
  mcmbParameterTag.setVisible(mcmbParameterTag.getItemCount() > 0);
  tagChanged();
  
  lstTags = null;
 }
 
 /* ABSTRACT METHODS */
 protected abstract List<AdresaTagComboBox.TagHolder> getTags(String strMethodName);
 protected abstract String getTextOther();

 protected abstract String getTextParameterName();
 protected abstract String getTextParameterValue();
 /* ABSTRACT METHOD IMPLEMENTATIONS */
 protected String getXMLImpl() {
  return AdresaWebService.formatParameterSetup(getCurrentTag(), mtfValue.getText());
 }
 /* GETTERS */
 private String getCurrentTag() {
  return mstrTag;
 }
 private String getMethodID() {
  return mstrMethodID;
 }
 /* SETTERS */
 public void setEnabled(boolean bIsEnabled) {
  super.setEnabled(bIsEnabled);
  mcmbParameterTag.setEnabled(bIsEnabled);
  mtfValue.setEnabled(bIsEnabled);
 }
 
 public void setMethodID(String strMethodID) {
  mstrMethodID = strMethodID;
  fillTags();
 }
 
 /**
  * Called on every edit of the free text field, so mstrTag always follows what is typed there.
  */
 private void setTagFromUserField() {
  mstrTag = mtfTag.getText();
 }
 
 protected void setXMLImpl(Element elRoot) {
  Map<String, String> hsParameterSetup = null;
  try {
   hsParameterSetup = AdresaWebService.parseParameterSetup((Element)LUtil.getXPathResult(
     elRoot, "./*[1]", null, XPathConstants.NODE));
  } 
  catch (Exception e) {
   e.printStackTrace();
  }
  // If the XML cannot be parsed, both the tag and the value become empty.
  mstrTag = hsParameterSetup == null ? "" : hsParameterSetup.get("tag");
  mcmbParameterTag.setSelectedTagID(getCurrentTag());
  mtfValue.setText(hsParameterSetup == null ? "" : hsParameterSetup.get("value"));
  tagChanged();
  hsParameterSetup = null;
 }
 /**
  * An empty selected ID, from no selection or from a holder whose ID is "", shows the free text
  * field filled with the current tag. Any other ID becomes the tag and hides the field.
  */
 private void tagChanged() {
  String strSelectedID = mcmbParameterTag.getSelectedTagID(); 
  mtfTag.setVisible(strSelectedID.length() < 1);
  
  if (strSelectedID.length() < 1) {
   mtfTag.setText(getCurrentTag());
   setTagFromUserField();
  }
  else {
   mstrTag = strSelectedID;
  }
  strSelectedID = null;
 }
 
 /* INSTANCE FIELDS */
 protected transient EventListenerList mlistenerList = new EventListenerList();
 private String mstrMethodID;
 private String mstrTag;
 private JLabel mlblParameter;
 private AdresaTagComboBox mcmbParameterTag;
 private JTextField mtfTag;
 private JLabel mlblValue;
 private LMacroTextField mtfValue;
}
