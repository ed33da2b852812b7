/*
 * Collapses and expands a SlideBox's content toward its configured side by scaling a content
 * StackPane with a transition value that runs from 0 (collapsed) to 1 (expanded). Each change to
 * that value requests layout. layoutChildren multiplies the width, the height or both by it,
 * anchors the pane to the side, and resizes a clip rectangle so that only the visible part
 * renders. Changes to the expanded flag go through setExpanded, which either jumps straight to 0
 * or 1 or plays a Timeline starting from the current value. Content, width and height changes are
 * routed by key through handleControlPropertyChanged. Preferred, minimum and maximum sizes follow
 * the transition along the sliding axis.
 */
package com.pelbera.fx.skin;

import com.pelbera.fx.SlideBox;
import com.pelbera.fx.behavior.SlideBoxBehavior;

import javafx.scene.control.SkinBase;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * This is a simple collapsible node. Contents of box will be placed into contentContainer and will collapse towards
 * the side set on the box.
 */

public class SlideBoxSkin extends SkinBase<SlideBox> {

	/**
	 * Read once when the class loads. When true, the content node is cached while an animation
	 * runs and uncached when it ends.
	 */
	private static final boolean CACHE_ANIMATION = Boolean.getBoolean("com.sun.javafx.isEmbedded");

	private final StackPane contentContainer;

	private Node content;

	private Timeline timeline;
	
	private Rectangle clipRect = new Rectangle();
	private DoubleProperty transition;
	/**
	 * Transition value at which the next animation starts. setExpanded captures it so that a
	 * reversal mid-slide continues from the current size.
	 */
	private double transitionStartValue = 0.0D;
	

	public SlideBoxSkin(final SlideBox slideBox) {
		super(slideBox);
		new SlideBoxBehavior(slideBox);
		content = slideBox.getContent();

		contentContainer = new StackPane() {
			{
				getStyleClass().setAll("content");

				if (content != null) {
					getChildren().setAll(content);
				}
			}
		};
		
		//remember to clip so we only render the part actually shown
		contentContainer.setClip(clipRect);
										
		// An expanded box starts at full transition and then goes through setExpanded. A collapsed
		// box starts at 0 with its content hidden.
		if (slideBox.isExpandedFlag()) {
			setTransition(1.0D);
			setExpanded(slideBox.isExpandedFlag());
		} else {
			setTransition(0.0D);
			if (content != null) {
				content.setVisible(false);
			}
		}

		getChildren().setAll(new Node[] { contentContainer });

		// Each listener passes a fixed key to handleControlPropertyChanged, which dispatches on
		// that key.
		registerChangeListener(slideBox.contentProperty(), o -> handleControlPropertyChanged("CONTENT"));
		registerChangeListener(slideBox.expandedFlagProperty(), o -> handleControlPropertyChanged("EXPANDED"));
		registerChangeListener(slideBox.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
		registerChangeListener(slideBox.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));		
	}

