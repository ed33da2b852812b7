package com.pelbera.fx;

import com.pelbera.fx.skin.StatusLabelSkin;
import javafx.css.converter.BooleanConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableBooleanProperty;
import javafx.css.StyleableProperty;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.Skin;

/**
 * Display all notification object sends to this label only one by one.<br>
 *     Once object display time has elapsed, notification disappears and next one if any is displayed.<br>
 *     <b>CSS style:</b>The default style class of this control is <b>status-label</b>.<br>
 *     CSS property of this control :
 * <br>
 * <table border="1">
 *     <caption>Table of CSS properties</caption>
 *     <tr><td>animatedProperty()</td><td>To start produce fade in/fade out transition when display quickly several notification messages.</td><td>true</td></tr>
 *     <tr><td>transitionProperty()</td><td>To modify notification entry transition 0 to 1.<br>0 means opacity of current message is 0 and next message has 1 which is total opacity.</td>
         <td>No default value</td></tr>
 * </table>
 * <br>
 * Following code is Java code to modify transition property:<br>
 * <blockquote><pre>
 *     {@code
 *     StatusLabel label = new StatusLabel();
 *     label.setStyle("-fx-transition: 0.8");
 *     }
 * </pre></blockquote>
 */
public class StatusLabel extends Labeled {
    private static class StyleableProperties {
        /**
         * Declared with a default of true, which matches the initial value of the animated
         * property.
         */
        private static final CssMetaData<StatusLabel, Boolean> ANIMATED = new CssMetaData<StatusLabel, Boolean>("-fx-animated", BooleanConverter.getInstance(), Boolean.TRUE) {
            @Override
            public boolean isSettable(StatusLabel n) {
                // CSS must not change the value while it is bound.
                return !n.animatedProperty().isBound();
            }

            @Override
            public StyleableProperty<Boolean> getStyleableProperty(StatusLabel n) {
                return (StyleableProperty<Boolean>)n.animatedProperty();
            }
        };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        static {
            List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Labeled.getClassCssMetaData());
            styleables.add(ANIMATED);
            // The list is unmodifiable, so every instance shares the same metadata.
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }
    /**
     * @hidden
     */
    private static final String DEFAULT_STYLE_CLASS = "status-label";

    /**
     * @hidden
     */
    private ObjectProperty<StatusItem> mpropCurrentStatus;


    /**
     * @hidden
     */
    private ObjectProperty<StatusItem> mpropNextStatus;


    /**
     * Items are equal only when their UIDs match. Each instance gets its own random UID, so two
     * items with the same text are still different.
     */
    public static class StatusItem {
        /**
         * @hidden
         */
        private String mstrText;
        /**
         * @hidden
         */
        private Node mnodeGraphic;
        /**
         * @hidden
         */
        private String mstrUID;

        /**
         * Create status item displays an icon, a label or both of them.
         * @param graphic Icon to display or <b>null</b> if not used.
         * @param strText Text to display.
         */
        public StatusItem(final Node graphic, final String strText) {
            this.mstrText = strText;
            this.mnodeGraphic = graphic;
        }

        @Override
        public boolean equals(Object o) {
            // Test if status message are the same because unique identifier are both the same
            if ((o != null) && (o instanceof StatusItem) && (((StatusItem)o).getUID().equals(getUID())))
                return true;
            return false;
        }

        /**
         * Get item icon to display.
         * @return Item icon.
         */
        public Node getGraphic() {
            return mnodeGraphic;
        }

        /**
         * Get item text to display.
         * @return Item text.
         */
        public String getText() {
            return mstrText;
        }

        /**
         * Get status item unique identifier.<br>
         * This identifier is useful for example when same item is added to status label and only last item is shown.
         * @return Unique identifier.
         */
        public String getUID() {
            // No specific UID is provided so create it
            if (mstrUID == null)
                // Create unique identifier for this item
                mstrUID = UUID.randomUUID().toString();
            // Created lazily on first use and then kept, so an item's identity stays the same for
            // as long as it lives.
            return mstrUID;
        }

        @Override
        public String toString() {
            return getText();
        }
    }

    /**
     * @hidden
     */
    private ObservableList<StatusItem> mlstStatus;

    /**
     * @hidden
     */
    private StyleableBooleanProperty mpropAnimated;

    /**
     * Build label to display and animate notification messages.
     */
    public StatusLabel() {
        // Set default style class
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);

