package se.obmevo.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;

/**
 * A borderless toolbar item showing a label with text and/or icon.
 * <p>
 * <b>Setup and configure</b>
 * <br /> Text, tooltip, icons, enabled and selected state can be taken from an action set with setAction.
 * <p>
 * <b>Overlay</b>
 * <br /> When the mouse enters or exits the item, an overlay is faded in or out by a separate thread.
 * <p>
 * <b>Popup menu</b>
 * <br /> To add a popup menu to the item, use addPopupItem and addPopupSeparator. The popup menu is shown on mouse press
 * when the item is enabled.
 */
public class ToolbarMenuItem extends JPanel implements ThreadIDHolder {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public ToolbarMenuItem() {
        // Not opaque, so the toolbar background shows through; paintComponent draws only the
        // pressed fill and the overlay.
        setOpaque(false);
        setLayout(new BorderLayout());
        add(getLabel(), BorderLayout.CENTER);
        setBorder(new EmptyBorder(0, 3, 0, 3));

        // to allow for button like functionality
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);

        // Interaction: click and menu
        addMouseListener(new MouseAdapter() {

            /**
             * Fire an action event when the mouse is released inside the item
             */
            @Override
            public void mouseReleased(final MouseEvent evt) {
                // The containment check means a press that is dragged off the item and released
                // outside fires nothing. The source is always this item, since the listener is
                // only added here.
                if (isEnabled() && ((ToolbarMenuItem) evt.getSource()).contains(evt.getPoint())) {
                    fireActionEvent();
                }
            }

            /**
             * Show the popup menu
             */
            @Override
            public void mousePressed(final MouseEvent evt) {
                if (isEnabled() && mpop != null) {
                    // Opens the popup directly below the item, left-aligned, at y equal to the
                    // item's height. Nothing is shown while disabled or before a popup item or
                    // separator has been added.
                    mpop.show((Component) evt.getSource(), 0, getBounds().height);
                }
            }
        });

