/*
 * Animates a Region's width and height by pinning its min and max size to a scale factor times its
 * preferred size. Settings live in lazily created properties whose setters create nothing while
 * the value still equals the default. On the first frame after play, sync resolves the target node
 * and turns the from, to and by values into a start and delta per axis, and interpolate applies
 * them on every frame. An axis whose start is NaN is left untouched.
 */
package com.pelbera.fx.animation;

import javafx.animation.Transition;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.Region;
import javafx.util.Duration;

public class ScaleBoundsTransition extends Transition {

	public final void setDuration(Duration duration) {
		// Passing the 400 ms default before the property exists creates no property, and then
		// invalidated does not run, so the cycle duration is not updated here.
		if ((this.duration != null) || (!DEFAULT_DURATION.equals(duration))) {
			durationProperty().set(duration);
		}
	}

	public final Duration getDuration() {
		return (this.duration == null) ? DEFAULT_DURATION : this.duration.get();
	}

	public final ObjectProperty<Duration> durationProperty() {
		if (this.duration == null) {
			this.duration = new ObjectPropertyBase<Duration>(DEFAULT_DURATION) {
				public void invalidated() {
					// Keeps the cycle duration in step with this property on every change.
					try {
						ScaleBoundsTransition.this.setCycleDuration(ScaleBoundsTransition.this.getDuration());
					} catch (IllegalArgumentException e) {
						// If the new duration is rejected, the binding is dropped and the previous
						// cycle duration is written back before the exception is rethrown, so
						// property and cycle duration stay equal.
						if (this.isBound()) {
							this.unbind();
						}
						this.set(ScaleBoundsTransition.this.getCycleDuration());
						throw e;
					}
				}

				public Object getBean() {
					return ScaleBoundsTransition.this;
				}

				public String getName() {
					return "duration";
				}
			};
		}
		return this.duration;
	}

	public final void setFromX(double fromX) {
		// NaN is the unset default for from and to, so setting NaN on a property that does not
		// exist yet is a no-op; the same rule holds for the other from and to setters.
		if ((this.fromX != null) || (!Double.isNaN(fromX))) {
			fromXProperty().set(fromX);
		}
	}

	public final double getFromX() {
		return (this.fromX == null) ? DEFAULT_FROM_X : this.fromX.get();
	}

	public final DoubleProperty fromXProperty() {
		if (this.fromX == null) {
			this.fromX = new SimpleDoubleProperty(this, "fromX", DEFAULT_FROM_X);
		}
		return this.fromX;
	}

	public final void setFromY(double fromY) {
		if ((this.fromY != null) || (!Double.isNaN(fromY))) {
			fromYProperty().set(fromY);
		}
	}

	public final double getFromY() {
		return (this.fromY == null) ? DEFAULT_FROM_Y : this.fromY.get();
	}

	public final DoubleProperty fromYProperty() {
		if (this.fromY == null) {
			this.fromY = new SimpleDoubleProperty(this, "fromY", DEFAULT_FROM_Y);
		}
		return this.fromY;
	}

	public final void setFromZ(double fromZ) {
		if ((this.fromZ != null) || (!Double.isNaN(fromZ))) {
			fromZProperty().set(fromZ);
		}
	}

	public final double getFromZ() {
		return (this.fromZ == null) ? DEFAULT_FROM_Z : this.fromZ.get();
	}

	public final DoubleProperty fromZProperty() {
		if (this.fromZ == null) {
			this.fromZ = new SimpleDoubleProperty(this, "fromZ", DEFAULT_FROM_Z);
		}
		return this.fromZ;
	}

	public final void setToX(double toX) {
		if ((this.toX != null) || (!Double.isNaN(toX))) {
			toXProperty().set(toX);
		}
	}

	public final double getToX() {
		return (this.toX == null) ? DEFAULT_TO_X : this.toX.get();
	}

	public final DoubleProperty toXProperty() {
		if (this.toX == null) {
			this.toX = new SimpleDoubleProperty(this, "toX", DEFAULT_TO_X);
		}
		return this.toX;
	}

	public final void setToY(double toY) {
		if ((this.toY != null) || (!Double.isNaN(toY))) {
			toYProperty().set(toY);
		}
	}

	public final double getToY() {
		return (this.toY == null) ? DEFAULT_TO_Y : this.toY.get();
	}

