/*
 * Supplies the node that a navigator item exposes as its controller node.
 */
package com.pelbera.fx;

import javafx.scene.Node;

public interface NavigatorContent
{
	public Node getControllerNode();
}
