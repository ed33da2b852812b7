/*
 * A vertical pair of labels, the title above the subtitle, where the subtitle is shown or hidden
 * by adding it to or removing it from the children. The subtitle label is created on first access
 * and is not a child until subtitleVisibleProperty becomes true, which the constructor sets right
 * after adding the title. Unlike the horizontal box, this class exposes both labels directly.
 */
package com.pelbera.fx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.VBox;

public class TitleSubtitleVBox extends VBox
{
	private Label mlblSubtitle;
	private Label mlblTitle;
	private BooleanProperty mpropSubtitleVisible;

	public TitleSubtitleVBox()
	{
		setAlignment(Pos.CENTER_LEFT);
		getStyleClass().add("title-subtitle");
		getStyleClass().add("vertical");
		getChildren().addAll(getLabelTitle());
		// The property starts false, so setting it to true fires the listener once and adds the
		// subtitle below the title. Without this call the subtitle stays detached until a caller
		// sets the property.
		subtitleVisibleProperty().set(true);
	}

	public Label getLabelSubtitle()
	{
		if (mlblSubtitle == null)
		{
			mlblSubtitle = new Label();
			mlblSubtitle.setAlignment(Pos.CENTER_LEFT);
			mlblSubtitle.getStyleClass().add("subtitle");
			mlblSubtitle.setTextOverrun(OverrunStyle.ELLIPSIS);
		}
		return(mlblSubtitle);
	}
	public Label getLabelTitle()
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
	 * The subtitle's text and graphic are checked even while the subtitle is hidden.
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
	/**
	 * The listener adds the subtitle when the value becomes true and removes it when the value
	 * becomes false. It fires only on real changes, so setting true twice does not add the label
	 * twice.
	 */
	public BooleanProperty subtitleVisibleProperty()
	{
		if (mpropSubtitleVisible == null)
		{
			mpropSubtitleVisible = new SimpleBooleanProperty(this, "subtitle visible");
			mpropSubtitleVisible.addListener((observable, oldValue, newValue) ->
			{
				if (newValue) getChildren().add(getLabelSubtitle());
				else getChildren().remove(getLabelSubtitle());
			});
		}
		return(mpropSubtitleVisible);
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
