/*
 * A horizontal row of two left-aligned labels, a title and then a subtitle, exposed only through
 * their text and graphic properties. The subtitle takes all spare width and shows an ellipsis when
 * its text does not fit. Both labels are created on first access and reused afterwards.
 */
package com.pelbera.fx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class TitleSubtitleHBox extends HBox
{
	private Label mlblSubtitle;
	private Label mlblTitle;

	public TitleSubtitleHBox()
	{
		setAlignment(Pos.CENTER_LEFT);
		getStyleClass().add("title-subtitle");
		getStyleClass().add("horizontal");
		getChildren().addAll(getLabelTitle(), getLabelSubtitle());
		// Only the subtitle grows, and its max width of Double.MAX_VALUE lets it fill the rest of
		// the row.
		HBox.setHgrow(getLabelSubtitle(), Priority.ALWAYS);
	}

	private Label getLabelSubtitle()
	{
		if (mlblSubtitle == null)
		{
			mlblSubtitle = new Label();
			mlblSubtitle.setMaxWidth(Double.MAX_VALUE);
			mlblSubtitle.setAlignment(Pos.CENTER_LEFT);
			mlblSubtitle.getStyleClass().add("subtitle");
			mlblSubtitle.setTextOverrun(OverrunStyle.ELLIPSIS);
		}
		return(mlblSubtitle);
	}
	private Label getLabelTitle()
	{
		if (mlblTitle == null)
		{
			mlblTitle = new Label();
			mlblTitle.setAlignment(Pos.CENTER_LEFT);
			mlblTitle.getStyleClass().add("title");
		}
		return(mlblTitle);
	}

	/**
	 * True only when both texts are empty and neither label has a graphic.
	 */
	public boolean isEmpty()
	{
		if (	titleProperty().get().isEmpty() &&
				subtitleProperty().get().isEmpty() &&
				titleGraphicProperty().get() == null &&
				subtitleGraphicProperty().get() == null)
				return(true);
		return(false);
	}

	public ObjectProperty<Node> subtitleGraphicProperty()
	{
		return(getLabelSubtitle().graphicProperty());
	}
	public StringProperty subtitleProperty()
	{
		return(getLabelSubtitle().textProperty());
	}

	public ObjectProperty<Node> titleGraphicProperty()
	{
		return(getLabelTitle().graphicProperty());
	}
	public StringProperty titleProperty()
	{
		return(getLabelTitle().textProperty());
	}
}
