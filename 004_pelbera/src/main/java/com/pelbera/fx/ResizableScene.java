package com.pelbera.fx;

/**
 * Interface that allows to resize a scene
 */
public interface ResizableScene {
    /**
     * dDelta is a change in height to add, not a new absolute height.
     */
    void deltaHeight(double dDelta);
}
