/*
 * Holds a width and height as lazily created JavaFX double properties, so callers can bind to or
 * listen on either dimension. The getters and setters all go through the property accessors.
 */
package com.pelbera.fx;

/**
 * Properties for a size
 */
public class Size {

    /**
     * Create a size
     * @param dWidth width
     * @param dHeight height
     */
    public Size(double dWidth, double dHeight) {
        this.setWidth(dWidth);
        this.setHeight(dHeight);
    }


    public double getHeight() {
        return this.heightProperty().get();
    }

    public double getWidth() {
        return this.widthProperty().get();
    }

    public javafx.beans.property.DoubleProperty heightProperty() {
        // The property is created on first access with a default of 0, so any getter, setter or
        // binding call finds one.
        if (this.mpropHeight == null) {
            this.mpropHeight = new javafx.beans.property.SimpleDoubleProperty(this, "height", 0d);
        }
        return this.mpropHeight;
    }

    public void setHeight(double height) {
        this.heightProperty().set(height);
    }

    public void setWidth(double width) {
        this.widthProperty().set(width);
    }

    public javafx.beans.property.DoubleProperty widthProperty() {
        if (this.mpropWidth == null) {
            this.mpropWidth =
                    new javafx.beans.property.SimpleDoubleProperty(this, "width", 0d);
        }
        return this.mpropWidth;
    }

    /**
     * Stays null until it is first requested through widthProperty.
     */
    private javafx.beans.property.DoubleProperty mpropWidth;
    private javafx.beans.property.DoubleProperty mpropHeight;

}
