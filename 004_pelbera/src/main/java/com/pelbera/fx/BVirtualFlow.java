/*
 * Subclasses the JavaFX VirtualFlow without added behaviour; the constructor only calls the
 * parent's.
 */
package com.pelbera.fx;

import javafx.scene.control.skin.VirtualFlow;

import javafx.scene.control.IndexedCell;

/**
 * Extends the JavaFX VirtualFlow.
 */
public class BVirtualFlow<T extends IndexedCell> extends VirtualFlow<T> {
	public BVirtualFlow() {
		super();
	}

}
