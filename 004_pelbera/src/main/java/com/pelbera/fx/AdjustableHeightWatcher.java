package com.pelbera.fx;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Region;

/**
 * Ermöglicht eine, wenn Panes, deren Kindelemente sich ändern und die ein Scaling aufweisen, andernfalls passiert es, dass die Höhe einer Node nur über das prefHeight() bestimmt wird und nicht über proplayoutBounds
 *
 */
public class AdjustableHeightWatcher {
	/**
	 * Pre-scale height; the region's pref height is bound to this value times scaleY.
	 */
	private DoubleProperty mpropPreferredHeight;
	
	public AdjustableHeightWatcher(Region region) {
		// Captures the unscaled pref height before the binding below replaces the region's own
		// value.
		prefHeightProperty().set(region.prefHeight(-1));
		
		region.boundsInLocalProperty().addListener(observable->{
			// Recaptures only when still zero, e.g. when the region had no size yet at
			// construction.
			if( prefHeightProperty().get() == 0 )
				prefHeightProperty().set(region.prefHeight(-1));
		});
		
		region.getChildrenUnmodifiable().addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				// Child changes alter the natural height, so it is measured again.
				prefHeightProperty().set(region.prefHeight(-1));
			}});

		region.prefHeightProperty().bind(Bindings.createDoubleBinding(()->new Double(prefHeightProperty().get() * region.getScaleY()), region.scaleYProperty(), prefHeightProperty()));
	}
	
	public DoubleProperty prefHeightProperty() {
		if(mpropPreferredHeight == null)
			mpropPreferredHeight = new SimpleDoubleProperty(this, "preferred height");
		return mpropPreferredHeight;
	}
}
