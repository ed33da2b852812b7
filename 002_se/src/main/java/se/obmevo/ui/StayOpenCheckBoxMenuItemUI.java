/*
 * Replaces BasicMenuItemUI click handling: the item is clicked with zero press time and the
 * MenuSelectionManager is left untouched, so the open menu path is not cleared.
 */
package se.obmevo.ui;

import javax.swing.JComponent;
import javax.swing.MenuSelectionManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class StayOpenCheckBoxMenuItemUI extends BasicMenuItemUI {

    public StayOpenCheckBoxMenuItemUI() {
        super();
    }

    public static ComponentUI createUI(final JComponent c) {
        return new StayOpenCheckBoxMenuItemUI();
    }

    protected void doClick(MenuSelectionManager msm) {
        menuItem.doClick(0);
    }
}
