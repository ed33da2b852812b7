/*
 * A combo box filled at construction with MethodHolder entries from the subclass's getMethods.
 * Each entry displays its holder's name and exposes the wrapped AdResaMethod, and
 * setSelectedMethodID selects an entry by method name.
 */
package se.obmevo.external.adresa.ui;

import java.util.List;

import javax.swing.JComboBox;

import se.obmevo.external.adresa.AdResaMethod;

public abstract class AAdresaMethodComboBox
 extends JComboBox<AAdresaMethodComboBox.MethodHolder> 
 {
 
 /* STATIC FIELDS */
 private static final long serialVersionUID = 1L;
 
 /* CONSTRUCTOR */
 public AAdresaMethodComboBox() {
  List<MethodHolder> lstMethod = getMethods(); 
  int iM = lstMethod.size();
  
  for (int i = 0; i < iM; i++) {
   addItem(lstMethod.get(i));
  }
  
  lstMethod = null;
 }
 /* GETTERS */
 public MethodHolder getMethodAt(int iIndex) {
  return getItemAt(iIndex);
 }
 protected abstract List<MethodHolder> getMethods();
 /**
  * Requires a selection, because the selected item is cast and dereferenced without a null check.
  */
 public AdResaMethod getSelectedMethod() {
  return ((MethodHolder)getSelectedItem()).getMethod();
 }
 /* SETTERS */
 public void setSelectedMethodID(String strID) {
  // Selects the first item whose method name equals strID; if nothing matches, the current
  // selection is left unchanged.
  int iM = getItemCount();
  
  for (int i = 0; i < iM; i++) {
   if (getMethodAt(i).getMethod().getMethodName().equals(strID)) {
    setSelectedIndex(i);
    break;
   }
  }
 }
 /* INTERNAL CLASSES */
 public static class MethodHolder {
  /* CONSTRUCTOR */
  public MethodHolder(AdResaMethod method, String strName) {
   mMethod = method;
   mstrName = strName;
  }
  /* GETTERS */
  public AdResaMethod getMethod() {
   return mMethod;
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
  private AdResaMethod mMethod;
  private String mstrName;
 }
}
