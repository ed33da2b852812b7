/*
 * Skin that shows a control's current and next status in two labels laid over the same area and
 * replaces one with the other by a wipe. Both labels are sized to the full content box, and a
 * transition value from 0 to 1 moves the boundary between the shown part of the current label and
 * the shown part of the next one. Changes to either status go through setStatus, which resets the
 * transition to 0 and sets the label texts in a later pulse of the FX thread. When animated, it
 * then runs doAnimationTransition, whose last frame hides the next label and calls
 * clearFirstStatus on the control.
 */
package com.pelbera.fx.skin;

import com.pelbera.fx.StatusLabel;
import com.pelbera.fx.StatusLabel.StatusItem;
import com.pelbera.fx.behavior.StatusLabelBehavior;
import com.sun.javafx.PlatformUtil;
import com.sun.javafx.scene.control.skin.BehaviorSkinBase;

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

public class StatusLabelSkin extends BehaviorSkinBase<StatusLabel, StatusLabelBehavior> {

	private Rectangle clipRectCurrentMessage, clipRectNextMessage;

	/**
	 * mtextCurrent shows the current status and mtextNext the next one; each has its own clip
	 * rectangle.
	 */
	private Label mtextNext, mtextCurrent;
	private StatusItem mstatusCurrent, mstatusNext;

	private Timeline timeline;
	private double transitionStartValue;
	private DoubleProperty transition;

	/**
	 * Fixed length of a full, uninterrupted wipe: 350 ms.
	 */
	public static final Duration TRANSITION_DURATION = new Duration(350);

	private static final boolean CACHE_ANIMATION = PlatformUtil.isEmbedded();

	public StatusLabelSkin(StatusLabel lbl) {
		super(lbl, new StatusLabelBehavior(lbl));

		clipRectCurrentMessage = new Rectangle();

		mtextCurrent = new Label();
		bindLabel(mtextCurrent);
		mtextCurrent.setClip(clipRectCurrentMessage);

		clipRectNextMessage = new Rectangle();
		mtextNext = new Label();
		bindLabel(mtextNext);
		mtextNext.setClip(clipRectNextMessage);

		transitionStartValue = 0;
		setTransition(0);

		getChildren().setAll(mtextCurrent, mtextNext);

		registerChangeListener(lbl.currentStatusProperty(), "CURRENT_STATUS");
		registerChangeListener(lbl.nextStatusProperty(), "NEXT_STATUS");
		registerChangeListener(lbl.widthProperty(), "WIDTH");
		registerChangeListener(lbl.heightProperty(), "HEIGHT");
	}

	/**
	 * Binds the label's appearance properties to those of the control.
	 * 
	 * @param lbl the label to bind
	 */
	protected void bindLabel(Label lbl) {
		// Text and graphic are not bound here; setStatus sets them on each status change.
		lbl.textAlignmentProperty().bind(getSkinnable().textAlignmentProperty());
		lbl.alignmentProperty().bind(getSkinnable().alignmentProperty());

		lbl.backgroundProperty().bind(getSkinnable().backgroundProperty());
		lbl.borderProperty().bind(getSkinnable().borderProperty());
		lbl.ellipsisStringProperty().bind(getSkinnable().ellipsisStringProperty());
		lbl.fontProperty().bind(getSkinnable().fontProperty());
		lbl.graphicTextGapProperty().bind(getSkinnable().graphicTextGapProperty());
	}

	@Override
	protected double computeMinHeight(double width, double topInset, double rightInset,
			double bottomInset, double leftInset) {
		// Example: a minimum label height of 20 with transition 0.5 gives 10 plus the insets.
		return snapSize(mtextCurrent.minHeight(width) * getTransition())
				+ topInset + bottomInset;
	}

	@Override
	protected double computeMinWidth(double height, double topInset,
			double rightInset, double bottomInset, double leftInset) {
		// The wider of the two labels decides, so either message fits without resizing when they
		// swap.
		return leftInset + rightInset + snapSize(Math.max(mtextCurrent.minWidth(height), mtextNext.minWidth(height)));
	}

	@Override
	protected double computePrefHeight(double width, double topInset,
			double rightInset, double bottomInset, double leftInset) {
		return snapSize(mtextCurrent.prefHeight(width)) + topInset + bottomInset;
	}

	@Override
	protected double computePrefWidth(double height, double topInset,
			double rightInset, double bottomInset, double leftInset) {
		return snapSize(Math.max(mtextCurrent.prefWidth(height), mtextNext.prefWidth(height))) + leftInset + rightInset;
	}

