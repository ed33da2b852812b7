package com.pelbera.fx;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * The location.
 *
 */
public class Location {
    /**
     * Construct the location.
     * 
     * @param dX the x
     * @param dY the y.
     */
    public Location(double dX, double dY) {
        // Both values go through the lazily created properties, so listeners added later see the
        // same values.
        xProperty().set(dX);
        yProperty().set(dY);
    }

    /**
     * Get the x location.
     * 
     * @return the x location.
     */
    public double getX() {
        return xProperty().get();
    }

    /**
     * Get the y location.
     * 
     * @return the y location.
     */
    public double getY() {
        return yProperty().get();
    }

    /**
     * Set the value.
     * 
     * @param dX the x location.
     * @param dY the y location.
     */
    public void set(double dX, double dY) {
        // X is set before Y. A listener on x still sees the old y.
        xProperty().set(dX);
        yProperty().set(dY);
    }

    /**
     * Get the x property.
     * 
     * @return {@link DoubleProperty}
     */
    public DoubleProperty xProperty() {
        if (mpropX == null) {
            // Both coordinates default to 0 until set.
            mpropX = new SimpleDoubleProperty(this, "x", 0);
        }
        return mpropX;
    }

    /**
     * Get the y property.
     * 
     * @return {@link DoubleProperty}
     */
    public DoubleProperty yProperty() {
        if (mpropY == null) {
            mpropY = new SimpleDoubleProperty(this, "y", 0);
        }
        return mpropY;
    }

    /**
     * The x property.
     */
    private DoubleProperty mpropX;

    /**
     * The y property.
     */
    private DoubleProperty mpropY;
}
