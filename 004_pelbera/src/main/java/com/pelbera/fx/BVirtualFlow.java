package com.pelbera.fx;

import com.sun.javafx.scene.control.skin.VirtualFlow;

import javafx.scene.control.IndexedCell;

/**
 * Extends the internal com.sun VirtualFlow, which is outside the public JavaFX API.
 */
public class BVirtualFlow<T extends IndexedCell> extends VirtualFlow<T> {
	public BVirtualFlow() {
		super();
	}

}