	@Override
	protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		// On a horizontal side, the height is capped at the preferred height, which shrinks with
		// the transition. Otherwise the height is unbounded. computeMaxWidth mirrors this for
		// width.
		if (getSkinnable().getSide().isHorizontal()) {
			return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
		} else {
			return java.lang.Double.MAX_VALUE;
		}
	}

	@Override
	protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		if (getSkinnable().getSide().isHorizontal()) {
			return java.lang.Double.MAX_VALUE;
		} else {
			return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
		}
	}

	@Override
	protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		// Minimum equals preferred, so the box cannot be squeezed below its current slid size.
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		if (getSkinnable().getSide().isHorizontal()) {
			// Only the sliding dimension is scaled. For example, a preferred content height of 100
			// at transition 0.25 gives 25 plus the top and bottom insets.
			return snapSize(contentContainer.prefHeight(width) * getTransition()) + topInset + bottomInset;
		} else {
			return snapSize(contentContainer.prefHeight(width)) + topInset + bottomInset;
		}
	}

	@Override
	protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		if (getSkinnable().getSide().isHorizontal()) {
			return snapSize(contentContainer.prefWidth(height)) + leftInset + rightInset;
		} else {
			return snapSize(contentContainer.prefWidth(height) * getTransition()) + leftInset + rightInset;
		}
	}

	private void doAnimationTransition() {
		if (content == null) {
			return;
		}
		
		// By default the animation lasts transitionDuration milliseconds.
		Duration currentTime = Duration.millis(getSkinnable().getTransitionDuration());		
		//reuse the elapsed time of a running animation
		if ((timeline != null) && (timeline.getStatus() != Timeline.Status.STOPPED)) {
			// When an animation is still running, the new one lasts as long as the old one had
			// already played. For example, reversing 120 ms into a 300 ms slide animates back over
			// 120 ms from the current transition value.
			currentTime = timeline.getCurrentTime();
			timeline.stop();
		}
		timeline = new Timeline();
		timeline.setCycleCount(1);

		final KeyFrame k1, k2;
				
		// Expanding makes the content visible at time zero so it shows while it grows, then drives
		// the transition from transitionStartValue to 1 using the expand interpolators.
		if (getSkinnable().isExpandedFlag()) {
			k1 = new KeyFrame(Duration.ZERO, new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					if (content != null) {
						if (CACHE_ANIMATION) {
							content.setCache(true);
						}
						content.setVisible(true);
					}
				}
			}, new KeyValue[] {
					new KeyValue(transitionProperty(), transitionStartValue, getSkinnable().expandInterpolatorStartProperty().get()) });
			k2 = new KeyFrame(currentTime, new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					if ((content != null) && CACHE_ANIMATION) {
						content.setCache(false);
					}
				}
			}, new KeyValue[] {
					new KeyValue(transitionProperty(), Integer.valueOf(1), getSkinnable().expandInterpolatorEndProperty().get()) });
		} else {
			// Collapsing keeps the content visible while it shrinks toward 0 and hides it only in
			// the final key frame.
			k1 = new KeyFrame(Duration.ZERO, new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					if ((content != null) && CACHE_ANIMATION) {
						content.setCache(true);
					}
				}
			}, new KeyValue[] {
					new KeyValue(transitionProperty(), transitionStartValue, getSkinnable().collapseInterpolatorStartProperty().get()) });
			k2 = new KeyFrame(currentTime, new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					if (content != null) {
						content.setVisible(false);

						if (CACHE_ANIMATION) {
							content.setCache(false);
						}
					}
				}
			}, new KeyValue[] {
					new KeyValue(transitionProperty(), Integer.valueOf(0), getSkinnable().collapseInterpolatorEndProperty().get()) });
		}

		// Replaces all key frames at once, so each run of the Timeline holds exactly the start
		// frame and the end frame.
		timeline.getKeyFrames().setAll(new KeyFrame[] { k1, k2 });
		timeline.play();
	}

	public StackPane getContentContainer() {
		return contentContainer;
	}

	private double getTransition() {
		// Returns 0 until the property has been created, so sizing and layout treat the box as
		// collapsed before then.
		return transition == null ? 0.0D : transition.get();
	}

	protected void handleControlPropertyChanged(String property) {
		if ("CONTENT".equals(property)) {
			content = getSkinnable().getContent();
			if (content == null) {
				contentContainer.getChildren().clear();
			} else {
				contentContainer.getChildren().setAll(new Node[] { content });
			}
		} else if ("EXPANDED".equals(property)) {
			setExpanded(getSkinnable().isExpandedFlag());
		} else if ("WIDTH".equals(property)) {
			// Keeps the clip matched to the container's current size between layout passes.
			// layoutChildren also sets the clip.
			clipRect.setWidth(contentContainer.getWidth());	
		} else if ("HEIGHT".equals(property)) {
			clipRect.setHeight(contentContainer.getHeight());
		}
	}

	@Override
	protected void layoutChildren(double x, double y, double w, double h) {
		double contentWidth = 0.0D;
		double contentHeight = 0.0D;
		double contentX = 0.0D;
		double contentY = 0.0D;

		// Each side anchors the scaled pane differently. Bottom and right sides align the far
		// edge. For example, with h = 200 at transition 0.5 on BOTTOM, contentHeight is 100 and
		// contentY is 100. Corner sides scale both dimensions.
		switch (getSkinnable().getSide()) {
			case TOP:
				contentWidth = snapSize(w);
				contentHeight = snapSize(h * getTransition());
				contentX = snapPosition(x);
				contentY = snapPosition(y);
				break;
			case BOTTOM:
				contentWidth = snapSize(w);
				contentHeight = snapSize(h * getTransition());
				contentX = snapPosition(x);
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
				contentX = snapPosition(w - contentWidth);
				contentY = snapPosition(y);
				break;
			case TOP_LEFT:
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
		}

		contentContainer.resize(contentWidth, contentHeight);
		contentContainer.relocate(contentX, contentY);

		//set new heights for clip
		clipRect.setWidth(contentWidth);
		clipRect.setHeight(contentHeight);
	}

	private void setExpanded(boolean expanded) {
		// Animates only when the box is animated and the duration is positive. Otherwise the
		// transition jumps to 0 or 1, visibility is set directly, and a layout is requested.
		if (getSkinnable().isAnimated() && (getSkinnable().getTransitionDuration() > 0.0D)) {
			transitionStartValue = getTransition();
			doAnimationTransition();
		} else {
			if (expanded) {
				setTransition(1.0D);
			} else {
				setTransition(0.0D);
			}

			if (content != null) {
				content.setVisible(expanded);
			}

			getSkinnable().requestLayout();
		}
	}

	private void setTransition(double value) {
		transitionProperty().set(value);
	}

	public DoubleProperty transitionProperty() {
		// Created on first access. The listener requests a container layout on every change, so
		// each animation frame moves and clips the content.
		if (transition == null) {
			transition = new SimpleDoubleProperty(this, "transition", 0.0D);
			transition.addListener((observable) -> {
				contentContainer.requestLayout();
			});
		}
		return transition;
	}	
}
