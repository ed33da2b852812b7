/*
 * A combo box of TagHolder entries, each pairing an ID with a display name. The getters return ""
 * when nothing is selected, and setSelectedTagID selects an entry by ID.
 */
package se.obmevo.external.adresa.ui;

import javax.swing.JComboBox;

public class AdresaTagComboBox 
 extends JComboBox<AdresaTagComboBox.TagHolder>
  {
 /* STATIC FIELDS */
 private static final long serialVersionUID = 1L;
 
 /* GETTERS */
 public TagHolder getSelectedTag() {
  // The instanceof test returns null for any item that is not a TagHolder, as well as for no
  // selection.
  return getSelectedItem() != null && getSelectedItem() instanceof TagHolder ? (TagHolder)getSelectedItem(
    ) : null;
 }
 public String getSelectedTagID() {
  return getSelectedTag() == null ? "" : getSelectedTag().getID();
 }
 public String getSelectedTagName() {
  return getSelectedTag() == null ? "" : getSelectedTag().getName();
 } 
 public TagHolder getTagAt(int iIndex) {
  return getItemAt(iIndex) != null && getItemAt(iIndex
   ) instanceof TagHolder ? getItemAt(iIndex) : null; 
 }
 /* SETTERS */
 public void setSelectedTagID(String strID) {
  // The selection is cleared first, so an unmatched ID leaves nothing selected and
  // getSelectedTagID returns "". AAdresaInParameterRestriction treats that as a request for
  // free-text tag input.
  setSelectedIndex(-1);
  int iM = getItemCount();
  
  for (int i = 0; i < iM; i++) {
   if (getTagAt(i) != null && getTagAt(i).getID().equals(strID)) {
    setSelectedIndex(i);
    break;
   }
  }
 }
 
 /* INTERNAL CLASSES */
 public static class TagHolder {
  /* CONSTRUCTOR */
  public TagHolder(String strID, String strName) {
   mstrID = strID;
   mstrName = strName;
  }
  /* GETTERS */
  public String getID() {
   return mstrID;
  } 
  public String getName() {
   return mstrName;
  }
  /**
   * Provides the text the combo box displays for this entry.
   */
  public String toString() {
   return mstrName;
  }
  /* INSTANCE FIELDS */
  private String mstrID;
  private String mstrName;
 }
}