	private void doAnimationTransition() {
		Duration duration;
		// An interrupted wipe is restarted with the time the old one had already run, not the full
		// 350 ms.
		if (timeline != null && timeline.getStatus() != Animation.Status.STOPPED) {
			duration = timeline.getCurrentTime();
			timeline.stop();
		} else {
			duration = TRANSITION_DURATION;
		}
		timeline = new Timeline();
		timeline.setCycleCount(1);
		KeyFrame k1, k2;
		k1 = new KeyFrame(Duration.ZERO, event -> {
			if (CACHE_ANIMATION) {
				mtextCurrent.setCache(true);
				mtextNext.setCache(true);
			}
			// The next label becomes visible at the first frame, while its clip still has zero
			// height.
			mtextNext.setVisible(true);
		}, new KeyValue(transitionProperty(), transitionStartValue, Interpolator.EASE_OUT));
		k2 = new KeyFrame(duration, event -> {
			if (CACHE_ANIMATION) {
				mtextCurrent.setCache(false);
				mtextNext.setCache(false);
			}
			// At this frame the transition is 1, so the current label's clip has zero height as
			// the next label is hidden.
			mtextNext.setVisible(false);
			getSkinnable().clearFirstStatus();
		}, new KeyValue(transitionProperty(), 1, Interpolator.EASE_IN));
		timeline.getKeyFrames().setAll(k1, k2);
		timeline.play();
	}

	private double getTransition() {
		return transition == null ? 0 : transition.get();
	}

	@Override
	protected void handleControlPropertyChanged(String propertyReference) {
		super.handleControlPropertyChanged(propertyReference);

		if ("CURRENT_STATUS".equals(propertyReference)) {
			setStatus(getSkinnable().getCurrentStatus(), getSkinnable().getNextStatus());

		} else if ("NEXT_STATUS".equals(propertyReference)) {
			setStatus(getSkinnable().getCurrentStatus(), getSkinnable().getNextStatus());

		} else if ("WIDTH".equals(propertyReference)) {

			// Matches the clips to the labels' size; layoutChildren then sets their heights scaled
			// by the transition.
			clipRectCurrentMessage.setWidth(mtextCurrent.getWidth());
			clipRectNextMessage.setWidth(mtextNext.getWidth());
		} else if ("HEIGHT".equals(propertyReference)) {

			clipRectCurrentMessage.setHeight(mtextCurrent.getHeight());
			clipRectNextMessage.setHeight(mtextNext.getHeight());
		}
	}

	@Override
	protected void layoutChildren(double x, double y, double w, double h) {
		double contentWidth = snapSize(w), contentHeight = snapSize(h);

		mtextCurrent.resize(contentWidth, contentHeight);

		// the current message shrinks from the bottom while the next one is revealed below it
		clipRectCurrentMessage.setWidth(contentWidth);
		clipRectCurrentMessage.setHeight(contentHeight * (1 - getTransition()));

		mtextNext.resize(contentWidth, contentHeight);

		clipRectNextMessage.setWidth(contentWidth);
		clipRectNextMessage.setHeight(contentHeight * getTransition());
		clipRectNextMessage.setY(contentHeight * (1 - getTransition()));

	}

	private void setStatus(StatusItem statusCurrent, StatusItem statusNext) {
		// A call is skipped only when both stored statuses are non-null and equal to the new ones.
		// A call with a null next status always goes on.
		if (mstatusCurrent != null && mstatusCurrent.equals(statusCurrent) &&
				(mstatusNext != null && mstatusNext.equals(statusNext))) {
			return;
		}

		mstatusNext = statusNext;
		mstatusCurrent = statusCurrent;
		boolean fRunAnim = false;
		if (getSkinnable().isAnimated()) {
			// Each new status pair starts the wipe from 0 and does not continue a partial one.
			transitionStartValue = 0;
			setTransition(0);
			if (mstatusNext == null) {
				getSkinnable().requestLayout();
			} else {
				fRunAnim = true;
			}
		} else {
			if (mstatusNext == null) {
				// Without animation and no next status, the transition goes to 0. This keeps the
				// current message fully shown and the empty next label clipped away.
				setTransition(0);
			} else {
				setTransition(0);
			}

			getSkinnable().requestLayout();
		}
		// Effectively final copy of the flag so the deferred lambda can read it.
		boolean fR = fRunAnim;

		// The lambda reads the fields when it runs, so if setStatus is called several times before
		// then, every pending run uses the latest statuses. The animation starts only after the
		// texts are set, so the next label shows its new text from the first frame.
		Platform.runLater(() -> {
			mtextNext.setText(mstatusNext == null ? "" : mstatusNext.getText());
			mtextNext.setGraphic(mstatusNext == null ? null : mstatusNext.getGraphic());

			mtextCurrent.setText(mstatusCurrent == null ? "" : mstatusCurrent.getText());
			mtextCurrent.setGraphic(mstatusCurrent == null ? null : mstatusCurrent.getGraphic());

			if (fR)
				doAnimationTransition();

		});
	}

	private void setTransition(double value) {
		transitionProperty().set(value);
	}

	public DoubleProperty transitionProperty() {
		if (transition == null) {
			// Created lazily; each invalidation asks the control for a new layout, so
			// layoutChildren recomputes both clips from the new value.
			transition = new SimpleDoubleProperty(this, "transition", 0) {
				@Override
				protected void invalidated() {
					getSkinnable().requestLayout();
				}
			};
		}
		return transition;
	}
}
