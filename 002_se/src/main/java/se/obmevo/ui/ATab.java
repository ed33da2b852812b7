/*
 * Abstract tab for an LTabbedBarPane that keeps its title and icon on one lazily built JLabel and
 * holds content, index, selection, enabled, hidden and hover state. Each setter updates its state
 * and then either calls repaint or starts a new RepaintThread with this tab. paintComponent picks
 * one background paint from that state and hands it to the left, right and center hooks in that
 * order. Colours are read lazily from UIManager keys and cached, unless a public setter has
 * replaced them. Selection changes are passed to the TabListeners kept in the inherited listener
 * list.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import se.obmevo.core.LUtil;

public abstract class ATab extends LPanel implements ITab {
    private static final long serialVersionUID = 1L;
    /**
     * Hidden flag, kept apart from Swing visibility; updateVisibility shows the tab only when it
     * is both visible and not hidden.
     */
    private boolean mfHidden = false;

    /**
     * Last value given to setVisible, kept so that unhiding the tab restores what the caller asked
     * for.
     */
    private boolean mfVisible = true;

    /**
     * Hover state; it picks the hover background only while the tab is enabled and not selected.
     */
    private boolean mfMouseOver;

    /**
     * Hook called only when the hover state actually changes, with the new value; the default does
     * nothing.
     */
    protected void mouseOverChanged(boolean fMouseOver) {}

    @Override
    public void updateUI() {
        super.updateUI();
    }

    /**
     * The three paint hooks are called from paintComponent in left, right, center order, each with
     * the background paint already set on g2.
     */
    protected abstract void paintComponentLeft(Graphics2D g2);

    protected abstract void paintComponentRight(Graphics2D g2);

    protected abstract void paintComponentCenter(Graphics2D g2);

    /**
     * Runs inside the ATab constructor, before the title, icon and other state are applied, so a
     * subclass's own field initializers have not run yet.
     */
    protected abstract void initUI();

    private LTabbedBarPane mtbpParent;

    private JLabel mlblTitle;

    private Object mobjTab;

    /**
     * Each colour field is null until its getter first reads it from UIManager or a setter assigns
     * it.
     */
    private Color mclrFrame;

    private Color mclrDisabledBG;

    private Color mclrNonSelectedBG;

    private Color mclrNonSelectedFG;

    private Color mclrHoverBG;

    private Color mclrSelectedFG;

    private Color mclrSelectedBGBottom;

    private Color mclrSelectedBGTop;

    private boolean mfSelected;

    /**
     * Creates a new tab.
     *
     * @param tbpParent The tabbed bar pane that owns this tab.
     */
    public ATab(LTabbedBarPane tbpParent, String strTitle, Icon icon, Object objTab,
            String strToolTip) {
        mtbpParent = tbpParent;
        setTransferBackground(false);
        setOpaque(false);
        initUI();
        setTabTitle(strTitle);
        setTabIcon(icon);
        // mfSelected starts false, so this call only sets the label's non-selected foreground and
        // returns early, without notifying listeners.
        setTabSelected(false);
        setTabContent(objTab);
        setToolTipText(strToolTip);
        setTabEnabled(true);
        // mfMouseOver starts false, so this returns at once and neither calls the hook nor starts
        // a thread.
        mouseOver(false);
    }

    /**
     * @see se.obmevo.ui.ITab#addTabListener(se.obmevo.ui.TabListener)
     */
    @Override
    public void addTabListener(TabListener listener) {
        this.getListenerList().add(TabListener.class, listener);
    }

    /**
     * Fires selection change.
     */
    protected void fireSelectionChange() {
        // EventListenerList stores pairs of class and listener, so the loop steps by two, and the
        // bound of length minus one keeps index i+1 in range; a null array gives no iterations.
        Object[] rglistener = this.getListenerList().getListenerList();
        // Read once so every listener gets the same value.
        boolean fSelected = isTabSelected();

        for (int i = 0; i < (rglistener == null ? 0 : rglistener.length - 1); i += 2) {
            if (rglistener[i] == TabListener.class) {
                ((TabListener) rglistener[i + 1]).tabSelectionChange(this, fSelected);
            }
        }
        rglistener = null;
    }

    protected Color getColorDisabledBackground() {
        // If UIManager has no Color under the key, it returns null and the lookup is repeated on
        // the next call.
        if (mclrDisabledBG == null) {
            mclrDisabledBG = UIManager.getColor("LTabbedPane.tabDisabledBackground");
        }
        return mclrDisabledBG;
    }

    protected Color getColorFrame() {
        if (mclrFrame == null) {
            mclrFrame = UIManager.getColor("LTabbedPane.tabFrameColor");
        }
        return mclrFrame;
    }

    protected Color getColorHoverBackground() {
        if (mclrHoverBG == null) {
            mclrHoverBG = UIManager.getColor("LTabbedPane.tabHoverBackground");
        }
        return mclrHoverBG;
    }

    protected Color getColorNonSelectedBackground() {
        if (mclrNonSelectedBG == null) {
            mclrNonSelectedBG = UIManager.getColor("LTabbedPane.tabBackground");
        }
        return mclrNonSelectedBG;
    }

    protected Color getColorNonSelectedForeground() {
        if (mclrNonSelectedFG == null) {
            mclrNonSelectedFG = UIManager.getColor("LTabbedPane.tabForeground");
        }
        return mclrNonSelectedFG;
    }

    protected Color getColorSelectedBackgroundBottom() {
        if (mclrSelectedBGBottom == null) {
            mclrSelectedBGBottom = UIManager.getColor("LTabbedPane.tabSelectedBottomBackground");
        }
        return mclrSelectedBGBottom;
    }

    protected Color getColorSelectedBackgroundTop() {
        if (mclrSelectedBGTop == null) {
            mclrSelectedBGTop = UIManager.getColor("LTabbedPane.tabSelectedTopBackground");
        }
        return mclrSelectedBGTop;
    }

    protected Color getColorSelectedForeground() {
        if (mclrSelectedFG == null) {
            mclrSelectedFG = UIManager.getColor("LTabbedPane.tabSelectedForeground");
        }
        return mclrSelectedFG;
    }

    /**
     * Method that returns mlblTitle.
     *
     * @return (JLabel) mlblTitle.
     */
    protected JLabel getLabelTitle() {
        // Created on first use; the title text, the icon and the label's enabled state all live on
        // this one label.
        if (mlblTitle == null) {
            mlblTitle = new JLabel();
            mlblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return mlblTitle;
    }

    /**
     * Method that returns mtbpParent.
     *
     * @return (LTabbedBarPane) mtbpParent.
     */
    protected LTabbedBarPane getTabPane() {
        return this.mtbpParent;
    }

    /**
     * @see se.obmevo.ui.ITab#getTabContent().
     */
    @Override
    public Object getTabContent() {
        return this.mobjTab;
    }

    /**
     * @see se.obmevo.ui.ITab#getTabIcon().
     */
    @Override
    public Icon getTabIcon() {
        return getLabelTitle().getIcon();
    }

    /**
     * @see se.obmevo.ui.ITab#getTabIndex().
     */
    @Override
    public int getTabIndex() {
        return this.miIndex;
    }

    /**
     * @see se.obmevo.ui.ITab#getTabTitle().
     */
    @Override
    public String getTabTitle() {
        return getLabelTitle().getText();
    }

    /**
     * Method that returns mfMouseOver.
     *
     * @return (boolean) mfMouseOver.
     */
    public boolean isMouseOver() {
        return this.mfMouseOver;
    }

    /**
     * @see se.obmevo.ui.ITab#isTabEnabled()
     */
    @Override
    public boolean isTabEnabled() {
        // The enabled state is Component's own flag, which setTabEnabled keeps in step with the
        // label and the cursor.
        return super.isEnabled();
    }

    @Override
    public boolean isTabHidden() {
        return this.mfHidden;
    }

    /**
     * @see se.obmevo.ui.ITab#isTabSelected().
     */
    @Override
    public boolean isTabSelected() {
        return this.mfSelected;
    }

    /**
     * Mouse over button.
     *
     * @param fMouseOver The mouse over
     */
    @Override
    public void mouseOver(boolean fMouseOver) {
        // Returning on no change avoids calling the hook and starting a thread for nothing.
        if (isMouseOver() == fMouseOver) {
            return;
        }

        this.mfMouseOver = fMouseOver;
        mouseOverChanged(isMouseOver());

        new RepaintThread(this).start();
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(new Color(0, 0, 0, 0));
        g2.fillRect(0, 0, getWidth(), getHeight());

        // Priority is disabled, then selected, then hover, then normal. A selected tab gets a
        // vertical gradient from the top colour at y=0 to the bottom colour at y=height; for
        // example, an enabled, unselected tab under the mouse gets the hover colour.
        Paint paint =
                !isTabEnabled() ? getColorDisabledBackground() : isTabSelected() ? new GradientPaint(
                        0.0f, 0.0f, getColorSelectedBackgroundTop(), 0.0f, getHeight(),
                        getColorSelectedBackgroundBottom()) : isMouseOver() ? getColorHoverBackground()
                        : getColorNonSelectedBackground();
        g2.setPaint(paint);

        paintComponentLeft(g2);
        paintComponentRight(g2);
        paintComponentCenter(g2);

        g2.setPaint(getColorFrame());

        paint = null;
        g2 = null;
    }

    @Override
    public void popupTriggered(MouseEvent evt) {
        // Let inheritants override
    }

    /**
     * @see se.obmevo.ui.ITab#removeTabListener(se.obmevo.ui.TabListener)
     */
    @Override
    public void removeTabListener(TabListener listener) {
        this.getListenerList().remove(TabListener.class, listener);
    }

    /**
     * Routed through setTabEnabled so the label and the cursor follow the enabled state.
     */
    @Override
    public void setEnabled(boolean fEnabled) {
        setTabEnabled(fEnabled);
    }

    /**
     * Passing null makes the getter read UIManager again on the next paint.
     */
    public void setHoverBackground(Color clr) {
        mclrHoverBG = clr;
    }

    public void setNonSelectedBackground(Color clr) {
        mclrNonSelectedBG = clr;
        // The foreground follows the background: a dark background gives light gray text,
        // otherwise dark gray. Null gives dark gray and sends the background back to the UIManager
        // lookup.
        mclrNonSelectedFG = clr == null || !LUtil.isColorDark(clr) ? Color.darkGray : Color.lightGray;
    }

    public void setSelectedBackground(Color clr) {
        // Both gradient ends get the same colour, so a selected tab is painted flat.
        mclrSelectedBGBottom = clr;
        mclrSelectedBGTop = clr;
        mclrSelectedFG = clr == null || !LUtil.isColorDark(clr) ? Color.black : Color.white;
    }

    /**
     * @see se.obmevo.ui.ITab#setTabContent(java.lang.Object)
     */
    @Override
    public void setTabContent(Object obj) {
        this.mobjTab = obj;
    }

    /**
     * @see se.obmevo.ui.ITab#setTabEnabled(boolean)
     */
    @Override
    public void setTabEnabled(boolean fEnabled) {
        // Calls super.setEnabled directly, because this class overrides setEnabled to call back
        // into setTabEnabled.
        super.setEnabled(fEnabled);
        getLabelTitle().setEnabled(fEnabled);
        // A null cursor makes Swing use the parent's cursor, so only enabled tabs show the hand.
        setCursor(fEnabled ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);

        new RepaintThread(this).start();
    }

    /**
     * @see se.obmevo.ui.ITab#setTabHidden(boolean)
     */
    @Override
    public void setTabHidden(boolean fHidden) {
        if (isTabHidden() == fHidden) {
            return;
        }
        this.mfHidden = fHidden;
        updateVisibility();
        new RepaintThread(this).start();
    }

    /**
     * @see se.obmevo.ui.ITab#setTabIcon(javax.swing.Icon).
     */
    @Override
    public void setTabIcon(Icon icon) {
        getLabelTitle().setIcon(icon);
        // The disabled icon is derived again each time the icon is set, so the two always match.
        getLabelTitle().setDisabledIcon(LGUtil.getDisabledIcon(this, icon));
    }

    /**
     * @see se.obmevo.ui.ITab#setTabIndex(int).
     */
    @Override
    public void setTabIndex(int iIndex) {
        // Index changes use a plain repaint, not a RepaintThread.
        if (getTabIndex() == iIndex) {
            return;
        }

        this.miIndex = iIndex;
        repaint();
    }

    /**
     * @see se.obmevo.ui.ITab#setTabSelected(boolean).
     */
    @Override
    public void setTabSelected(boolean fSelected) {
        // The foreground is set before the no-change check, so calling this with the current state
        // still applies colours changed by setSelectedBackground or setNonSelectedBackground.
        getLabelTitle().setForeground(
                fSelected ? getColorSelectedForeground() : getColorNonSelectedForeground());

        if (isTabSelected() == fSelected) {
            return;
        }

        // The state is stored before listeners are fired, so isTabSelected already returns the new
        // value inside tabSelectionChange.
        this.mfSelected = fSelected;
        fireSelectionChange();

        new RepaintThread(this).start();
    }

    /**
     * @see se.obmevo.ui.ITab#setTabTitle(java.lang.String).
     */
    @Override
    public void setTabTitle(String strTitle) {
        getLabelTitle().setText(strTitle);
    }

    @Override
    public void setVisible(boolean fVisible) {
        this.mfVisible = fVisible;
        updateVisibility();
    }

    protected void updateVisibility() {
        // For example, setVisible(true) on a hidden tab leaves it invisible until
        // setTabHidden(false) is called.
        super.setVisible(this.mfVisible && !isTabHidden());
    }

    /**
     * Defaults to 0 until setTabIndex assigns it.
     */
    private int miIndex;
}
