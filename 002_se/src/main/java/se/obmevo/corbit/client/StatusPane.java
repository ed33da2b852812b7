/*
 * Stack pane holding one styled label whose text is replaced through setStatus.
 */
package se.obmevo.corbit.client;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

public class StatusPane extends StackPane
{
	private Label		mlblStatus;

	public StatusPane()
	{
		getChildren().add(getLabelStatus());		
		getStyleClass().add("status-view");
	}

	protected Label getLabelStatus()
	{
		if (mlblStatus == null)
		{
			// Starts with a single space instead of empty text.
			mlblStatus = new Label(" ");
			mlblStatus.getStyleClass().add("status");
		}
		return mlblStatus;
	}
	
	public void setStatus(String strStatus)
	{
		getLabelStatus().setText(strStatus);
	}
}
