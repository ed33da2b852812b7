/*
 * A dynamic pane of AAdresaInParameterRestriction rows that keeps every row on the same method ID.
 * Inserted rows receive the stored ID, and setMethodID stores a new ID and passes it to each
 * existing row, which then refills its tag list.
 */
package se.obmevo.external.adresa.ui;

import se.obmevo.ui.LDynamicPane;

public class AdResaSearchParameterPane extends LDynamicPane {

 /* CONSTRUCTOR */
 public AdResaSearchParameterPane(Class<? extends AAdresaInParameterRestriction> clsDomRow) {
  super(clsDomRow);
 }
 
 /* STATIC FIELDS */
 private static final long serialVersionUID = 1L;
 
 public String getMethodID() {
  return mstrMethodID;
 }
 /**
  * The new row gets the stored ID, which is null if setMethodID has not been called yet.
  */
 public DynamicRow insertRow(int iIndex) {
  DynamicRow row = super.insertRow(iIndex);

  ((AAdresaInParameterRestriction)row.getRowComponent()).setMethodID(getMethodID());

  return row;
 }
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
