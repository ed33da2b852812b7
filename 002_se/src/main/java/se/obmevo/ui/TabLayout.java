/*
 * Lays out a tab strip as one row of equal-width tabs. Tabs come from an ITabHeader or from the
 * container's own children, and any that are invisible or report isTabHidden are skipped.
 * layoutContainer measures the widest minimum and preferred widths, picks one shared width, then
 * places the tabs left to right. Tabs that do not fit get zero width and are handed to
 * ITabHeader.setAdditionalTabs. The header's additional tab component is then placed after the
 * last shown tab.
 */
package se.obmevo.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

public class TabLayout implements LayoutManager
{

	public TabLayout()
	{
	}

	public void addLayoutComponent(String str, Component component)
	{
	}

	public void layoutContainer(Container cmpParent)
	{
		synchronized(cmpParent.getTreeLock())
		{
			Insets					insets = cmpParent.getInsets();
			Component				cmpTmp = null;
			Dimension				dimTmp = null;
			int						maxwidth = cmpParent.getWidth() - (insets.left + insets.right);
			int						iTabCount = cmpParent instanceof ITabHeader ? ((ITabHeader) cmpParent).getTabCount() : cmpParent.getComponentCount();
			int						x = 0;
			int						y = insets.top;
			int						iH = cmpParent.getHeight() - insets.top - insets.bottom;
			int						iTabMinWPerTab = 0;
			int						iTabPrefWPerTab = 0;
			int						iTabVisibleCount = 0;
			int						iW = 0;
			// True when there is no header or no tab is selected, so no slot needs to be kept for
			// the selected tab.
			boolean					fSelectedTabIsShown = cmpParent instanceof ITabHeader ? ((ITabHeader) cmpParent).getSelectedTab() == -1 : true; 
			List<Component>			lstAdditional = new ArrayList<Component>();

			for(int i = 0;i < iTabCount;i++)
			{
				cmpTmp = (Component) (cmpParent instanceof ITabHeader ? ((ITabHeader) cmpParent).getTabAt(i) : cmpParent.getComponent(i));
				if(cmpTmp.isVisible() && (!(cmpTmp instanceof ITab) || !(((ITab) cmpTmp).isTabHidden())))
				{
					iTabVisibleCount++;
					dimTmp = cmpTmp.getMinimumSize();
					iTabMinWPerTab = Math.max(iTabMinWPerTab, dimTmp.width);
					dimTmp = cmpTmp.getPreferredSize();
					iTabPrefWPerTab = Math.max(iTabPrefWPerTab, dimTmp.width);
				}
			}

			// For example, with 500 px and 4 tabs: if the widest preferred width is 100, 400 fits
			// and each tab gets max(100, 125) = 125. If the preferred width is 150 but the minimum
			// is 80, the minimum fits and the tabs again stretch to 125.
			if(iTabVisibleCount * iTabPrefWPerTab <= maxwidth) iW = Math.max(iTabPrefWPerTab, maxwidth / Math.max(1, iTabVisibleCount));
			else if(iTabVisibleCount * iTabMinWPerTab <= maxwidth) iW = Math.max(iTabMinWPerTab, maxwidth / Math.max(1, iTabVisibleCount));
			else
			{
				if(cmpParent instanceof ITabHeader)
				{
					cmpTmp = ((ITabHeader) cmpParent).getAdditionalTabComponent();
					// The additional component's width is taken off only when tabs must be
					// dropped.
					maxwidth -= cmpTmp.getPreferredSize().width; 
				}
				while(--iTabVisibleCount > 1 && iTabVisibleCount * iTabMinWPerTab > maxwidth);
				iW = Math.max(iTabMinWPerTab, maxwidth / Math.max(1, iTabVisibleCount));
			}

			int					iTabW;
			int					iTabIndex = 0;
			for(int i = 0;i < iTabCount;i++)
			{
				cmpTmp = (Component) (cmpParent instanceof ITabHeader ? ((ITabHeader) cmpParent).getTabAt(i) : cmpParent.getComponent(i));
				if(cmpTmp.isVisible() && (!(cmpTmp instanceof ITab) || !(((ITab) cmpTmp).isTabHidden())))
				{
					fSelectedTabIsShown = fSelectedTabIsShown || ((ITab) cmpTmp).isTabSelected();
					// The last slot stays empty until the selected tab is reached, and iTabIndex
					// advances only for placed tabs. For example, with 3 slots and tab 4 of 5
					// selected: tabs 0 and 1 show, tabs 2 and 3 get width 0, and tab 4 takes the
					// third slot.
					iTabW = iTabIndex == (iTabVisibleCount-1) && !fSelectedTabIsShown ? 0 : iTabIndex < iTabVisibleCount ? iW : 0;
					cmpTmp.setSize(iTabW, iH);
					if(iTabW == 0) lstAdditional.add(cmpTmp);
					else
					{
						cmpTmp.setLocation(x, y);
						iTabIndex++;
					}
					x += iTabW;
				}
			}

			if(cmpParent instanceof ITabHeader)
			{
				cmpTmp = ((ITabHeader) cmpParent).getAdditionalTabComponent();
				// The additional component gets its preferred width only when some tab overflowed;
				// otherwise it collapses to zero width.
				if(lstAdditional.size() > 0)
				{
					cmpTmp.setLocation(x, y);
					cmpTmp.setSize(cmpTmp.getPreferredSize().width, iH);
				}
				else
				{
					cmpTmp.setSize(0, iH);
				}
				((ITabHeader) cmpParent).setAdditionalTabs(lstAdditional);
			}

			insets = null;
			cmpTmp = null;
			dimTmp = null;
		}
	}

