/*
 * Draws a round progress indicator for a BProgressView as two open arcs, a full background ring
 * and a progress arc drawn over it, plus a centred percentage text. Listeners on the control feed
 * its progress into a private progress property, and that property's listener sets the arc length
 * and colour and then requests layout. A progress of -1 means indeterminate: it starts a looping
 * timeline instead of changing the arc. layoutChildren sizes both arcs to the smaller of content
 * width and height, then refreshes and re-centres the text.
 */
package com.pelbera.fx.skin;

import com.pelbera.fx.BProgressView;
import com.pelbera.fx.PelberaFXUtil;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.SkinBase;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class BProgressViewSkin extends SkinBase<BProgressView> {
	/**
	 * Default length of one indeterminate cycle, used when no cycle is already running.
	 */
	private static final Duration LAP_DURATION = Duration.millis(250);
	private static final double DEFAULT_PREFERRED_WIDTH  = 18;
	private static final double DEFAULT_PREFERRED_HEIGHT = 18;
	
	/**
	 * Stroke width and radius are these fractions of the inner size, applied in getArcBackground,
	 * getArcProgress and layoutChildren.
	 */
	private static final double INNER_CIRCLE_THICKNESS_FACTOR = 0.1819549;
	private static final double INNER_CIRCLE_RADIUS_FACTOR = 0.48590226;
	
	private DoubleProperty mpropSize;
	private DoubleProperty mpropInnerContentFactor;
	/**
	 * Bound to size times the inner content factor, so it follows every size change made in
	 * layoutChildren.
	 */
	private DoubleProperty mpropInnerSize;
	private DoubleProperty mpropProgress;
	private DoubleProperty mpropIndetermineProgress;
	
	protected Arc mbarBackground;
	private Arc mbarProgress;
	private Text mtextProgress;
	
	/**
	 * Gradient settings are captured here once and refreshed only in redraw, so setBarColor reads
	 * these copies rather than the control.
	 */
	private boolean colorGradientEnabled;
	private int noOfGradientStops;
	
	private Timeline mTimelineIndetermined;
	
	public BProgressViewSkin(BProgressView control) {
		super(control);
		this.colorGradientEnabled = control.isGradientBarEnabled();
		this.noOfGradientStops = control.getGradientBarStops().size();
		
		init();
		initGraphics();
		registerListeners();
		
		// Runs after registerListeners so the initial value reaches the arc through the progress
		// listener.
		setProgress(getSkinnable().getProgress());
	}
	
	/**
	 * When a cycle is already running, the new timeline's cycle length is the time that cycle has
	 * run so far; otherwise it is LAP_DURATION. Each cycle moves the indeterminate value linearly
	 * from 0 to 1 and repeats without end.
	 */
	private void doStartAnimationIndetermined() {
		Duration duration;
		if(mTimelineIndetermined != null && mTimelineIndetermined.getStatus() != Animation.Status.STOPPED) {
			duration = mTimelineIndetermined.getCurrentTime();
			mTimelineIndetermined.stop();
		}else{
			duration = LAP_DURATION;
		}
		mTimelineIndetermined = new Timeline();
		mTimelineIndetermined.setCycleCount(Timeline.INDEFINITE);
		KeyFrame k1 = new KeyFrame(Duration.ZERO, (EventHandler<ActionEvent>) t -> {}, new KeyValue(indetermineProgressProperty(), 0));
	    KeyFrame k2 = new KeyFrame(duration, (EventHandler<ActionEvent>) t -> {}, new KeyValue(indetermineProgressProperty(), 1, Interpolator.LINEAR));
	    
	    mTimelineIndetermined.getKeyFrames().setAll(k1, k2);
	    mTimelineIndetermined.play();
	}
	
	private void doStopAnimationIndetermined() {
		if(mTimelineIndetermined != null && mTimelineIndetermined.getStatus() != Animation.Status.STOPPED) {
			mTimelineIndetermined.stop();
		}
	}
	
	private Arc getArcBackground() {
		if(mbarBackground == null) {
			// Centre 9,9 is half of the 18 px default size; layoutChildren overwrites centre,
			// radius and stroke once real bounds are known. Start angle 90 with length 360 gives a
			// full ring starting at the top.
			mbarBackground = new Arc(9, 9, DEFAULT_PREFERRED_WIDTH * INNER_CIRCLE_RADIUS_FACTOR, DEFAULT_PREFERRED_HEIGHT * INNER_CIRCLE_RADIUS_FACTOR, 90, 360);
			mbarBackground.setType(ArcType.OPEN);
			mbarBackground.setStrokeWidth(DEFAULT_PREFERRED_WIDTH * INNER_CIRCLE_THICKNESS_FACTOR);
			mbarBackground.setStrokeLineCap(StrokeLineCap.ROUND);
			mbarBackground.setFill(null);
			mbarBackground.getStyleClass().add("bar-background");
			// Unmanaged, so the parent's layout does not resize it; only layoutChildren places it.
			mbarBackground.setManaged(false);
		}
		return mbarBackground;
	}
	
	private Arc getArcProgress() {
		if(mbarProgress == null) {
			// Starts with length 0, so nothing is drawn until the progress listener sets a length.
			mbarProgress = new Arc(9, 9, DEFAULT_PREFERRED_WIDTH * INNER_CIRCLE_RADIUS_FACTOR, DEFAULT_PREFERRED_HEIGHT * INNER_CIRCLE_RADIUS_FACTOR, 90, 0);
			mbarProgress.getStyleClass().add("bar-progress");
			mbarProgress.setType(ArcType.OPEN);
			mbarProgress.setStrokeWidth(DEFAULT_PREFERRED_WIDTH * INNER_CIRCLE_THICKNESS_FACTOR);
			mbarProgress.setStrokeLineCap(StrokeLineCap.ROUND);
			mbarProgress.setFill(null);
			mbarProgress.setManaged(false);
		}
		return mbarProgress;
	}
	
	protected double getDefaultInnerContentFactor() {
		return 1.0;
	}
	
	protected double getInnerSize(){
		return innerSizeProperty().get();
	}
	
	protected double getSize() {
		return sizeProperty().get();
	}
	
	protected Text getTextProgress() {
		if(mtextProgress == null) {
			mtextProgress = new Text("");
			mtextProgress.getStyleClass().add("progress-text");
			mtextProgress.setManaged(false);
			// Visibility follows the control's valueVisible property through a binding.
			mtextProgress.visibleProperty().bind(getSkinnable().valueVisibleProperty());
		}
		return mtextProgress;
	}
	
	private DoubleProperty indetermineProgressProperty() {
		if(mpropIndetermineProgress == null) {
			mpropIndetermineProgress = new SimpleDoubleProperty(this, "Indetermine progress", 0d);
		}
		return mpropIndetermineProgress;
	}
	
	private void init() {
	}

	private void initGraphics() {
		getChildren().setAll(getArcBackground(), getArcProgress(), getTextProgress());
	}
	
	private DoubleProperty innerContentFactorProperty() {
		if(mpropInnerContentFactor == null) {
			mpropInnerContentFactor = new SimpleDoubleProperty(this, "inner content factor", getDefaultInnerContentFactor());
		}
		return mpropInnerContentFactor;
	}
	
	private DoubleProperty innerSizeProperty() {
		if(mpropInnerSize == null) {
			mpropInnerSize = new SimpleDoubleProperty(this, "Inner Size");
			mpropInnerSize.bind(sizeProperty().multiply(innerContentFactorProperty()));
		}
		return mpropInnerSize;
	}

	@Override
	protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
		// The indicator is square, so the smaller side wins: content 40 by 20 gives size 20.
		sizeProperty().set(((contentWidth < contentHeight) ? contentWidth : contentHeight));

		// Nothing is moved while size is 0 or less, so the arcs keep their last geometry.
		if(getSize() > 0) {
			getArcBackground().setCenterX(contentX + contentWidth * 0.5);
			// Horizontally centred across the full width but placed at the top vertically: with
			// content 40 by 20 at 0,0 the centre is 20,10.
			getArcBackground().setCenterY(contentY + getSize() * 0.5);
			
			getArcBackground().setRadiusX(getInnerSize() * INNER_CIRCLE_RADIUS_FACTOR);
			getArcBackground().setRadiusY(getInnerSize() * INNER_CIRCLE_RADIUS_FACTOR);
			getArcBackground().setStrokeWidth(getInnerSize() * INNER_CIRCLE_THICKNESS_FACTOR);
			
			getArcProgress().setCenterX(getArcBackground().getCenterX());
			getArcProgress().setCenterY(getArcBackground().getCenterY());
			getArcProgress().setRadiusX(getInnerSize() * INNER_CIRCLE_RADIUS_FACTOR);
			getArcProgress().setRadiusY(getInnerSize() * INNER_CIRCLE_RADIUS_FACTOR);
			getArcProgress().setStrokeWidth(getInnerSize() * INNER_CIRCLE_THICKNESS_FACTOR);
		}
		// Runs even when size is 0, so the text is always refreshed on layout.
		updateCount();
	}
	
	private void registerListeners() {
		getSkinnable().progressProperty().addListener(observable -> handleEvents("PROGRESS"));
		getSkinnable().widthProperty().addListener(observable -> handleEvents("RESIZE"));
		getSkinnable().heightProperty().addListener(observable -> handleEvents("RESIZE"));
		// Events from the control are routed by their type name, so the names must match the
		// strings tested in handleEvents.
		getSkinnable().setOnUpdate(event -> handleEvents(event.eventType.name()));
		progressProperty().addListener(observable -> {
			if(progressProperty().get() == 0) {
				// Progress 0 gets an explicit zero length.
				getArcProgress().setLength(0);
			}else {
				// A negative length draws clockwise from the top; with a range of 360, progress
				// 0.25 gives -90, a quarter ring.
				getArcProgress().setLength(-progressProperty().get() * getSkinnable().getRange());
			}
			setBarColor(progressProperty().get());
			getSkinnable().requestLayout();
		});
	}
	
	/**
	 * RESIZE, REDRAW and RECALC all end in redraw; any other name is ignored.
	 */
	private void handleEvents(String EVENT_TYPE) {
		if("RESIZE".equals(EVENT_TYPE)) {
			redraw();
		}else if("REDRAW".equals(EVENT_TYPE)) {
			redraw();
		}else if("RECALC".equals(EVENT_TYPE)) {
			redraw();
		}else if("VISIBILITY".equals(EVENT_TYPE)) {
			PelberaFXUtil.enableNode(getTextProgress(), getSkinnable().isValueVisible());
		}else if("PROGRESS".equals(EVENT_TYPE)) {
			setProgress(getSkinnable().getProgress());
		}
	}
	
	private void setBarColor(double VALUE) {
		// With the gradient off or fewer than two stops the stroke is left unchanged, so it keeps
		// whatever colour it had.
		if(this.colorGradientEnabled && this.noOfGradientStops > 1) {
			// The lookup position is the progress fraction itself.
			getArcProgress().setStroke(getSkinnable().getGradientLookup().getColorAt(VALUE));
		}
	}
	
	private void resizeValueText() {
		double dMaxWidth = getInnerSize() * 0.66466165;
        double fontsize = getInnerSize() * 0.92;
        
        // Text is shrunk only when it is wider than the limit; narrower text keeps its size.
        if (getTextProgress().getLayoutBounds().getWidth() > dMaxWidth) {
        	PelberaFXUtil.adjustTextSize(getTextProgress(), dMaxWidth, fontsize);
        }
        // The text box is centred on the arc centre using its current layout bounds.
        getTextProgress().relocate((getArcProgress().getCenterX() - getTextProgress().getLayoutBounds().getWidth() * 0.5), (getArcProgress().getCenterY() - getTextProgress().getLayoutBounds().getHeight() * 0.5));
	}

	private DoubleProperty progressProperty() {
		if(mpropProgress == null) {
			// Starts at -1 so that a first real value, including 0, counts as a change and fires
			// the listener.
			mpropProgress = new SimpleDoubleProperty(this, "Progress", -1);
		}
		return mpropProgress;
	}
	
	protected void redraw() {
		// Refreshes the flags captured in the constructor before recolouring with the control's
		// current progress.
		this.colorGradientEnabled = getSkinnable().isGradientBarEnabled();
		this.noOfGradientStops = getSkinnable().getGradientBarStops().size();
		setBarColor(getSkinnable().getProgress());
	}
	
	private void setIndetermined(boolean isIndetermined) {
		if(isIndetermined) {
			doStartAnimationIndetermined();
		}else {
			doStopAnimationIndetermined();
		}
	}
	
	private void setProgress(double dProgress) {
		// -1 marks an indeterminate progress
		setIndetermined(dProgress == -1);
		// Indeterminate input leaves the stored progress, and therefore the arc, at its previous
		// value.
		if(dProgress == -1) return;
		progressProperty().set(dProgress);
	}

	private DoubleProperty sizeProperty() {
		if(mpropSize == null) {
			mpropSize = new SimpleDoubleProperty(this, "Size", DEFAULT_PREFERRED_HEIGHT);
		}
		return mpropSize;
	}
	
	protected void updateCount() {
        // The fraction is scaled to a percentage and truncated: 0.457 becomes 45%. Indeterminate
        // shows empty text.
        getTextProgress().setText(getSkinnable().getProgress() == -1 ? "" : new StringBuilder().append((int)(getSkinnable().getProgress() * 100)).append("%").toString());
        resizeValueText();
    }
}
