/*
 * Makes a StatusLabel take keyboard focus on a mouse press by adding a press handler in the
 * constructor.
 */
package com.pelbera.fx.behavior;

import com.pelbera.fx.StatusLabel;

import javafx.scene.input.MouseEvent;

public class StatusLabelBehavior {

    private final StatusLabel mcontrol;

    /************************ Constructor ****************************/

    public StatusLabelBehavior(StatusLabel control) {
        mcontrol = control;
        // Added as a handler, not a filter, so it runs in the bubbling phase and is skipped if a
        // child node consumes the press.
        control.addEventHandler(MouseEvent.MOUSE_PRESSED, this::mousePressed);
    }

    public void mousePressed(MouseEvent e) {
        getControl().requestFocus();
    }

    protected StatusLabel getControl() {
        return mcontrol;
    }

}
