package se.obmevo.ui;

import java.util.EventListener;

/**
 * The interface for the receiver of the tab bar events
 */
public interface TabBarListener extends EventListener {

	/**
	 * When the selection changes the new tab is reported
	 * 
	 * @param lbr
	 *            lbr
	 * @param iIndex
	 *            iIndex
	 */
	public void tabSelectionChange(LTabbedBarPane lbr, int iIndex);
}
