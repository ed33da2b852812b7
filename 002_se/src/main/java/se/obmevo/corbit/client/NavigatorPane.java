/*
 * Vertical container for navigation buttons that grows in both directions to fill its parent.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.NavigatorButton;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class NavigatorPane extends VBox {

	//==================================================
	// Constructors.
	//-----------------------------------------------------------------
	public NavigatorPane()
	{
		super();
		getStyleClass().add("navigator-button-container");
		setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
	}

	//==================================================
	// Methods.
	//-----------------------------------------------------------------
	public void addButton(NavigatorButton btn)
	{
		getChildren().add(btn);
	}

	public List<NavigatorButton> getButtons()
	{
		// Builds a new list on each call that holds only the children that are NavigatorButton
		// instances, in display order. Other child nodes are skipped, and changing the returned
		// list doesn't change the pane.
		List<NavigatorButton> lstButton = new ArrayList<>();

		for (Node node : getChildren())
		{
			if (node instanceof NavigatorButton)
			{
				lstButton.add((NavigatorButton) node);
			}
		}

		return lstButton;
	}
}