        // Runs after this constructor's own setup but before the other constructors apply text,
        // icon or action, so an override sees an empty label.
        lateInit();
    }

    /**
     * @param strText
     */
    public ToolbarMenuItem(final String strText) {
        this();
        setText(strText);
    }

    /**
     * @param icon
     */
    public ToolbarMenuItem(final Icon icon) {
        this();
        setIcon(icon);
    }

    /**
     * Constructor
     * 
     * @param strText
     * @param icon
     */
    public ToolbarMenuItem(final String strText, final Icon icon) {
        this();
        setText(strText);
        setIcon(icon);
    }

    /**
     * Constructor
     * 
     * @param action
     */
    public ToolbarMenuItem(final Action action) {
        this();
        setAction(action);
    }

    /**
     * Change the item's appearance and tooltip. This method is called by the PropertyChangeListener added to the action and
     * performed after the change has happened. The default implementation updates enabled state, name, description, icons
     * and selected state.
     * 
     * @param action The new action's state (read only!)
     */
    protected void actionUpdate(final Action action) {
        // enabled
        setEnabled(action == null ? false : action.isEnabled());

        // name and tooltip
        setText(action == null ? "" : (String) action.getValue(Action.NAME));
        // With a null action the item ends up disabled with empty text, and the tooltip and all
        // three icons are cleared.
        setToolTipText(action == null ? null : (String) action.getValue(Action.LONG_DESCRIPTION));

        // icons
        setIcon((Icon) (action == null ? null : (action.getValue(Action.SMALL_ICON) == null ? null : action
                .getValue(Action.SMALL_ICON))));
        setPressedIcon((Icon) (action == null ? null : (action.getValue("pressedIcon") == null ? null
                : action.getValue("pressedIcon"))));
        setRollOverIcon((Icon) (action == null ? null : (action.getValue("rollOverIcon") == null ? null
                : action.getValue("rollOverIcon"))));

        // selected (for toggle buttons)
        if (action != null && action.getValue(Action.SELECTED_KEY) != null) {
            // Selected state is only touched when the action carries SELECTED_KEY; otherwise the
            // previous selected state stays.
            setSelected((Boolean) action.getValue(Action.SELECTED_KEY));
        }
    }

    /**
     * Add an {@link ActionListener}
     * 
     * @param li The ActionListener
     */
    public void addActionListener(final ActionListener li) {
        // Listeners share JComponent's listenerList, so fireActionEvent walks it in class and
        // listener pairs.
        listenerList.add(ActionListener.class, li);
    }

    /**
     * Add a {@link JComponent} to the popup menu.
     * 
     * @param c
     */
    public void addPopupItem(final JComponent c) {
        getPopup().add(c);
    }

    /**
     * Add a separator to the popup menu
     */
    public void addPopupSeparator() {
        getPopup().addSeparator();
    }

    /**
     * Clear the current popup menu.
     */
    public void clearPopup() {
        if (mpop != null) {
            mpop.removeAll();
        }
    }

    /**
     * Create (and initialise) the popup menu.
     */
    protected final void createPopup() {
        // The invoker is set to this item so the popup has its owner before it is first shown.
        mpop = new LPopupMenu(false);
        mpop.setInvoker(this);
    }

    /**
     * A helper method for firing {@link ActionEvent}s. The event has
     * <ul>
     * <li><b>source</b>: the item</li>
     * <li><b>id</b>: {@link ActionEvent#ACTION_PERFORMED}</li>
     * <li><b>command</b>: an empty string</li>
     * <li><b>when</b>: the time as given from
     * {@link EventQueue#getMostRecentEventTime()}</li>
     * <li><b>modifiers</b>: modifiers on the current event</li>
     * </ul>
     */
    protected void fireActionEvent() {
        // Stop possible recursions
        if (!mfFiringActionEvent) {
            // A listener that calls fireActionEvent again on this item while it is running is
            // ignored rather than recursing.
            mfFiringActionEvent = true;

            ActionEvent e = null;

            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();

            // Process the listeners last to first, notifying
            // those that are interested in this event
            long mostRecentEventTime = EventQueue.getMostRecentEventTime();
            int modifiers = 0;
            // Modifiers come from the event being dispatched, so a click with Shift or Ctrl passes
            // those keys on. Outside event dispatch there is no current event and they stay 0.
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent) currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent) currentEvent).getModifiers();
            }

            // The list holds pairs [class, listener, class, listener, ...], so i steps by 2 from
            // the last pair and the most recently added listener is notified first. One event
            // object is created lazily and shared by all listeners.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    if (e == null) {
                        e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "", mostRecentEventTime,
                                modifiers);
                    }
                    ((ActionListener) listeners[i + 1]).actionPerformed(e);
                }
            }

            mfFiringActionEvent = false;
            e = null;
            listeners = null;
            currentEvent = null;
        }
    }

    /**
     * @return The action used by the item
     */
    public Action getAction() {
        return maction;
    }

    // /////////////////////////////////////////////////////////////////////////
    // ThreadIDHolder
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public int getCurrentThreadID(final String strThreadClass) {
        // Only the "overlay" class has an ID, the one given to the most recently started fade
        // thread. Any other class name gets 0.
        if (THREAD_ID_OVERLAY_KEY.equals(strThreadClass)) {
            return THREAD_ID_OVERLAY;
        }

        return 0;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Misc.
    // /////////////////////////////////////////////////////////////////////////

    /**
     * @return The label that is used for displaying text and/or the icon.
     */
    public JLabel getLabel() {
        // Created on first use; the constructor calls this first, so the label exists before any
        // setter runs. Text is placed below the icon.
        if (mlbl2 == null) {
            mlbl2 = new JLabel();
            mlbl2.setHorizontalAlignment(SwingConstants.CENTER);
            mlbl2.setVerticalTextPosition(SwingConstants.BOTTOM);
        }

        return mlbl2;
    }

    /**
     * Returns a buffered image (with transparency) that is used to display the overlay
     * 
     * @return the overlay
     */
    protected BufferedImage getOverlay() {
        if (mimgOverlay == null) {
            // Built once, at the item's size at the first paint that needs it; later calls return
            // the same image.
            mimgOverlay = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2 = mimgOverlay.createGraphics();

            // gradients
            g2.setPaint(new GradientPaint(0.0f, 0.0f, new Color(0, 0, 0, 0), 0.0f, getHeight() - 20,
                    new Color(0, 0, 0, 20)));
            // Soft vertical shade: transparent at the top, reaching alpha 20 at 20 pixels above
            // the bottom, then fading back to transparent. For a height of 50 the darkest row is
            // at y = 30.
            g2.fillRect(0, 0, getWidth(), getHeight() - 20);

            g2.setPaint(new GradientPaint(0.0f, getHeight() - 20, new Color(0, 0, 0, 20), 0.0f, getHeight(),
                    new Color(0, 0, 0, 0)));
            g2.fillRect(0, getHeight() - 20, getWidth(), getHeight());

            // border
            g2.setPaint(new GradientPaint(0.0f, 0.0f, new Color(0, 0, 0, 0), 0.0f, getHeight() / 2, new Color(
                    0, 0, 0, 60)));
            // One-pixel left and right edges, darkest (alpha 60) at half height and transparent at
            // top and bottom.
            g2.fillRect(0, 0, 1, getHeight() / 2);
            g2.fillRect(getWidth() - 1, 0, 1, getHeight() / 2);

            g2.setPaint(new GradientPaint(0.0f, getHeight() / 2, new Color(0, 0, 0, 60), 0.0f, getHeight(),
                    new Color(0, 0, 0, 0)));
            g2.fillRect(0, getHeight() / 2, 1, getHeight());
            g2.fillRect(getWidth() - 1, getHeight() / 2, 1, getHeight());

            g2.dispose();
        }

        return mimgOverlay;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Overlay: Opaque and animation
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Getter for opaque
     * 
     * @return opaque
     */
    protected float getOverlayOpaque() {
        return mdOverlayOpaque;
    }

    /**
     * @return The popup menu which is created if necessary.
     */
    protected final LPopupMenu getPopup() {
        if (mpop == null) {
            createPopup();
        }

        return mpop;
    }

    /**
     * @return The text displayed in the label
     */
    public String getText() {
        return getLabel().getText();
    }

    /**
     * The action's enabled state if there is an action, otherwise the component's.
     * 
     * @see javax.swing.JComponent#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        return maction == null ? super.isEnabled() : maction.isEnabled();
    }

    /**
     * Getter for pressed
     * 
     * @return pressed
     */
    public boolean isPressed() {
        return mfPressed;
    }

    /**
     * @return True if the mouse cursor is currently over the item, false otherwise
     */
    protected boolean isMouseOver() {
        return mfMouseOver;
    }

    /**
     * Getter for selected
     * 
     * @return selected
     */
    protected boolean isSelected() {
        return mfSelected;
    }

    /**
     * Needed for overriding. It is called at the end of the constructor.
     */
    protected void lateInit() {
        // Called from this class's constructor, so a subclass's field initialisers have not run
        // yet when an override executes and may overwrite what it sets.
        ;
    }

    /**
     * Paints the pressed background and the overlay, then calls "super.paintComponent(g)" at the end.
     */
    @Override
    public void paintComponent(final Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Pressed or selected items get a solid fill from the UIManager key, drawn beneath the
        // overlay and the label.
        if (isEnabled() && (isPressed() || isSelected())) {
            // Overall color
            g2.setColor(UIManager.getColor("App.color.titlebar.pressedButtonBackground"));
            g2.fillRect(0, 0, getWidth(), getHeight());

            g2.setPaint(new GradientPaint(0.0f, 0.0f, new Color(0, 0, 0, 60), 0, 10, new Color(0, 0, 0, 0)));
        }

        if ((isPressed() || getOverlayOpaque() > 0 || isSelected()) && isEnabled()) {
            float[] scales = new float[] { 1.0f, 1.0f, 1.0f, getOverlayOpaque() };
            float[] offsets = new float[4];
            // RescaleOp multiplies only the alpha channel by the fade value and leaves colour
            // unchanged; at 0.5 an overlay pixel of alpha 60 is drawn at alpha 30.
            RescaleOp rop = new RescaleOp(scales, offsets, null);
            g2.drawImage(getOverlay(), rop, 0, 0);
        }

        // The label is painted after this as a child, so it stays on top of the fill and overlay.
        super.paintComponent(g); // iterate over child components, etc.
    }

    /**
     * Tracks mouse over and pressed state from the mouse events, then passes the event on.
     */
    @Override
    public void processMouseEvent(final MouseEvent evt) {
        // Overlay
        if (evt.getID() == MouseEvent.MOUSE_ENTERED) {
            // State is updated before super dispatches to listeners, so mouseReleased already sees
            // the item unpressed.
            setMouseOver(true);
        }
        if (evt.getID() == MouseEvent.MOUSE_EXITED) {
            // Leaving the item also cancels the pressed look, so dragging out of a pressed item
            // shows it released.
            setMouseOver(false);
            setPressed(false);
        }
        if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
            setPressed(true);
        }
        if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
            setPressed(false);
        }

        // Pass to super
        super.processMouseEvent(evt);
    }

    /**
     * Remove an {@link ActionListener}
     * 
     * @param li The ActionListener
     */
    public void removeActionListener(final ActionListener li) {
        listenerList.remove(ActionListener.class, li);
    }

    /**
     * Set the action for this component.
     * <p>
     * The item is updated according to the action settings. Changes are observed through a {@link PropertyChangeListener}
     * added to the action. If there is a previous action, its listeners are removed.
     * <p>
     * Note that the action is also added as {@link ActionListener}.
     * 
     * @param a The action to be used in this item
     */
    public final void setAction(final Action a) {
        // The previous action is detached first so it neither receives this item's events nor
        // updates it any more.
        if (maction != null) {
            removeActionListener(maction);
            maction.removePropertyChangeListener(mlistenerActionChange);
        }
        maction = a;
        // Adding the action as listener makes a click call its actionPerformed.
        if (maction != null) {
            addActionListener(maction);
            maction.addPropertyChangeListener(mlistenerActionChange);
        }

        // initialise properties according to action settings
        actionUpdate(maction);
    }

    /**
     * We link the setEnabled from the component to the action.
     */
    @Override
    public void setEnabled(final boolean f) {
        // The action's enabled state is kept in step; isEnabled reads the action whenever one is
        // set, so super's flag alone would be ignored.
        super.setEnabled(f);

        // Also set the action so that we keep things synchronized.
        if (getAction() != null) {
            getAction().setEnabled(f);
        }

        // Update child components
        getLabel().setEnabled(f);
    }

    /**
     * Set font
     * 
     * @param fnt Font
     */
    @Override
    public void setFont(final Font fnt) {
        super.setFont(fnt);
        getLabel().setFont(fnt);
    }

    /**
     * Set foreground
     * 
     * @param clr Color
     */
    @Override
    public void setForeground(final Color clr) {
        super.setForeground(clr);
        getLabel().setForeground(clr);
    }

    /**
     * Setter for icon
     * 
     * @param icon Default icon
     */
    public void setIcon(final Icon icon) {
        // The icons are kept as client properties of the label. updateIcon picks the pressed icon
        // when pressed or selected, then the rollover icon when hovered, else this default, and
        // falls back to the default when the chosen one is null; while disabled the default is
        // always used. Each icon setter must therefore call it.
        getLabel().putClientProperty(Action.SMALL_ICON, icon);

        updateIcon();
    }

    /**
     * Setter for mouseOver, that also starts an overlay fade thread.
     * 
     * @param f mouseOver
     */
    protected void setMouseOver(final boolean f) {
        // Ignore if unchanged
        if (mfMouseOver == f) {
            return;
        }

        // Every actual change starts a new fade thread with the next overlay ID; a repeated call
        // with the same value returns early and starts none.
        mfMouseOver = f;

        // Start overlay thread
        new OverLayFadeThread(++THREAD_ID_OVERLAY, this, THREAD_ID_OVERLAY_KEY).start();

        updateIcon();
        repaint();
    }

    /**
     * Setter for opaque.
     * <p>
     * Note: This method is called by the animation thread.
     * 
     * @param dOpaque opaque
     */
    protected void setOverLayOpaque(final float dOpaque) {
        // Called from the fade thread, not the event thread; repaint queues the painting on the
        // event thread.
        mdOverlayOpaque = dOpaque;

        repaint();
    }

    /**
     * Setter for pressed
     * 
     * @param f pressed
     */
    public void setPressed(final boolean f) {
        // Ignore if unchanged
        if (mfPressed == f) {
            return;
        }

        mfPressed = f;

        updateIcon();

        repaint();
    }

    /**
     * Set the icon which is displayed when pressed
     * 
     * @param icon Pressed icon
     */
    public void setPressedIcon(final Icon icon) {
        getLabel().putClientProperty("pressedIcon", icon);

        updateIcon();
    }

    /**
     * Set the icon which is displayed when hovering over the item
     * 
     * @param icon Rollover icon
     */
    public void setRollOverIcon(final Icon icon) {
        getLabel().putClientProperty("rollOverIcon", icon);

        updateIcon();
    }

    /**
     * Setter for selected
     * 
     * @param f selected
     */
    protected void setSelected(final boolean f) {
        // Ignore if unchanged
        if (mfSelected == f) {
            return;
        }

        mfSelected = f;

        updateIcon();

        repaint();
    }

    /**
     * Set the text for the label
     * 
     * @param strText Text of label
     */
    public void setText(final String strText) {
        getLabel().setText(strText);
    }

    /**
     * Update the icon of the label according to the current state.
     */
    public void updateIcon() {
        // Get icon for the current state
        Icon icon = (Icon)getLabel().getClientProperty(
                // Pressed or selected overrides rollover
                (isEnabled() && (isPressed() || isSelected())) ? "pressedIcon" :
                (isEnabled() && isMouseOver()) ? "rollOverIcon" : Action.SMALL_ICON);

        // Finally set icon, falling back to the default icon
        getLabel().setIcon(
                (Icon) (getLabel().getClientProperty(Action.SMALL_ICON) == null ? (icon == null ? null
                        : icon) : (icon == null ? getLabel().getClientProperty(Action.SMALL_ICON) : icon)));

        icon = null;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Thread for overlay
    // /////////////////////////////////////////////////////////////////////////

    /*
     * Thread animating the overlay. Uses the cos method for easing.
     */
    public class OverLayFadeThread extends LThread {

        /**
         * Constructor
         * 
         * @param iThreadID
         * @param holder
         * @param strThreadClass
         */
        public OverLayFadeThread(final int iThreadID, final ThreadIDHolder holder, final String strThreadClass) {
            super(iThreadID, holder, strThreadClass, "Fade menu overlay");
        }

        /**
         * Ease-in and ease out method using cos.
         * 
         * @param fTime Current time.
         * @param fBegin Starting value.
         * @param fChange Difference between start and end value.
         * @param fDuration Total time.
         */
        private double easeInOut(final double fTime, final double fBegin, final double fChange, final double fDuration) {
            // Gives fBegin at time 0, fBegin + fChange at fDuration and the midpoint at half time.
            // Fading 0 to 1 over 240: at 120 the value is 0.5, at 60 about 0.15.
            return -fChange / 2 * (Math.cos(Math.PI * fTime / fDuration) - 1) + fBegin;
        }

        /**
         * Overlay: Get the current opaque and change it to 1.0 when entering or to 0.0 when exiting.
         */
        @Override
        public void runImpl() throws InterruptedException {
            // Start/end values
            float dOpaqueStart = getOverlayOpaque();
            // The target is fixed when the thread starts; a later hover change starts another
            // thread, which begins from whatever opacity this one has reached.
            float dOpaqueEnd = isMouseOver() ? 1.0f : 0.0f;
            float dOpaqueCurrent = 0.0f;
            long lStart = System.currentTimeMillis();
            long lTime = 0;

            while (true) {
                // Work
                lTime = System.currentTimeMillis() - lStart;
                dOpaqueCurrent = (float) easeInOut(lTime, dOpaqueStart, dOpaqueEnd - dOpaqueStart, OVERLAY_TIME);

                // Update
                setOverLayOpaque(dOpaqueCurrent);

                // End condition
                if (lTime > OVERLAY_TIME) {
                    // Past the duration the cosine turns back, so the value is snapped to the
                    // exact end.
                    setOverLayOpaque(dOpaqueEnd);
                    return;
                }

                // Sleep until next loop
                sleepAndCheck(1);
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Ivars
    // /////////////////////////////////////////////////////////////////////////

    // Thread ID
    private int THREAD_ID_OVERLAY = 0;
    private String THREAD_ID_OVERLAY_KEY = "overlay";

    // Constants
    private long OVERLAY_TIME = 240;

    /**
     * Updates the item when a property of the action changes
     */
    private PropertyChangeListener mlistenerActionChange = new PropertyChangeListener() {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // The source is the action that changed, which is the current one as long as setAction
            // detached the previous listener.
            actionUpdate((Action) evt.getSource());
        }
    };

    protected boolean mfMouseOver;

    /**
     * The label that is used for displaying images and text. Horizontally centered, text below the icon.
     */
    private JLabel mlbl2;

    /**
     * The pop up menu
     */
    protected LPopupMenu mpop;

    /**
     * Don't allow more than one event being fired at a time
     */
    private boolean mfFiringActionEvent;

    /**
     * Is it pressed down?
     */
    private boolean mfPressed;

    /**
     * Is it currently selected (only useful for toggle items)?
     */
    private boolean mfSelected;

    private Action maction;

    /**
     * Opaque of the overlay (between 0 and 1), animated
     */
    private float mdOverlayOpaque = 0;

    /**
     * The image used (and only constructed once) for overlay
     */
    private BufferedImage mimgOverlay;
}