        // Prepare status label to display by default text as first notification message
        textProperty().addListener((InvalidationListener) observable -> getStatuses().add(new StatusItem(null, getText())));
    }

    /**
     * Add status to display.
     * @param nodeGraphic Icon to display or <b>null</b> if not used.
     * @param strText Text to display.
     */
    public void addStatus(final Node nodeGraphic, final String strText) {
        // Appended at the end of the queue; index 0 is the status shown now.
        getStatuses().add(new StatusItem(nodeGraphic, strText));
    }

    /**
     * Status transition animates notification change.<br>
     * If this property i set to <i>false</i> notification message is changed instantaneously.
     * @return Property instance to hold transition animated boolean value.
     */
    public final StyleableBooleanProperty animatedProperty() {
        // Test if property has been created
        if (mpropAnimated == null)
            mpropAnimated = new StyleableBooleanProperty(true) {
                @Override
                public Object getBean() {
                    return StatusLabel.this;
                }

                @Override
                public String getName() {
                    return "animated";
                }

                @Override
                public CssMetaData<StatusLabel, Boolean> getCssMetaData() {
                    return StyleableProperties.ANIMATED;
                }
            };
        return mpropAnimated;
    }

    /**
     * Clear current status but keep other status.
     */
    public void clearFirstStatus() {
        // Throws IndexOutOfBoundsException when the queue is empty.
        getStatuses().remove(0);
    }

    /**
     * Clear all status even if current and next status are not concerned by this action.
     */
    public void clearStatuses() {
        getStatuses().clear();
    }

    /**
     * Creates a new default skin over which animation is displayed.
     * @return A new instance of the node's default skin.
     */
    @Override
    protected Skin<?> createDefaultSkin() {
        return new StatusLabelSkin(this);
    }

    /**
     * Current status text displayed or about to be displayed.
     * @return Property to manipulate current status text.
     */
    public final ObjectProperty<StatusItem> currentStatusProperty() {
        // Test if property has been created
        if (mpropCurrentStatus == null) {
            // Create property and bind it to current status according to internal status list content
            mpropCurrentStatus = new SimpleObjectProperty<StatusItem>(this, "current status", getCurrentStatus());
            // Bound to the list itself, so any add, removal or reorder updates the current status,
            // which is always the item at index 0.
            mpropCurrentStatus.bind(Bindings.createObjectBinding(() -> {
                return getCurrentStatus();
            }, getStatuses()));
        }
        return mpropCurrentStatus;
    }

    /**
     * Read style CSS class.
     * @return CSS class meta data. See CSS property names under class description.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    /**
     * Read style CSS class.
     * @return CSS class meta data. See CSS property names under class description.
     */
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }

    /**
     * {@link #getStatuses()} display notifications one by one and one of list items is displayed at a time calling this method is
     * the same as retrieve the first item of the list.
     * @return Current status if any.
     */
    public StatusItem getCurrentStatus() {
        // Index 0 is the displayed item; null when the queue is empty.
        return (getStatuses().size() > 0 ? getStatuses().get(0) : null);
    }

    /**
     * Next status text about to be displayed.
     * @return Property to manipulate next status text.
     */
    public final ObjectProperty<StatusItem> nextStatusProperty() {
        // Test if property has been created
        if (mpropNextStatus == null) {
            // Create property and bind it to next status according to internal status list content
            mpropNextStatus = new SimpleObjectProperty<StatusItem>(this, "next status", getNextStatus());
            // Follows index 1, the item waiting next in the queue.
            mpropNextStatus.bind(Bindings.createObjectBinding(() -> {
                return getNextStatus();
            }, getStatuses()));
        }
        return mpropNextStatus;
    }

    /**
     * {@link #getStatuses()} display notifications one by one and one of list items is displayed at a time calling this method is the same as retrieve the second item of the list if exists.
     * @return Next status if any otherwise <i>null</i>.
     */
    public StatusItem getNextStatus() {
        // Null unless at least two statuses are queued.
        return (getStatuses().size() > 1 ? getStatuses().get(1) : null);
    }

    /**
     * Notifications waiting for their turn to be displayed.
     * @return List of pending notifications.
     */
    public ObservableList<StatusItem> getStatuses() {
        // Test if list of status has not been created
        if (mlstStatus == null)
            // Create status list
            mlstStatus = FXCollections.observableArrayList();
        return mlstStatus;
    }

    /**
     * Status transition animates notification change.
     * @return <i>true</i> if current status change with transition otherwise <i>false</i>.
     */
    public final boolean isAnimated() {
        return animatedProperty().get();
    }

    /**
     * Set whether status change is animated.
     * @param value <i>true</i> to animate status change or <i>false</i> to change status immediately.
     */
    public final void setAnimated(boolean value) {
        animatedProperty().set(value);
    }

    /**
     * Percent next notification entry transition when current notification exit is over.<br>
     *     Entry next starting from 0 means next is not displayed until current has not disappeared and 1 means next notification is fully displayed as soon as current notification has
     * totally disappeared.
     * @return Property to entry next notification, or <b>null</b> if no skin is set.
     */
    public DoubleProperty transitionProperty() {
        // Returns null until a skin exists, and it assumes the skin is a StatusLabelSkin, so a
        // custom skin of another type fails on the cast.
        return (getSkin() == null ? null : ((StatusLabelSkin)getSkin()).transitionProperty());
    }
}
