package com.pelbera.fx.menu;

import javafx.scene.control.MenuItem;
import javafx.stage.Stage;

/**
 * A Window menu entry for a stage: it shows the stage's title and brings the stage to the front.
 */
public class StageMenuItem extends MenuItem
{
	private Stage mstage;

	public StageMenuItem(Stage stage)
	{
		mstage = stage;
		textProperty().bind(stage.titleProperty());
		setOnAction(evt -> {
			mstage.show();
			mstage.toFront();
		});
	}
}
