/*
 * A Labeled control that keeps a queue of status items, each a graphic plus text. The first item
 * is the current status and the second the next; both are exposed as properties bound to the list.
 * Every text change is appended to the queue instead of replacing what is shown, and
 * StatusLabelSkin draws the items and runs the transition. It adds a CSS-styleable boolean,
 * -fx-animated (default true), to the metadata inherited from Labeled. Items are equal only when
 * their lazily created random UIDs match.
 */
package com.pelbera.fx;

import com.pelbera.fx.skin.StatusLabelSkin;
import com.sun.javafx.css.converters.BooleanConverter;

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

public class StatusLabel extends Labeled {

    /**
     * Holds the CSS metadata in a nested class so it is built once when first used.
     */
    private static class StyleableProperties {

        /**
         * The default of true matches the property's initial value. isSettable refuses CSS while
         * the property is bound, so a binding is never overridden by a stylesheet.
         */
        private static final CssMetaData<StatusLabel, Boolean> ANIMATED = new CssMetaData<StatusLabel, Boolean>(
                "-fx-animated", BooleanConverter.getInstance(), true) {

            @Override
            public boolean isSettable(StatusLabel n) {
                return !n.animatedProperty().isBound();
            }

            @Override
            public StyleableProperty<Boolean> getStyleableProperty(
                    StatusLabel n) {
                return (StyleableProperty<Boolean>) n.animatedProperty();
            }

        };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        static {
            // Copies Labeled's metadata and then appends ANIMATED, so both the inherited
            // properties and the new one stay styleable.
            final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<CssMetaData<? extends Styleable, ?>>(
                    Labeled.getClassCssMetaData());
            styleables.add(ANIMATED);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }

    private static final String DEFAULT_STYLE_CLASS = "status-label";

    private ObjectProperty<StatusItem> mpropCurrentStatus;

    private ObjectProperty<StatusItem> mpropNextStatus;

    private ObservableList<StatusItem> mlstStatus;

    private StyleableBooleanProperty mpropAnimated;

    public StatusLabel() {
        super();

        // setAll replaces any style classes already present with the single default class.
        this.getStyleClass().setAll(DEFAULT_STYLE_CLASS);

        // Calling getText inside the listener revalidates the property, so each later change fires
        // again. Every change appends a new item at the end and does not replace the current one.
        this.textProperty().addListener(
                (InvalidationListener) observable -> this.getStatuses()
                        .add(new StatusItem(null, this.getText())));
    }

    public void addStatus(Node nodeGraphic, String strText) {
        this.getStatuses().add(new StatusItem(nodeGraphic, strText));
    }

    public final StyleableBooleanProperty animatedProperty() {
        if (mpropAnimated == null) {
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
        }

        return mpropAnimated;
    }

    /**
     * Advances the queue so the next status becomes current; this throws IndexOutOfBoundsException
     * when the list is empty.
     */
    public void clearFirstStatus() {
        this.getStatuses().remove(0);
    }

    public void clearStatuses() {
        this.getStatuses().clear();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new StatusLabelSkin(this);
    }

    public final ObjectProperty<StatusItem> currentStatusProperty() {
        if (mpropCurrentStatus == null) {
            // The property starts from the current head and is then bound. Because the list is the
            // binding's dependency, any add, remove or clear recomputes it.
            mpropCurrentStatus = new SimpleObjectProperty<StatusLabel.StatusItem>(
                    this, "current status", this.getCurrentStatus());
            mpropCurrentStatus.bind(Bindings
                    .createObjectBinding(() -> this.getCurrentStatus(), this
                            .getStatuses()));
        }

        return mpropCurrentStatus;
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }

    /**
     * Returns null when the queue is empty; getNextStatus likewise returns null when fewer than
     * two items exist.
     */
    public StatusItem getCurrentStatus() {
        return this.getStatuses().size() > 0 ? this.getStatuses().get(0) : null;
    }

    public StatusItem getNextStatus() {
        return this.getStatuses().size() > 1 ? this.getStatuses().get(1) : null;
    }

    public ObservableList<StatusItem> getStatuses() {
        if (mlstStatus == null)
            mlstStatus = FXCollections.observableArrayList();

        return mlstStatus;
    }

    public final boolean isAnimated() {
        return animatedProperty().get();
    }

    public final ObjectProperty<StatusItem> nextStatusProperty() {
        if (mpropNextStatus == null) {
            mpropNextStatus = new SimpleObjectProperty<StatusLabel.StatusItem>(
                    this, "next status", this.getNextStatus());
            mpropNextStatus.bind(Bindings.createObjectBinding(
                    () -> this.getNextStatus(), this.getStatuses()));
        }

        return mpropNextStatus;
    }

    public final void setAnimated(boolean value) {
        animatedProperty().set(value);
    }

    /**
     * Returns null until a skin is installed, and the cast requires that skin to be a
     * StatusLabelSkin.
     */
    public DoubleProperty transitionProperty() {
        return this.getSkin() == null ? null
                : ((StatusLabelSkin) this.getSkin()).transitionProperty();
    }

    public static class StatusItem {

        private String mstrText;

        private Node mnodeGraphic;

        /**
         * Created on the first getUID call and kept for the item's lifetime.
         */
        private String mstrUID;

        public StatusItem(Node graphic, String strText) {
            super();

            mstrText = strText;
            mnodeGraphic = graphic;
        }

        /**
         * Each UID is random, so an item equals only itself. Two items with the same text and
         * graphic are different, and list remove or indexOf with an object match only that same
         * instance.
         */
        @Override
        public boolean equals(Object o) {

            if (o != null && o instanceof StatusItem
                    && ((StatusItem) o).getUID().equals(this.getUID()))
                return true;
            else
                return false;
        }

        public Node getGraphic() {
            return mnodeGraphic;
        }

        public String getText() {
            return mstrText;
        }

        public String getUID() {
            if (mstrUID == null)
                mstrUID = UUID.randomUUID().toString();

            return mstrUID;
        }

        /**
         * Returns the raw text, which is null when the item was built without text.
         */
        @Override
        public String toString() {
            return this.getText();
        }
    }
}
