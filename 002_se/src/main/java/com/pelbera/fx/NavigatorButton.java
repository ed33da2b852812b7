/*
 * A toggle button that shows one NavigatorItem as a progress view beside a title/subtitle box.
 * Everything is bound to the item's properties, so the button updates without further calls. The
 * item is passed once to the constructor and kept for getItem.
 */
package com.pelbera.fx;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class NavigatorButton
	extends ToggleButton
{
	private NavigatorItem		mitem;
	private HBox				mpnlContent;
	private BProgressView	mprogress;
	private TitleSubtitleVBox	mpnlTitleSubtitle;
	
	
	
	public NavigatorButton(NavigatorItem item)
	{
		super();
		
		getStyleClass().addAll("navigator-button");
		
		setGraphic(getPaneContent());
		getPaneTitleSubtitle().titleProperty().bind(item.titleProperty());
		getPaneTitleSubtitle().subtitleProperty().bind(item.subTitleProperty());
		// The subtitle label is laid out and shown only while the item's subtitle is non-empty. An
		// unmanaged label takes no space, so an empty subtitle leaves the title alone.
		getPaneTitleSubtitle().getLabelSubtitle().managedProperty().bind(Bindings
			.createBooleanBinding(() ->
			{
				if (item.subTitleProperty().get().length() > 0)
				{
					return true;
				}
				return false;
			}, item.subTitleProperty()));
		getPaneTitleSubtitle().getLabelSubtitle().visibleProperty().bind(Bindings
			.createBooleanBinding(() ->
			{
				if (item.subTitleProperty().get().length() > 0)
				{
					return true;
				}
				return false;
			}, item.subTitleProperty()));
		// The progress view appears only while loading is exactly -1 or strictly between 0 and 1.
		// For example, 0.5 shows it, while 0 and 1.0 hide it and free its space.
		getProgressIndicator().managedProperty()
			.bind(item.loadingProperty().isEqualTo(-1, 0.0).or(item.loadingProperty().greaterThan(0f).and(
				item.loadingProperty().lessThan(1f))));
		getProgressIndicator().visibleProperty().bind(getProgressIndicator().managedProperty());
		getProgressIndicator().progressProperty().bind(item.loadingProperty());
		
		mitem = item;
	}
	
	
	
	public NavigatorItem getItem()
	{
		return mitem;
	}
	
	
	
	/**
	 * Built once. The progress view sits in its own VBox with unlimited max height, placed ahead
	 * of the title box.
	 */
	public HBox getPaneContent()
	{
		if (mpnlContent == null)
		{
			mpnlContent = new HBox();
			mpnlContent.getStyleClass().add("content");
			VBox pnlProgress = new VBox();
			pnlProgress.setMaxHeight(Double.MAX_VALUE);
			pnlProgress.getStyleClass().add("progress-container");
			pnlProgress.getChildren().addAll(getProgressIndicator());
			mpnlContent.getChildren().addAll(pnlProgress, getPaneTitleSubtitle());
		}
		return mpnlContent;
	}
	
	
	
	public TitleSubtitleVBox getPaneTitleSubtitle()
	{
		if (mpnlTitleSubtitle == null)
		{
			mpnlTitleSubtitle = new TitleSubtitleVBox();
		}
		return mpnlTitleSubtitle;
	}
	
	
	
	public BProgressView getProgressIndicator()
	{
		if (mprogress == null)
		{
			mprogress = new BProgressView();
			mprogress.getStyleClass().add("progress");
			mprogress.setValueVisible(false);
		}
		return mprogress;
	}
}
