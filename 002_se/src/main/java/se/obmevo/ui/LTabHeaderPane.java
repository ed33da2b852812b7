/*
 * Builds the header strip of a tabbed pane, which holds tab components in order followed by an
 * ellipsis label whose popup lists extra tabs. Count, lookup and selected-index queries rescan the
 * children that implement ITab, so child order is tab order. While the pane is displayable, an
 * application-wide mouse listener tells each tab whether the pointer is over it, so hover clears
 * even when the pointer leaves through another component.
 */
package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LTabHeaderPane extends LPanel implements ITabHeader {

	private static final long 	serialVersionUID = 1L;

	private AWTEventListener	mlistenerMouseAWT;

	public LTabHeaderPane() {

		setTransferBackground(false);

		setBackground(UIManager.getColor("LTabbedPane.tabBackground"));

		setLayout(new TabLayout());

		add(getAdditionalTabComponent());
	}

	@Override
	public void addNotify() {
		super.addNotify();

		// Removed in removeNotify through the same cached instance; the motion mask is what brings
		// MOUSE_MOVED events.
		Toolkit.getDefaultToolkit().addAWTEventListener(getListenerMouseAWT(), AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	@Override
	public void removeNotify() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(getListenerMouseAWT());

		super.removeNotify();
	}

	public void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
	}

	@Override
	public JComponent getAdditionalTabComponent() {
		return getLabelAdditional();
	}

	private AWTEventListener getListenerMouseAWT() {
		if (mlistenerMouseAWT == null) {
			mlistenerMouseAWT = new AWTEventListener() {
				@Override
				public void eventDispatched(AWTEvent evt) {

					if (evt.getID() == MouseEvent.MOUSE_MOVED) {

						for (ITab tab : getTabs())  {

							// The event point is converted into each tab's own coordinates, so a
							// tab gets true only while the pointer lies inside its bounds.
							boolean fOver = ((Component)tab).contains(
								SwingUtilities.convertPoint(
								  ((MouseEvent)evt).getComponent(),
								  ((MouseEvent)evt).getPoint(),
								  (Component)tab
								)
							);
							tab.mouseOver(fOver);
						}

					}

				}
			};
		}
		return mlistenerMouseAWT;
	}

	protected int getCurrentShownTabIndex() {
		return miCurrentShownTabIndex;
	}

	protected JLabel getLabelAdditional() {
		if (mlblAdditional == null) {
			mlblAdditional = new JLabel(LGUtil.getIcon("App.icon.ellipsis"));
			mlblAdditional.setHorizontalAlignment(JLabel.CENTER);
			mlblAdditional.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					getPopupAdditionalTabs().show(getLabelAdditional(), evt.getX(), evt.getY());
				}
			});
		}
		return mlblAdditional;
	}

	public LPopupMenu getPopupAdditionalTabs() {
		if (mpopAdditionalTabs == null) {
			mpopAdditionalTabs = new LPopupMenu(false);
			mpopAdditionalTabs.setInvoker(getAdditionalTabComponent());
		}
		return mpopAdditionalTabs;
	}

	/**
	 * Counts positions among ITab children only, so the result matches getTabAt; returns -1 when
	 * no tab is selected or there are none.
	 */
	public int getSelectedTab() {
		int iIndex = -1;

		for (ITab tab : getTabs()) {
			iIndex++;
			if (tab.isTabSelected()) return iIndex;
		}

		return -1;
	}

	public ITab getTabAt(int iIndex) {
		return ((iIndex >= 0) && (iIndex < getTabs().size())) ? getTabs().get(iIndex) : null;
	}

	public int getTabCount() {
		return getTabs().size();
	}

	/**
	 * Builds a fresh list on each call, in child order; the ellipsis label is a JLabel and is left
	 * out.
	 */
	public List<ITab> getTabs() {
		List<ITab> lstTab = new ArrayList<ITab>();

		for (int i=0, iM=getComponentCount(); i<iM; i++) {

			if (getComponent(i) instanceof ITab) {

				lstTab.add((ITab)getComponent(i));

			}

		}

		return lstTab;
	}

	public int getVisibleTabCount() {
		int iCount = 0;

		for (ITab tab : getTabs()) {
			if (tab.isTabHidden()) continue;
			iCount++;
		}

		return iCount;
	}

	public void insertTabAt(ITab tab, int iIndex) {
		// Taking the label out first keeps it last, so child position iIndex is tab index iIndex;
		// an index above the tab count makes Container.add throw IllegalArgumentException.
		remove(getAdditionalTabComponent());
		add((Component)tab, iIndex);
		add(getAdditionalTabComponent());
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		super.paintComponent(g);

		// Frame top/bottom line

		g2.setPaint(UIManager.getColor("LTabbedPane.tabFrameColor"));
		g2.drawLine(0, 0, getWidth(), 0);
		// Drawn at getHeight()-1, the last visible row.
		g2.drawLine(0, getHeight()-1, getWidth(), getHeight()-1);
	}

	/**
	 * Empty, so removeAll keeps every tab and the ellipsis label; single tabs leave through
	 * removeTab.
	 */
	public void removeAll() {

		// Do nothing.

	}

	public void removeTab(ITab tab) {
		super.remove((Component)tab);
	}

	public void setAdditionalTabs(List<Component> lstAdditional) {

		getPopupAdditionalTabs().removeAll();

		for (Component cmp : lstAdditional) {

			// Each component must implement ITab or this cast throws ClassCastException; an empty
			// list leaves the popup empty.
			getPopupAdditionalTabs().add(new TabMenuItem((ITab)cmp));

		}

	}

	public class TabMenuItem extends JMenuItem {

		private static final long 	serialVersionUID = 1L;

		private ITab				mtab;

		public TabMenuItem(ITab tab) {
			super(tab.getTabTitle());

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The tab is read through getTab() at click time, when mtab has already been
					// set below.
					getTab().setTabSelected(true);
				}
			});

			mtab = tab;
		}

		public ITab getTab() {
			return mtab;
		}

	}

	private int 			miCurrentShownTabIndex 	= -1;
	private JLabel			mlblAdditional;
	private LPopupMenu		mpopAdditionalTabs;

}
