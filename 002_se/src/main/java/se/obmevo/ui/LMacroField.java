package se.obmevo.ui;

import javax.swing.JMenuItem;

/**
 * Marks that a component has a macro list
 */
public interface LMacroField {
	
    /**
     * Adds a menu item to the macro field's popup
     * 
     * @param item
     */
    void addPopupItem(JMenuItem item);
    
    /**
     * Adds a menu separator to the macro field's popup
     */
    void addPopupSeparator();
    
    /**
     * Create the macro popup menu contents
     * 
     * @param rgstrName The names in the menu
     * @param rgstrMacro Thea tags corresponding to the names (can be null)
     */
	void setMacroList(String[] rgstrName, String[][] rgstrMacro);
	
}
