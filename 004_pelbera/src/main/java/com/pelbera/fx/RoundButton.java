/*
 * Button drawn as a circle, with its size fixed to one diameter that can be changed after
 * construction.
 */
package com.pelbera.fx;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.shape.Circle;

/**
 * A button which is round
 */
public class RoundButton extends Button {

    /**
     *
     * @param dDiameter the diameter
     */
    public RoundButton(float dDiameter) {
        this.setDiameter(dDiameter);
        this.setAlignment(Pos.CENTER);
    }

    public void setDiameter(float dDiameter) {
        // The radius is half the diameter, so a diameter of 30 gives a circle of radius 15.
        this.setShape(new Circle(dDiameter/2));
        this.setMinSize(dDiameter, dDiameter);
        this.setMaxSize(dDiameter, dDiameter);
    }
}
