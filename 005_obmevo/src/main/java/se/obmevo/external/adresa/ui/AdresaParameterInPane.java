/*
 * Keeps all of its AAdresaInParameterRestriction rows on one method ID. insertRow hands the stored
 * ID to each new row, and setMethodID updates the stored ID and passes it to every existing row,
 * so each row reloads its tags for that method.
 */
package se.obmevo.external.adresa.ui;

import se.obmevo.ui.LDynamicPane;

public class AdresaParameterInPane extends LDynamicPane {

 /* CONSTRUCTOR */
 public AdresaParameterInPane(Class<? extends AAdresaInParameterRestriction> clsDomRow) {
  super(clsDomRow);
 }
 
 /* STATIC FIELDS */
 private static final long serialVersionUID = 1L;
 
 /* GETTERS */
 public String getMethodID() {
  return mstrMethodID;
 }
 /**
  * The cast assumes that every row component is an AAdresaInParameterRestriction; a newly inserted
  * row takes the current method ID.
  */
 public DynamicRow insertRow(int iIndex) {
  DynamicRow row = super.insertRow(iIndex);

  ((AAdresaInParameterRestriction)row.getRowComponent()).setMethodID(getMethodID());

  return row;
 }
 
 /* SETTERS */
 public void setMethodID(String strMethodID) {
  mstrMethodID = strMethodID;
  int iM = getRowCount();
  
  for (int i = 0; i < iM; i++) {
   ((AAdresaInParameterRestriction)getRow(i).getRowComponent()).setMethodID(strMethodID);
  }
 }
 /* FIELDS */
 private String mstrMethodID;
}
