/*
 * Contract for a tab header that holds ITab entries by index, reports the selected tab, and
 * carries additional tab components.
 */
package se.obmevo.ui;

import java.awt.Component;
import java.util.List;

public interface ITabHeader
{
	/**
	 * Returns the additional tab component.
	 */
	public Component	getAdditionalTabComponent();
	public int			getSelectedTab();
	public int			getTabCount();
	public ITab			getTabAt(int iIndex);
	public void			insertTabAt(ITab tab, int iIndex);
	public void			setAdditionalTabs(List <Component> lstComponents);
	public void			removeTab(ITab tab);
}
