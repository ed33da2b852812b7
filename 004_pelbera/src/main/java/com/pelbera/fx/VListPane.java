/*
 * A vertical box aligned top-left and styled "list-container", whose items are simply its
 * children, so adding, removing and listing items act directly on the child list.
 */
package com.pelbera.fx;

import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class VListPane extends VBox
{
	public VListPane()
	{
		setAlignment(Pos.TOP_LEFT);
		getStyleClass().add("list-container");
	}
	public void addItem(Node node)
	{
		getChildren().add(node);
	}

	public ObservableList<Node> getItems()
	{
		return(getChildren());
	}

	public void removeItem(Node node)
	{
		getChildren().remove(node);
	}
}
