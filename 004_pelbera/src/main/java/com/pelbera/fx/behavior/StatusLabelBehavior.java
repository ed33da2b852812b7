package com.pelbera.fx.behavior;

import com.pelbera.fx.StatusLabel;
import com.sun.javafx.scene.control.behavior.BehaviorBase;
import com.sun.javafx.scene.control.behavior.KeyBinding;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.MouseEvent;

/**
 * Behaviour for a status label that takes focus on mouse press and has no key bindings.
 */
public class StatusLabelBehavior extends BehaviorBase<StatusLabel> {

    /************************ Constructor ****************************/

    public StatusLabelBehavior(StatusLabel control) {
        super(control, STATUSLABEL_BINDINGS);
    }

    @Override
    protected void callAction(String name) {
        // With no cases, every action name falls through to the base class.
        switch (name) {
        }
        super.callAction(name);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        getControl().requestFocus();
    }

    /**
     * Shared across all instances and empty, so no key actions are bound.
     */
    protected static final List<KeyBinding> STATUSLABEL_BINDINGS
            = new ArrayList<KeyBinding>();

}
