/*
 * Lets a node name the pane that ZoomableScrollPane scales in its place. Returning null makes the
 * scroll pane scale the whole node.
 */
package com.pelbera.fx;

import javafx.scene.layout.Pane;

public interface ZoomableContent
{
	Pane getZoomContent();
}