	public Dimension minimumLayoutSize(Container cmpParent)
	{
		synchronized(cmpParent.getTreeLock())
		{
			Dimension 				dimResult = new Dimension(0, 0);
			Component				cmpTmp = null;

			// For a header, the minimum comes only from the additional component.
			if(cmpParent instanceof ITabHeader)
			{
				cmpTmp = ((ITabHeader) cmpParent).getAdditionalTabComponent();
				dimResult = cmpTmp.getMinimumSize();

				return dimResult;
			}

			Dimension				dimTmp = null;
			int						iTabCount = cmpParent instanceof ITabHeader ? ((ITabHeader) cmpParent).getTabCount() : cmpParent.getComponentCount();

			// For other containers, the minimum puts every visible tab's minimum width side by
			// side and uses the tallest minimum height.
			for(int i = 0;i < iTabCount;i++)
			{
				cmpTmp = (Component) (cmpParent instanceof ITabHeader ? ((ITabHeader) cmpParent).getTabAt(i) : cmpParent.getComponent(i));
				if(cmpTmp.isVisible() && (!(cmpTmp instanceof ITab) || !(((ITab) cmpTmp).isTabHidden())))
				{
					dimTmp = cmpTmp.getMinimumSize();
					dimResult.height = Math.max(dimResult.height, dimTmp.height);
					dimResult.width += dimTmp.width;
				}
			}
			Insets insets = cmpParent.getInsets();
			dimResult.width += insets.left + insets.right;
			dimResult.height += insets.top + insets.bottom;

			cmpTmp = null;
			dimTmp = null;
			insets = null;

			return dimResult;
		}
	}

	public Dimension preferredLayoutSize(Container cmpParent)
	{
		synchronized(cmpParent.getTreeLock())
		{
			Dimension 				dimResult = new Dimension(0, 0);
			Component				cmpTmp = null;
			Dimension				dimTmp = null;
			int						iTabCount = cmpParent instanceof ITabHeader ? ((ITabHeader) cmpParent).getTabCount() : cmpParent.getComponentCount();
			int						iTabVisibleCount = 0;

			for(int i = 0;i < iTabCount;i++)
			{
				cmpTmp = (Component) (cmpParent instanceof ITabHeader ? ((ITabHeader) cmpParent).getTabAt(i) : cmpParent.getComponent(i));
				if(cmpTmp.isVisible() && (!(cmpTmp instanceof ITab) || !(((ITab) cmpTmp).isTabHidden())))
				{
					iTabVisibleCount++;
					dimTmp = cmpTmp.getPreferredSize();
					dimResult.height = Math.max(dimResult.height, dimTmp.height);
					dimResult.width = Math.max(dimResult.width, dimTmp.width);
				}
			}
			Insets insets = cmpParent.getInsets();
			// Width is the widest preferred width times the visible count, but at least the
			// current width divided by that count.
			dimResult.width = dimResult.width * iTabVisibleCount + insets.left + insets.right;
			dimResult.width = Math.max(dimResult.width, cmpParent.getWidth() / Math.max(1, iTabVisibleCount));
			dimResult.height += insets.top + insets.bottom;

			cmpTmp = null;
			dimTmp = null;
			insets = null;

			return dimResult;
		}
	}

	public void removeLayoutComponent(Component component)
	{
	}

}
