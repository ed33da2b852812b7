package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Tab bar holding a header strip and a content area. The tab list here and the header children
 * must stay in the same order.
 */
public class LTabbedBarPane extends LPanel {

	private static final long 	serialVersionUID 		= 1L;

	private TabListener			mlistenerTab;
	private MouseListener		mlistenerTabMouse;
	private PropertyChangeListener mlistenerTabEnabled;

	private LTabHeaderPane 		mpnlHeader;
	private LPanel 				mpnlContent;

	private List<ITab> 			mlstTab;

	private int 				miSelectedTab 			= -1;
	private int 				miLatestSelectedTab		= -1;


	public LTabbedBarPane() {

		setBorder(null);

		setTransferBackground(false);

		initUI();
	}

	// Misc methods -----------------------------------------------------------------

	public void addTabBarListener(TabBarListener listener) {
		getListenerList().add(TabBarListener.class, listener);
	}

	protected void clearContent() {
		getTabContentPane().removeAll();
	}

	protected ITab createTab(String strTitle, Icon icon, Object objTab, String strToolTip) {

		return new LTabDefault(this, strTitle, icon, objTab, strToolTip);

	}

	protected void fireTabSelectionChange() {

		Object[] rglistener = getListenerList().getListenerList();

		int iSelectedIndex = getSelectedTab();

		// Listener array entries come in class/instance pairs, so the loop steps by two.
		for (int i=0, iM=(rglistener == null ? 0 : rglistener.length - 1); i<iM; i+=2) {
			if (rglistener[i] == TabBarListener.class) {
				((TabBarListener)rglistener[i+1]).tabSelectionChange(this, iSelectedIndex);
			}
		}

		rglistener = null;

	}

	public int getLatestSelectedTabIndex() {
		return miLatestSelectedTab;
	}

	private TabListener getListenerTab() {
		if (mlistenerTab == null) {
			mlistenerTab = new TabListener() {
				public void tabSelectionChange(ITab tab, boolean fSelected) {
					updateTabSelection(tab, fSelected);
				}
			};
		}
		return mlistenerTab;
	}

