/*
 * A BorderPane whose second constructor places the given node in the center region.
 */
package com.pelbera.fx;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class PelberaBorderPane extends BorderPane {
	
	public PelberaBorderPane() {
	
	}
	
	public PelberaBorderPane( Node center ) {
		this();
		setCenter(center);
	}

}
