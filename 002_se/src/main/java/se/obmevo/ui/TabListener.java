/*
 * Callback told when a tab becomes selected or deselected.
 */
package se.obmevo.ui;

import java.util.EventListener;

public interface TabListener extends EventListener
{

	public void tabSelectionChange(ITab tab, boolean fSelected);
}
