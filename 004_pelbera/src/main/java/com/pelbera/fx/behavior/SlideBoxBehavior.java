/*
 * Gives a SlideBox its input handling: a mouse press requests focus, and collapse, expand and
 * toggle set its expanded flag. The press handler is added in the constructor, so each instance
 * built for a control adds one more handler.
 */
package com.pelbera.fx.behavior;

import com.pelbera.fx.SlideBox;

import javafx.scene.input.MouseEvent;

public class SlideBoxBehavior {

    private final SlideBox mcontrol;

    /************************ Constructor ****************************/

    public SlideBoxBehavior(SlideBox control) {
        mcontrol = control;
        control.addEventHandler(MouseEvent.MOUSE_PRESSED, this::mousePressed);
    }

    public void collapse() {
        getControl().setExpandedFlag(false);
    }

    public void expand() {
        getControl().setExpandedFlag(true);
    }

    public void mousePressed(MouseEvent e) {
        getControl().requestFocus();

    }

    /**
     * Writes the opposite of the current flag, so a box that is expanded (true) becomes collapsed
     * (false).
     */
    public void toggle() {
        getControl().setExpandedFlag(!getControl().isExpandedFlag());
    }

    protected SlideBox getControl() {
        return mcontrol;
    }

}
