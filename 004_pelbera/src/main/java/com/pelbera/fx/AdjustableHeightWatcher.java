/*
 * Keeps a region's preferred height equal to a measured unscaled height times its Y scale by
 * binding the region's prefHeight to that product. The unscaled height is measured again whenever
 * the children list changes, and on bounds changes only while it is still 0.
 */
package com.pelbera.fx;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Region;

/**
 * Ermöglicht eine, wenn Panes, deren Kindelemente sich ändern und die ein Scaling aufweisen, andernfalls passiert es, dass die Höhe einer Node nur über das prefHeight() bestimmt wird und nicht über proplayoutBounds
 *
 */
public class AdjustableHeightWatcher {
	private DoubleProperty mpropPreferredHeight;
	
	private DoubleBinding mbindHeight;
	
	public AdjustableHeightWatcher(Region region) {
		// Seeds the unscaled height before any binding exists, so the region's own computed
		// preferred height can be read directly.
		prefHeightProperty().set(region.prefHeight(-1));
		
		region.boundsInLocalProperty().addListener(observable->{
			// Covers regions that report 0 at construction; once a non-zero height is stored,
			// bounds changes no longer trigger a new measurement.
			if( prefHeightProperty().get() == 0 )
				prefHeightProperty().set(measureHeight(region));
		});
		
		region.getChildrenUnmodifiable().addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				prefHeightProperty().set(measureHeight(region));
			}});

		// Example: an unscaled height of 120 and a scaleY of 0.5 give a prefHeight of 60, and a
		// change to either input recomputes it.
		mbindHeight = Bindings.createDoubleBinding(()->new Double(prefHeightProperty().get() * region.getScaleY()), region.scaleYProperty(), prefHeightProperty());
		region.prefHeightProperty().bind(mbindHeight);
	}
	
	private double measureHeight(Region region) {
		// Before the binding is set up, the computed preferred height is already unscaled and is
		// returned as is.
		if( !region.prefHeightProperty().isBound() || mbindHeight == null )
			return region.prefHeight(-1);
		// A bound prefHeight would return the scaled value, so the binding is lifted and the size
		// reset to computed to read the unscaled height, then the binding is restored.
		region.prefHeightProperty().unbind();
		region.setPrefHeight(Region.USE_COMPUTED_SIZE);
		double height = region.prefHeight(-1);
		region.prefHeightProperty().bind(mbindHeight);
		return height;
	}
	
	public DoubleProperty prefHeightProperty() {
		if(mpropPreferredHeight == null)
			mpropPreferredHeight = new SimpleDoubleProperty(this, "preferred height");
		return mpropPreferredHeight;
	}
}
