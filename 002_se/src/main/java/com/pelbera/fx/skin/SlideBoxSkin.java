/*
 * Skin for a container that shows one content node and slides it in or out from one edge or corner
 * of the control. A transition value from 0 (collapsed) to 1 (expanded) scales the container along
 * the sliding axis, both in the preferred size and in layoutChildren, and a clip rectangle of the
 * same size hides whatever does not fit. Changes to the expanded flag go through setExpanded,
 * which either jumps straight to 0 or 1 or hands off to doAnimationTransition to animate the value
 * with a Timeline. Every change of the value triggers a new layout of the container.
 */
package com.pelbera.fx.skin;

import com.pelbera.fx.SlideBox;
import com.pelbera.fx.behavior.SlideBoxBehavior;
import com.sun.javafx.PlatformUtil;
import com.sun.javafx.scene.control.skin.BehaviorSkinBase;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class SlideBoxSkin extends BehaviorSkinBase<SlideBox, SlideBoxBehavior> {

	/**
	 * Clip in the container's own coordinates; layoutChildren keeps it the same size as the
	 * container, so content outside the shrunken area is not drawn.
	 */
	private Rectangle clipRect;
	private final StackPane contentContainer;
	private Node content;

	private Timeline timeline;
	/**
	 * Value the next animation starts from; setExpanded captures the current transition here so a
	 * reversed animation continues from where the last one stopped.
	 */
	private double transitionStartValue;
	private DoubleProperty transition;

	/**
	 * On embedded platforms the content is cached as a bitmap while an animation runs, and caching
	 * is switched off again at its last frame.
	 */
	private static final boolean CACHE_ANIMATION = PlatformUtil
			.isEmbedded();

	public SlideBoxSkin(SlideBox box) {
		super(box, new SlideBoxBehavior(box));

		clipRect = new Rectangle();
		transitionStartValue = 0;

		content = getSkinnable().getContent();
		contentContainer = new StackPane() {
			{
				getStyleClass().setAll("content");
				if (content != null) {
					getChildren().setAll(content);
				}
			}
		};
		contentContainer.setClip(clipRect);

		// When animation is on, the transition is already 1 here, so the timeline that setExpanded
		// starts runs from 1 to 1 and its first frame only makes the content visible.
		if (box.isExpandedFlag()) {
			setTransition(1);
			setExpanded(box.isExpandedFlag());
		} else {
			setTransition(0);
			if (content != null) {
				content.setVisible(false);
			}
		}

		getChildren().setAll(contentContainer);

		registerChangeListener(box.contentProperty(), "CONTENT");
		registerChangeListener(box.expandedFlagProperty(), "EXPANDED");
		registerChangeListener(box.widthProperty(), "WIDTH");
		registerChangeListener(box.heightProperty(), "HEIGHT");
	}

	@Override
	protected double computeMaxHeight(double w, double t, double r, double b, double l) {
		// With a horizontal side the height is the sliding axis, so the maximum is pinned to the
		// transition-scaled preferred height; otherwise height may grow freely.
		if (getSkinnable().getSide().isHorizontal()) {
			return computePrefHeight(w, t, r, b, l);
		} else {
			return Double.MAX_VALUE;
		}
	}

	@Override
	protected double computeMaxWidth(double h, double t, double r, double b, double l) {
		if (getSkinnable().getSide().isHorizontal()) {
			return Double.MAX_VALUE;
		} else {
			return computePrefWidth(h, t, r, b, l);
		}
	}

	@Override
	protected double computeMinHeight(double width, double topInset,
			double rightInset, double bottomInset, double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computeMinWidth(double height, double topInset, double rightInset,
			double bottomInset, double leftInset) {
		return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computePrefHeight(double width, double topInset, double rightInset,
			double bottomInset, double leftInset) {
		if (getSkinnable().getSide().isHorizontal()) {
			// Example: content prefers 200 px in height, transition is 0.25 and the insets are 5
			// and 5, giving snapSize(50) + 10 = 60.
			return snapSize(contentContainer.prefHeight(width) * getTransition())
					+ topInset + bottomInset;
		} else {
			return snapSize(contentContainer.prefHeight(width)) + topInset
					+ bottomInset;
		}
	}

	@Override
	protected double computePrefWidth(double height, double topInset, double rightInset,
			double bottomInset, double leftInset) {
		if (getSkinnable().getSide().isHorizontal()) {
			return snapSize(contentContainer.prefWidth(height)) + leftInset
					+ rightInset;
		} else {
			return snapSize(contentContainer.prefWidth(height) * getTransition())
					+ leftInset + rightInset;
		}
	}

	private void doAnimationTransition() {
		// Without content there is nothing to animate, so the transition value stays as it is.
		if (content == null) {
			return;
		}
		Duration duration;
		if (timeline != null
				&& timeline.getStatus() != Animation.Status.STOPPED) {
			duration = timeline.getCurrentTime();
			timeline.stop();
		} else {
			duration = Duration.millis(getSkinnable().getTransitionDuration());
		}
		timeline = new Timeline();
		timeline.setCycleCount(1);
		KeyFrame k1, k2;
		if (getSkinnable().isExpandedFlag()) {
			// The content must become visible at the first frame of expanding, because it was
			// hidden when the last collapse finished.
			k1 = new KeyFrame(Duration.ZERO, event -> {
				if (content != null) {
					if (CACHE_ANIMATION) {
						content.setCache(true);
					}
					content.setVisible(true);
				}
			}, new KeyValue(transitionProperty(), transitionStartValue, getSkinnable()
					.expandInterpolatorStartProperty().get()));
			k2 = new KeyFrame(duration, event -> {
				if (content != null && CACHE_ANIMATION) {
					content.setCache(false);
				}
			}, new KeyValue(transitionProperty(), 1, getSkinnable()
					.expandInterpolatorEndProperty().get()));
		} else {
			k1 = new KeyFrame(Duration.ZERO, event -> {
				if (content != null && CACHE_ANIMATION) {
					content.setCache(true);
				}
			}, new KeyValue(transitionProperty(), transitionStartValue,
					getSkinnable().collapseInterpolatorStartProperty().get()));
			// Content is hidden only once the collapse has finished, so it stays visible while it
			// slides out.
			k2 = new KeyFrame(duration, event -> {
				if (content != null) {
					content.setVisible(false);
					if (CACHE_ANIMATION) {
						content.setCache(false);
					}
				}
			}, new KeyValue(transitionProperty(), 0, getSkinnable()
					.collapseInterpolatorEndProperty().get()));
		}
		timeline.getKeyFrames().setAll(k1, k2);
		timeline.play();
	}

	public StackPane getContentContainer() {
		return contentContainer;
	}

	private double getTransition() {
		// Reads 0 without creating the property, so the size methods can be called before any
		// transition is set.
		return transition == null ? 0 : transition.get();
	}

	@Override
	protected void handleControlPropertyChanged(String propertyReference) {
		super.handleControlPropertyChanged(propertyReference);

		if ("CONTENT".equals(propertyReference)) {
			content = getSkinnable().getContent();
			if (content == null) {
				contentContainer.getChildren().clear();
			} else {
				contentContainer.getChildren().setAll(content);
			}
		} else if ("EXPANDED".equals(propertyReference)) {
			setExpanded(getSkinnable().isExpandedFlag());
		} else if ("WIDTH".equals(propertyReference)) {
			// Keeps the clip in step with the container on resize; layoutChildren also sets both
			// sides after every layout pass.
			clipRect.setWidth(contentContainer.getWidth());
		} else if ("HEIGHT".equals(propertyReference)) {
			clipRect.setHeight(contentContainer.getHeight());
		}
	}

	@Override
	protected void layoutChildren(double x, double y, double w, double h) {
		double contentWidth = 0, contentHeight = 0, contentX = 0, contentY = 0;
		switch (getSkinnable().getSide()) {
		case TOP:
			contentWidth = snapSize(w);
			// Top edge: full width, height scaled by the transition, anchored at the top.
			contentHeight = snapSize(h * getTransition());

			contentX = snapPosition(x);
			contentY = snapPosition(y);
			break;
		case BOTTOM:
			contentWidth = snapSize(w);
			contentHeight = snapSize(h * getTransition());

			contentX = snapPosition(x);
			// Anchored to the bottom so the content grows upward. Example: h = 200 and transition
			// 0.3 give a height of 60 at y = 140.
			contentY = snapPosition(h - contentHeight);
			break;
		case LEFT:
			contentWidth = snapSize(w * getTransition());
			contentHeight = snapSize(h);

			contentX = snapPosition(x);
			contentY = snapPosition(y);
			break;
		case RIGHT:
			contentWidth = snapSize(w * getTransition());
			contentHeight = snapSize(h);

			// Right edge: the width grows leftward from the right edge, as the bottom case does
			// for height.
			contentX = snapPosition(w - contentWidth);
			contentY = snapPosition(y);
			break;
		case TOP_LEFT:
			// Corner sides scale both width and height, and the corner's own edges set where the
			// container is anchored.
			contentWidth = snapSize(w * getTransition());
			contentHeight = snapSize(h * getTransition());

			contentX = snapPosition(x);
			contentY = snapPosition(y);
			break;
		case TOP_RIGHT:
			contentWidth = snapSize(w * getTransition());
			contentHeight = snapSize(h * getTransition());

			contentX = snapPosition(w - contentWidth);
			contentY = snapPosition(y);
			break;
		case BOTTOM_LEFT:
			contentWidth = snapSize(w * getTransition());
			contentHeight = snapSize(h * getTransition());

			contentX = snapPosition(x);
			contentY = snapPosition(h - contentHeight);
			break;
		case BOTTOM_RIGHT:
			contentWidth = snapSize(w * getTransition());
			contentHeight = snapSize(h * getTransition());

			contentX = snapPosition(w - contentWidth);
			contentY = snapPosition(h - contentHeight);
			break;
		default:
			break;
		}

		contentContainer.resize(contentWidth, contentHeight);
		contentContainer.relocate(contentX, contentY);

		clipRect.setWidth(contentWidth);
		clipRect.setHeight(contentHeight);
	}

	private void setExpanded(boolean expanded) {
		// Animation is used only when it is enabled and the duration is positive. A duration of 0
		// or less jumps straight to the end state.
		if (getSkinnable().isAnimated()
				&& getSkinnable().getTransitionDuration() > 0) {
			transitionStartValue = getTransition();
			doAnimationTransition();
		} else {
			if (expanded) {
				setTransition(1);
			} else {
				setTransition(0);
			}
			if (content != null) {
				content.setVisible(expanded);
			}
			// Layout is requested explicitly because the jump path has no timeline to drive
			// repeated updates.
			getSkinnable().requestLayout();
		}
	}

	private void setTransition(double value) {
		transitionProperty().set(value);
	}

	public DoubleProperty transitionProperty() {
		if (transition == null) {
			// Created lazily with 0 as its default. Its listener asks the container for a new
			// layout on each change, and layoutChildren then reads the new value.
			transition = new SimpleDoubleProperty(this, "transition", 0);
			transition.addListener(observable -> contentContainer.requestLayout());
		}
		return transition;
	}
}
