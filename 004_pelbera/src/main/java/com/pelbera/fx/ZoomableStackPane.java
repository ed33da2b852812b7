package com.pelbera.fx;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * A stack pane whose zoom applies to its first child that is a Pane.
 */
public class ZoomableStackPane extends StackPane implements ZoomableContent
{
	@Override
	public Pane getZoomContent()
	{
		// With no Pane child this returns null, and the scroll pane then scales the stack pane itself.
		Pane pnl = null;
		for (Node node : getChildren()) if (node instanceof Pane)
		{
			pnl = (Pane) node;
			break;
		}
		return(pnl);
	}
}