	private PropertyChangeListener getListenerTabEnabled() {
		if (mlistenerTabEnabled == null) {
			mlistenerTabEnabled = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					ITab tab = (ITab)evt.getSource();
					tabEnabledChanged(tab);
				}
			};
		}
		return mlistenerTabEnabled;
	}

	private MouseListener getListenerTabSelection() {
		if (mlistenerTabMouse == null) {
			mlistenerTabMouse = new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					ITab tab = (ITab)evt.getSource();
					if (tab.isTabEnabled()) { 
						if (evt.isPopupTrigger()) tab.popupTriggered(evt); else	setSelectedTab(tab); 
					}
				}
			};
		}
		return mlistenerTabMouse;
	}

	public int getSelectedTab() {
		return miSelectedTab;
	}

	public ITab getTabAt(int iIndex) {
		return ((iIndex >= 0) && (iIndex < getTabCount())) ? getTabs().get(iIndex) : null;
	}

	protected LPanel getTabContentPane() {
		if (mpnlContent == null) {
			mpnlContent = new LPanel();
			mpnlContent.setLayout(new BorderLayout());
		}
		return mpnlContent;
	}

	/** Returns the number of all tabs within the tabbed pane. */
	public int getTabCount() {
		return getTabs().size();
	}

	protected ITabHeader getTabHeaderPane() {
		if (mpnlHeader == null) {
			mpnlHeader = new LTabHeaderPane();
		}
		return mpnlHeader;
	}

	public List<ITab> getTabs() {
		if (mlstTab == null) {
			mlstTab = new ArrayList<ITab>();
		}
		return mlstTab;
	}

	/** Builds the user interface. */
	protected void initUI() {
		setBackground(((Component)getTabHeaderPane()).getBackground());

		setLayout(new BorderLayout(0, 0));
		add(((Component)getTabHeaderPane()), BorderLayout.NORTH);
		add(getTabContentPane(), BorderLayout.CENTER);
	}

	/**
	 * Inserts a new tab into the tabbed pane.
	 * @param strTitle the title for the new tab
	 * @param icon the icon/image for the new tab
	 * @param objTab the tab content object (i.e. a JPanel) or an object containing the information for the actual tab content
	 * @param strToolTip the tool tip
	 * @param iIndex index where the tab is inserted inside the tabbed pane
	 */
	public void insertTab(String strTitle, Icon icon, Object objTab, String strToolTip, int iIndex) {
		ITab tab = createTab(strTitle, icon, objTab, strToolTip);

		((Component)tab).addMouseListener(getListenerTabSelection());
		((Component)tab).addPropertyChangeListener("enabled", getListenerTabEnabled());
		tab.addTabListener(getListenerTab());

		getTabHeaderPane().insertTabAt(tab, iIndex);

		// Must use the same index as the header insert so both orders stay matched.
		getTabs().add(iIndex, tab);

		justifyTabs(iIndex);
	}

	/**
	 * Justifies the tabs upon any change within the tabbed pane
	 * (insertion, removal; selection has no impact)
	 */
	public void justifyTabs(int iIndex) {
		// For every tab, set the correct tab index

		int iM = getTabCount();

		// Only tabs from iIndex onward change position, so earlier indices are left as they are.
		for (int i=iIndex; i<iM; i++) {

			getTabAt(i).setTabIndex(i);

		}

		new RepaintThread(this).start();
	}

	/**
	 * Removes the tab at a specific index.
	 * <p>
	 * If the removed tab was selected, the selection moves to the tab
	 * on its left, or to the first tab if there is none on its left.
	 * 
	 * @param iIndex index of the tab to remove
	 * @return the removed tab, or null if the index is out of range
	 */
	public ITab removeTabAt(int iIndex) {
		if ((iIndex >= 0) && (iIndex < getTabCount())) {
			// When the selected tab is removed, selection moves one to the left; removing index 0
			// keeps index 0, which is then the next tab. Removing a tab before the selection
			// shifts the stored index down by one, so it keeps pointing at the same tab.
			int iNewSelection = (getSelectedTab() == iIndex ? iIndex - 1 : (iIndex < getSelectedTab() ? getSelectedTab() - 1 : getSelectedTab()));
			if (iNewSelection < 0) iNewSelection = 0;
			if (getSelectedTab() == iIndex) setSelectedTabIndex(-1);
			else if (getSelectedTab() > iIndex) miSelectedTab = iNewSelection;

			ITab tab = getTabs().remove(iIndex);

			if (tab != null) {

				((Component)tab).removeMouseListener(getListenerTabSelection());
				((Component)tab).removePropertyChangeListener("enabled", getListenerTabEnabled());
				tab.removeTabListener(getListenerTab());

				getTabHeaderPane().removeTab(tab);
				justifyTabs(iIndex);

			}

			// Runs after removal. A removed selected tab was deselected above, so the new
			// selection is applied with a content refresh.
			// setSelectedTabIndex returns early when the number is unchanged, so no content
			// refresh happens in that case.
			setSelectedTabIndex(iNewSelection);

			return tab;
		}
		return null;
	}

	/**
	 * Removes a tab bar listener from the tabbed pane.
	 */
	public void removeTabBarListener(TabBarListener listener) {
		getListenerList().remove(TabBarListener.class, listener);
	}

	/**
	 * Sets the currently selected tab, i.e. what is visually displayed before users.
	 */
	public void setSelectedTab(ITab tab) {
		for (int i=0, iM=getTabCount(); i<iM; i++) {
			if (getTabAt(i).equals(tab)) {
				setSelectedTabIndex(i);
				break;
			}
		}
	}

	/**
	 * Sets the currently selected tab, i.e. what is visually displayed before users.
	 */
	public void setSelectedTabIndex(int iTabIndex) {
		if (getSelectedTab() == iTabIndex) return;

		// The tab listener is detached around setTabSelected, or updateTabSelection would fire and
		// re-enter this method.
		if (getSelectedTab() != -1)	{ 
			getTabAt(getSelectedTab()).removeTabListener(getListenerTab());
			getTabAt(getSelectedTab()).setTabSelected(false);
			getTabAt(getSelectedTab()).addTabListener(getListenerTab());
		}

		clearContent();

		// Indices out of range become -1, meaning no selection.
		miSelectedTab = iTabIndex >= 0 && iTabIndex < getTabCount() ? iTabIndex : -1;

		fireTabSelectionChange();

		if (getSelectedTab() != -1)	{	
			miLatestSelectedTab = getSelectedTab();

			getTabAt(getSelectedTab()).removeTabListener(getListenerTab());
			getTabAt(getSelectedTab()).setTabSelected(true);
			getTabAt(getSelectedTab()).addTabListener(getListenerTab());

			updateContent();
		} else {
			new RepaintThread(this).start();
		}
	}

	/**
	 * Sets the tab at the specified tab index enabled or disabled as needed.
	 */
	public void setTabEnabled(int iTabIndex, boolean fEnabled) {
		if ((iTabIndex >= 0) && (iTabIndex < getTabCount())) {
			getTabs().get(iTabIndex).setTabEnabled(fEnabled);
		}
	}

	protected void tabEnabledChanged(ITab tab) {

		if ((!tab.isTabEnabled()) && (tab.isTabSelected())) {
			// Disabling the selected tab drops the selection. Re-enabling the most recently
			// selected tab restores it.
			setSelectedTabIndex(-1);
		} else if ((tab.isTabEnabled()) && (getLatestSelectedTabIndex() == tab.getTabIndex())) {
			setSelectedTabIndex(tab.getTabIndex());
		}

		new RepaintThread(this).start();

	}

	protected void updateContent() {
		ITab tab = getTabAt(getSelectedTab());
		Object objContent = (tab == null ? null : tab.getTabContent());

		getTabContentPane().removeAll();

		if (null != objContent) {
			try {

				getTabContentPane().add((Component)objContent, BorderLayout.CENTER);

				// Content that is not a Component or JComponent throws here, and the exception is
				// ignored, leaving the pane empty.
				new RepaintThread((JComponent)objContent).start();

			} catch (Exception ex) {
			}
		}

		new RepaintThread(getTabContentPane()).start();
	}

	protected void updateTabSelection(ITab tab, boolean fSelected) {

		if (fSelected) {

			/*
			 * This is the easy case. Set the selected one to the
			 * tab that was just selected.
			 */

			setSelectedTabIndex(tab.getTabIndex());

		} else {

			/*
			 * Deselected.
			 * 
			 * Look from here to the left. If an enabled tab is found,
			 * that's the new selected tab.
			 * 
			 * If nothing was found, look right until an enabled tab is found.
			 * 
			 * If nothing was found, set no tab to be selected.
			 * 
			 */

			int iTabIndex = tab.getTabIndex()-1;

			while ((iTabIndex >= 0) && (!getTabAt(iTabIndex).isTabEnabled())) iTabIndex--;

			// No enabled tab on the left, so the search wraps around from the last tab down to
			// just past this one.
			if (iTabIndex < 0) {

				iTabIndex = getTabCount()-1;

				while ((iTabIndex > tab.getTabIndex()) && (!getTabAt(iTabIndex).isTabEnabled())) iTabIndex--;

			}

			// Reached only when nothing enabled was found, so the result is no selection.
			if (iTabIndex == tab.getTabIndex()) iTabIndex = -1;

			setSelectedTabIndex(iTabIndex);

		}

	}

}
