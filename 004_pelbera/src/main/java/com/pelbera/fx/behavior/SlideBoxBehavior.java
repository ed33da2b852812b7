package com.pelbera.fx.behavior;

import com.pelbera.fx.SlideBox;
import com.sun.javafx.scene.control.behavior.BehaviorBase;
import com.sun.javafx.scene.control.behavior.KeyBinding;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.MouseEvent;

/**
 * Behaviour for a slide box: mouse focus plus expand, collapse and toggle of its expanded flag.
 */
public class SlideBoxBehavior extends BehaviorBase<SlideBox> {

    /************************ Constructor ****************************/

    public SlideBoxBehavior(SlideBox control) {
        // The bindings list is empty, so no keys trigger actions.
        super(control, SLIDEBOX_BINDINGS);
    }

    @Override
    protected void callAction(String name) {
        // The switch has no cases, so every action goes straight to the base class.
        switch (name) {

        }
        super.callAction(name);
    }

    public void collapse() {
        getControl().setExpandedFlag(false);
    }

    public void expand() {
        getControl().setExpandedFlag(true);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // Focus is requested after the base handling of the press runs.
        getControl().requestFocus();

    }

    public void toggle() {
        getControl().setExpandedFlag(!getControl().isExpandedFlag());
    }

    /**
     * One shared, mutable list across all instances; anything added applies to every slide box.
     */
    protected static final List<KeyBinding> SLIDEBOX_BINDINGS
            = new ArrayList<KeyBinding>();

}
