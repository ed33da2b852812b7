package se.obmevo.ui;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * <p/>Implement this interface to be able to add into 'ITabHeader'
 */

public interface ITab
{
	/**
	 * Unit managed by ITabHeader, which carries title, icon, index, content and state.
	 */
	public void		addTabListener(TabListener listener);

	/**
	 * Returns content.
	 */
	public Object	getTabContent();
	public Icon		getTabIcon();
	public int		getTabIndex();
	public String	getTabTitle();
	public boolean	isTabEnabled();

	/**
	 * Returns true if tab should be hidden, despite having content.
	 */
	public boolean	isTabHidden();

	public boolean	isTabSelected();

	/**
	 * Called when mouse goes over tab.
	 */
	public void		mouseOver(boolean fOver);

	/**
	 * Called when popup is triggered.
	 */
	public void		popupTriggered(MouseEvent evt);

	public void		removeTabListener(TabListener listener);

	/**
	 * Stores 'objContent' to be retrieved by 'getTabContent'.
	 */
	public void		setTabContent(Object objContent);

	/**
	 * Enables/disables this tab.
	 */
	public void		setTabEnabled(boolean fEnabled);

	/**
	 * Will hide tab, despite having content (putting 'fHidden' false will show tab again).
	 */
	public void		setTabHidden(boolean fHidden);

	public void		setTabIcon(Icon icon);
	public void		setTabIndex(int iIndex);

	/**
	 * Will also fire tab listener.
	 */
	public void		setTabSelected(boolean fSelected);
	/**
	 * Only setTabSelected fires the tab listener, as its comment states.
	 */
	public void		setTabTitle(String strTitle);
}
