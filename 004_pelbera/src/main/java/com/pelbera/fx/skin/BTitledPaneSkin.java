package com.pelbera.fx.skin;

import com.pelbera.fx.BTitledPane;

import javafx.scene.Node;
import javafx.scene.control.skin.TitledPaneSkin;

/**
 * Titled pane skin that shows the arrow only while the pane's arrowVisible property is set.
 */
public class BTitledPaneSkin extends TitledPaneSkin
{
	public BTitledPaneSkin(BTitledPane control)
	{
		super(control);
		Node arrow = control.lookup(".arrow-button");
		if (arrow != null) {
			arrow.visibleProperty().bind(control.arrowVisibleProperty());
			arrow.managedProperty().bind(control.arrowVisibleProperty());
		}
	}
}