	public final DoubleProperty toYProperty() {
		if (this.toY == null) {
			this.toY = new SimpleDoubleProperty(this, "toY", DEFAULT_TO_Y);
		}
		return this.toY;
	}

	public final void setToZ(double toZ) {
		if ((this.toZ != null) || (!Double.isNaN(toZ))) {
			toZProperty().set(toZ);
		}
	}

	public final double getToZ() {
		return (this.toZ == null) ? DEFAULT_TO_Z : this.toZ.get();
	}

	public final DoubleProperty toZProperty() {
		if (this.toZ == null) {
			this.toZ = new SimpleDoubleProperty(this, "toZ", DEFAULT_TO_Z);
		}
		return this.toZ;
	}

	public final void setByX(double byX) {
		// The by values default to 0 and are compared within EPSILON, so a value such as 1e-13
		// counts as the default and creates no property.
		if ((this.byX != null) || (Math.abs(byX - DEFAULT_BY_X) > EPSILON)) {
			byXProperty().set(byX);
		}
	}

	public final double getByX() {
		return (this.byX == null) ? DEFAULT_BY_X : this.byX.get();
	}

	public final DoubleProperty byXProperty() {
		if (this.byX == null) {
			this.byX = new SimpleDoubleProperty(this, "byX", DEFAULT_BY_X);
		}
		return this.byX;
	}

	public final void setByY(double byY) {
		if ((this.byY != null) || (Math.abs(byY - DEFAULT_BY_Y) > EPSILON)) {
			byYProperty().set(byY);
		}
	}

	public final double getByY() {
		return (this.byY == null) ? DEFAULT_BY_Y : this.byY.get();
	}

	public final DoubleProperty byYProperty() {
		if (this.byY == null) {
			this.byY = new SimpleDoubleProperty(this, "byY", DEFAULT_BY_Y);
		}
		return this.byY;
	}

	public final void setByZ(double byZ) {
		if ((this.byZ != null) || (Math.abs(byZ - DEFAULT_BY_Z) > EPSILON)) {
			byZProperty().set(byZ);
		}
	}

	public final double getByZ() {
		return (this.byZ == null) ? DEFAULT_BY_Z : this.byZ.get();
	}

	public final DoubleProperty byZProperty() {
		if (this.byZ == null) {
			this.byZ = new SimpleDoubleProperty(this, "byZ", DEFAULT_BY_Z);
		}
		return this.byZ;
	}

	public final void setNode(Region value) {
		// A null node is the default, so setNode(null) creates nothing until the property exists.
		if ((this.region != null) || (value != DEFAULT_NODE)) {
			nodeProperty().set(value);
		}
	}

	public final Region getNode() {
		return (this.region == null) ? DEFAULT_NODE : this.region.get();
	}

	public final ObjectProperty<Region> nodeProperty() {
		if (this.region == null) {
			this.region = new SimpleObjectProperty<Region>(this, "node", DEFAULT_NODE);
		}
		return this.region;
	}

	public ScaleBoundsTransition(Duration duration, Region node) {
		setDuration(duration);
		setNode(node);
		// Needed because setDuration skips the default 400 ms, and then no invalidation ever sets
		// the cycle duration.
		setCycleDuration(duration);
	}

	public ScaleBoundsTransition(Duration duration) {
		this(duration, DEFAULT_NODE);
	}

	public ScaleBoundsTransition() {
		this(DEFAULT_DURATION, DEFAULT_NODE);
	}

	public void interpolate(double frac) {
		// With false, sync recomputes only when cachedNode is null, which is the case on the first
		// frame after play.
		sync(false);

		double dValue = 1;

		if (!Double.isNaN(this.startX)) {
			// The width's preferred size is cached on first use and reused for later frames;
			// height keeps its own cached size.
			if (mdCachedSize == null) {
				// -1 asks for the preferred width without a given height.
				mdCachedSize = cachedNode.prefWidth(-1);
			}

			// With fromX 1 and toX 2, start is 1 and delta 1; at frac 0.5 with a preferred width
			// of 200, dValue is 1.5 and the width is pinned to 300.
			dValue = startX + (frac * deltaX);

			// A scale of exactly 1 resets the bound to -1
			dValue = (dValue == 1 ? -1 : dValue * mdCachedSize);

			// Max and min width are set to the same value to pin the width
			cachedNode.setMaxWidth(dValue);
			// Min is set as well as max because pinning both to the same value fixes the width; -1
			// is Region.USE_COMPUTED_SIZE, so a factor of exactly 1 frees the width again.
			cachedNode.setMinWidth(dValue);

		}

		if (!Double.isNaN(this.startY)) {
			if (mdCachedHeight == null) {
				mdCachedHeight = cachedNode.prefHeight(-1);
			}

			dValue = startY + (frac * deltaY);

			// A scale of exactly 1 resets the bound to -1
			dValue = (dValue == 1 ? -1 : dValue * mdCachedHeight);

			// Max and min height are set to the same value to pin the height
			cachedNode.setMaxHeight(dValue);
			cachedNode.setMinHeight(dValue);

		}

	}

