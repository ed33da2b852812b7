/*
 * Draws a StatusLabel as two stacked inner labels, one for the current status and one for the
 * next, each clipped by its own rectangle. A transition value from 0 to 1 splits the content
 * height between the two clips in layoutChildren, so the next message grows up from the bottom
 * while the current one shrinks from the top. Changes to the control's current or next status go
 * through setStatus, which copies text and graphics onto the labels on the FX thread. When the
 * control is animated and a next status exists, it also runs a timeline that drives the transition
 * to 1 and then asks the control to clear its first status.
 */
package com.pelbera.fx.skin;

import com.pelbera.fx.StatusLabel;
import com.pelbera.fx.behavior.StatusLabelBehavior;

import javafx.scene.control.SkinBase;
import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.Label;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class StatusLabelSkin extends SkinBase<StatusLabel> {

    private Label mtextCurrent; // text current message
    // Layout on top of current text to animate transition
    // to next.
    private Label mtextNext;
    // On embedded platforms the labels are cached while animating
    public static final Duration TRANSITION_DURATION = new Duration(350.0);
    /**
     * Read once at class load through Boolean.getBoolean, so it is true only when that system
     * property holds the text true, ignoring case.
     */
    private static final boolean CACHE_ANIMATION = Boolean.getBoolean("com.sun.javafx.isEmbedded");

    /***************************************************************************
     *                                                                         *
     * Private fields                                                          *
     *                                                                         *
     **************************************************************************/
    private Timeline timeline;
    /**
     * Value the transition takes at the first key frame of each timeline; setStatus resets it to 0
     * before an animated change.
     */
    private double transitionStartValue;
    private Rectangle clipRectCurrentMessage = new Rectangle();
    private Rectangle clipRectNextMessage;
    private DoubleProperty transition;
    /**
     * Last statuses passed to setStatus, kept so a repeated pair of equal non-null statuses
     * returns early, and read later by the deferred label update.
     */
    private StatusLabel.StatusItem mstatusCurrent;
    private StatusLabel.StatusItem mstatusNext;

    /***************************************************************************
     *                                                                         *
     * Constructors                                                            *
     *                                                                         *
     **************************************************************************/
    public StatusLabelSkin(StatusLabel lbl) {
        super(lbl);
		new StatusLabelBehavior(lbl);

        mtextCurrent = new Label();
        bindLabel(mtextCurrent);
        // The clip rectangles start with zero size, so neither label shows until layoutChildren or
        // a size change gives them a width and height.
        mtextCurrent.setClip(clipRectCurrentMessage);

        clipRectNextMessage = new Rectangle();

        mtextNext = new Label();

        bindLabel(mtextNext);
        // mtextNext is added after mtextCurrent below, so it paints on top of it.
        mtextNext.setClip(clipRectNextMessage);

        transitionStartValue = 0.0;
        // Creates the transition property here, so getTransition no longer takes its null branch
        // once construction is done.
        setTransition(0.0);

        // must be done after we create our label
        getChildren().setAll(mtextCurrent, mtextNext);
        // Each listener maps a control property onto a string key that
        // handleControlPropertyChanged dispatches on; current and next status both lead to the
        // same setStatus call.
        registerChangeListener(lbl.currentStatusProperty(), o -> handleControlPropertyChanged("CURRENT_STATUS"));
        registerChangeListener(lbl.nextStatusProperty(), o -> handleControlPropertyChanged("NEXT_STATUS"));
        registerChangeListener(lbl.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(lbl.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
    }

    /**
     * <p>
     * Methods in particular for binding up label
     * </p>
     */
    protected void bindLabel(Label lbl) {
        // Both inner labels follow these visual properties one way from the control, so styling
        // the control restyles both; while bound, setting them directly on an inner label throws.
        lbl.textAlignmentProperty().bind(getSkinnable().textAlignmentProperty());
        lbl.alignmentProperty().bind(getSkinnable().alignmentProperty());
        lbl.backgroundProperty().bind(getSkinnable().backgroundProperty());
        lbl.borderProperty().bind(getSkinnable().borderProperty());
        lbl.ellipsisStringProperty().bind(getSkinnable().ellipsisStringProperty());
        lbl.fontProperty().bind(getSkinnable().fontProperty());
        lbl.graphicTextGapProperty().bind(getSkinnable().graphicTextGapProperty());
    }

    /***************************************************************************
     *                                                                         *
     * Layout                                                                  *
     *                                                                         *
     **************************************************************************/
    /** {@inheritDoc} */
    @Override protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The minimum height scales the current label's minimum by the transition value, so at t =
        // 0 only the insets remain and at t = 1 the full minimum height counts.
        return snapSize(mtextCurrent.minHeight(width) * getTransition()) + topInset + bottomInset;
    }
    /** {@inheritDoc} */
    @Override protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + rightInset + snapSize(Math.max(
                mtextCurrent.minWidth(height),
                mtextNext.minWidth(height)
        ));
    }

    /** {@inheritDoc} */
    @Override protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return snapSize(mtextCurrent.prefHeight(width)) + topInset + bottomInset;
    }
    /** {@inheritDoc} */
    @Override protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Uses the wider of the two labels, so the width covers whichever message is longer, e.g.
        // current 80 and next 120 give 120 plus the left and right insets.
        return snapSize(Math.max(
                mtextCurrent.prefWidth(height),
                mtextNext.prefWidth(height)
        )) + leftInset + rightInset;
    }

    /***************************************************************************
     *                                                                         *
     * Private Implementation                                                  *
     *                                                                         *
     **************************************************************************/
    // whenever we want to start a new animation we should call this
    // method. it will stop any existing ones running.
    private void doAnimationTransition() {
        final Duration duration;
        // An unfinished timeline is stopped and its elapsed time becomes the new length, so a
        // change arriving 100 ms into a run gets a 100 ms transition instead of the full 350 ms.
        if (timeline != null && timeline.getStatus() != Animation.Status.STOPPED) {
            duration = timeline.getCurrentTime();
            timeline.stop();
        } else {
            duration = TRANSITION_DURATION;
        }

        timeline = new Timeline();
        timeline.setCycleCount(1);

        // The first frame shows the next label and pins the transition at transitionStartValue,
        // with label caching switched on only when CACHE_ANIMATION is set.
        KeyFrame k1 = new KeyFrame(Duration.ZERO, event ->  {
            if (CACHE_ANIMATION) {
                mtextCurrent.setCache(true);
                mtextNext.setCache(true);
            }

            mtextNext.setVisible(true);
        }, new KeyValue(transitionProperty(), transitionStartValue, Interpolator.EASE_OUT));
        // At the end the transition reaches 1, the next label is hidden again and the control is
        // told to clear its first status; if that changes the status properties, the listeners
        // registered in the constructor feed the result back into setStatus.
        KeyFrame k2 = new KeyFrame(duration, event -> {
            if (CACHE_ANIMATION) {
                mtextCurrent.setCache(false);
                mtextNext.setCache(false);
            }

            mtextNext.setVisible(false);

            // and then we need to clear first status now that we are done!
            getSkinnable().clearFirstStatus();
        }, new KeyValue(transitionProperty(), 1, Interpolator.EASE_IN));

        timeline.getKeyFrames().setAll(k1, k2);

        timeline.play();
    }

    /** Get the value for property transition */
    private double getTransition() { return transition == null ? 0.0: transition.get(); }

    protected void handleControlPropertyChanged(String property) {
        if ("CURRENT_STATUS".equals(property)) {
            setStatus(getSkinnable().getCurrentStatus(), getSkinnable().getNextStatus());
        } else if ("NEXT_STATUS".equals(property)) {
            setStatus(getSkinnable().getCurrentStatus(), getSkinnable().getNextStatus());
        } else if ("WIDTH".equals(property)) {
            // Width and height changes size the clips to the labels' current sizes; layoutChildren
            // sets them again from the content size on the next layout pass.
            clipRectCurrentMessage.setWidth(mtextCurrent.getWidth());
            clipRectNextMessage.setWidth(mtextNext.getWidth());
        } else if ("HEIGHT".equals(property)) {
            clipRectCurrentMessage.setHeight(mtextCurrent.getHeight());
            clipRectNextMessage.setHeight(mtextNext.getHeight());
        }
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        final double contentWidth = snapSize(w);
        final double contentHeight = snapSize(h);

        mtextCurrent.resize(contentWidth, contentHeight);
        clipRectCurrentMessage.setWidth(contentWidth);
        // With a content height of 20 and t = 0.25, the current clip is 15 tall from the top, and
        // the next clip is 5 tall starting at y 15.
        clipRectCurrentMessage.setHeight(contentHeight * (1 - getTransition()));

        // the next message is revealed from the bottom as the transition progresses
        mtextNext.resize(contentWidth, contentHeight);
        clipRectNextMessage.setWidth(contentWidth);
        clipRectNextMessage.setHeight(contentHeight * getTransition());
        clipRectNextMessage.setY(contentHeight * (1 - getTransition()));
    }

    private void setStatus(StatusLabel.StatusItem statusCurrent, StatusLabel.StatusItem statusNext) {
        // to save on calls to runlater - let's see if real quick we should make changes
        if (mstatusCurrent != null && mstatusCurrent.equals(statusCurrent) && mstatusNext != null && mstatusNext.equals(statusNext)) {
            return;
        }

        mstatusNext = statusNext;
        mstatusCurrent = statusCurrent;

        boolean fRunAnim = false;
        // check if we should animate
        if (getSkinnable().isAnimated()) {
            transitionStartValue = 0;
            setTransition(0.0);
            // Animated with nothing queued, the transition is reset and only a relayout is
            // requested; with a queued status the timeline starts inside the deferred block, after
            // the texts are set.
            if (mstatusNext == null) {
                getSkinnable().requestLayout();
            } else {
                fRunAnim = true;
            }
        } else {
            if (mstatusNext == null) {
                // When not animating and nothing is queued, t = 0 keeps the current message
                // shown. A queued status sets t = 0 and shows the current one too.
                setTransition(0.0);
            } else {
                setTransition(0.0);
            }
            getSkinnable().requestLayout();
        }

        final boolean fR = fRunAnim;
        // The deferred block reads the fields, not the parameters, so if setStatus runs again
        // before it executes, it applies the newest statuses. A null status shows empty text and
        // no graphic.
        Platform.runLater(() -> {
            mtextNext.setText(mstatusNext == null ? "" : mstatusNext.getText());
            mtextNext.setGraphic(mstatusNext == null ? null : mstatusNext.getGraphic());

            mtextCurrent.setText(mstatusCurrent == null ? "" : mstatusCurrent.getText());
            mtextCurrent.setGraphic(mstatusCurrent == null ? null : mstatusCurrent.getGraphic());

            if (fR) {
                doAnimationTransition();
            }
        });

    }
    
    /**
     * Goes through transitionProperty, which creates the property on first use.
     */
    private void setTransition(double value) { transitionProperty().set(value); }
    /**
     * Indicates the progress of the transition to the next message.
     */
    public DoubleProperty transitionProperty() {
        if (transition == null) {
            // Every change of the value invalidates it and requests layout on the control, so each
            // timeline step re-runs layoutChildren and moves the clips.
            transition = new SimpleDoubleProperty(this, "transition", 0.0) {
                @Override protected void invalidated() {
                    getSkinnable().requestLayout();
                }
            };
        }
        return transition;
    }
}
