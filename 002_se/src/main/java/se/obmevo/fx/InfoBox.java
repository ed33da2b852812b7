/*
 * A vertical box showing a title label above a description label, tagged with the style classes
 * info-box, title and description for CSS. Its title and description properties are the labels'
 * own text properties, so setting or binding them changes the displayed text directly.
 */
package se.obmevo.fx;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class InfoBox extends VBox
{
	private Label mlblTitle;
	private Label mlblDescription;

	public InfoBox()
	{
		getStyleClass().add("info-box");
		
		// Added in this order so the title sits above the description.
		getChildren().add(getLabelTitle());
		getChildren().add(getLabelDescription());
	}
	
	public StringProperty descriptionTextProperty()
	{
		return getLabelDescription().textProperty();
	}
	
	public String getDescription()
	{
		return descriptionTextProperty().get();
	}
	public Label getLabelDescription()
	{
		if (mlblDescription == null)
		{
			mlblDescription = new Label();
			mlblDescription.getStyleClass().add("description");
		}
		return mlblDescription;
	}
	private Label getLabelTitle()
	{
		if (mlblTitle == null)
		{
			mlblTitle = new Label();
			mlblTitle.getStyleClass().add("title");
		}
		return mlblTitle;
	}
	public String getTitle()
	{
		return titleProperty().get();
	}
	public void setDescription(String description)
	{
		descriptionTextProperty().set(description);
	}
	
	public void setTitle(String title)
	{
		titleProperty().set(title);
	}
	public StringProperty titleProperty()
	{
		return getLabelTitle().textProperty();
	}
}