	public void play() {
		// Clearing the caches makes the next frame resolve the node again, recompute start and
		// delta, and read the preferred sizes anew.
		cachedNode = null;
		mdCachedSize = null;
		mdCachedHeight = null;
		super.play();
	}

	private Region getTargetNode() {
		Region rgnTarget = getNode();
		// Without an own node, the node inherited from an enclosing transition is used; the cast
		// throws ClassCastException if that node is not a Region.
		return rgnTarget != null ? rgnTarget : (Region) getParentTargetNode();
	}

	/**
	 * forceSync true recomputes even when a node is already cached.
	 */
	void sync(boolean forceSync) {
		if (forceSync || (cachedNode == null)) {
			this.cachedNode = getTargetNode();
			double _fromX = getFromX();
			double _fromY = getFromY();

			double _toX = getToX();
			double _toY = getToY();

			double _byX = getByX();
			double _byY = getByY();
			// An axis with no from, no to and a by of about 0 is marked with a NaN start and
			// skipped by interpolate.
			if ((Double.isNaN(_fromX)) && (Double.isNaN(_toX)) && (Math.abs(_byX) < EPSILON)) {
				this.startX = Double.NaN;
			} else {
				// A missing from starts at factor 1, the natural size. With fromX NaN, toX NaN and
				// byX 0.5, the start is 1 and the delta 0.5, ending at 1.5; with fromX 2 and toX
				// 3, the delta is 1.
				this.startX = (Double.isNaN(_fromX) ? 1 : _fromX);
				// A given to wins over by; by is used only when to is NaN.
				this.deltaX = (Double.isNaN(_toX) ? getByX() : (_toX - this.startX));
			}
			if ((Double.isNaN(_fromY)) && (Double.isNaN(_toY)) && (Math.abs(_byY) < EPSILON)) {
				this.startY = Double.NaN;
			} else {
				this.startY = (Double.isNaN(_fromY) ? 1 : _fromY);
				this.deltaY = (Double.isNaN(_toY) ? getByY() : (_toY - this.startY));
			}
		}
	}

	private static final Duration DEFAULT_DURATION = Duration.millis(400.0D);
	private static final Region DEFAULT_NODE = null;

	private static final double DEFAULT_FROM_X = Double.NaN;
	private static final double DEFAULT_FROM_Y = Double.NaN;
	private static final double DEFAULT_FROM_Z = Double.NaN;
	private static final double DEFAULT_TO_X = Double.NaN;
	private static final double DEFAULT_TO_Y = Double.NaN;
	private static final double DEFAULT_TO_Z = Double.NaN;
	private static final double DEFAULT_BY_X = 0.0D;
	private static final double DEFAULT_BY_Y = 0.0D;
	private static final double DEFAULT_BY_Z = 0.0D;

	private ObjectProperty<Duration> duration;
	private DoubleProperty fromX;
	private DoubleProperty fromY;
	private DoubleProperty fromZ;
	private DoubleProperty toX;
	private DoubleProperty toY;
	private DoubleProperty toZ;
	private DoubleProperty byX;
	private DoubleProperty byY;
	private DoubleProperty byZ;
	/**
	 * Tolerance used to treat a by value as zero, both in the by setters and in sync.
	 */
	private static final double EPSILON = 1.0E-012D;
	/**
	 * NaN here means the X axis is not animated; deltaX is then left stale and unused.
	 */
	private double startX;
	private double startY;
	private double deltaX;
	private double deltaY;

	private ObjectProperty<Region> region;

	// -- Preferred size of the node, cached on first interpolation
	private Double mdCachedSize;

	// -- Preferred height of the node, cached on first interpolation
	private Double mdCachedHeight;

	// -- Cache State/Values
	private Region cachedNode;
}
