/*
 * A scroll pane that scales its content with one shared Scale transform whose x and y factors are
 * bound to the zoom property. A content listener takes the transform off the old content and puts
 * it on the new content, or on the inner pane of a ZoomableContent when it provides one. setZoom
 * clamps the requested factor to the min and max properties and animates zoom to it over 200 ms
 * with a reused Timeline. Writing zoomProperty directly skips both the clamp and the animation.
 * The properties are created when first used, with defaults of 1, 0.3 and 10.
 */
package com.pelbera.fx;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.transform.Scale;
import javafx.util.Duration;

public class ZoomableScrollPane extends ScrollPane
{
	private Scale mtransformZoom;
	private DoubleProperty mpropMinZoom;
	private DoubleProperty mpropMaxZoom;
	private DoubleProperty mpropZoom;

	private Timeline mtimelineZoom;

	public ZoomableScrollPane()
	{
		// The listener is registered here; the other constructor calls this one before it sets
		// its content, so that content is scaled too.
		this.contentProperty().addListener((observable, oldValue, newValue) ->
		{
			if (oldValue != null) oldValue.getTransforms().remove(getZoomTransform());
			// A ZoomableContent with a non-null zoom pane gets the transform on that pane; any
			// other non-null content is scaled as a whole.
			if (newValue instanceof ZoomableContent && ((ZoomableContent) newValue).getZoomContent() != null)
				((ZoomableContent) newValue).getZoomContent().getTransforms().add(getZoomTransform());
			else
			if (newValue != null) newValue.getTransforms().add(getZoomTransform());
		});
	}
	public ZoomableScrollPane(Node content)
	{
		this();
		setContent(content);
	}

	public double getMaxZoom()
	{
		return(maxZoomProperty().get());
	}
	public double getMinZoom()
	{
		return(minZoomProperty().get());
	}
	public double getZoom()
	{
		return(zoomProperty().get());
	}
	public Timeline getZoomTimeline()
	{
		// Created with a target frame rate of 60 and reused by every zoom call.
		if (mtimelineZoom == null) mtimelineZoom = new Timeline(60);
		return(mtimelineZoom);
	}
	private Scale getZoomTransform()
	{
		if (mtransformZoom == null)
		{
			// The pivot at (0,0) scales from the top-left corner, so content grows to the right
			// and downward. Both axes follow zoom, so zoom 2 doubles the width and the height.
			mtransformZoom = new Scale(1., 1., 0., 0.);
			mtransformZoom.xProperty().bind(zoomProperty());
			mtransformZoom.yProperty().bind(zoomProperty());
		}
		return(mtransformZoom);
	}


	public DoubleProperty maxZoomProperty()
	{
		if (mpropMaxZoom == null) mpropMaxZoom = new SimpleDoubleProperty(this, "max zoom", 10.);
		return(mpropMaxZoom);
	}
	public DoubleProperty minZoomProperty()
	{
		if (mpropMinZoom == null) mpropMinZoom = new SimpleDoubleProperty(this, "min zoom", 0.3);
		return(mpropMinZoom);
	}

	public void setZoom(double dZoom)
	{
		// With the default limits, setZoom(20) animates to 10 and setZoom(0.1) animates to 0.3.
		zoom(Math.min(getMaxZoom(), Math.max(getMinZoom(), dZoom)));
	}

	private void zoom(double newScale)
	{
		// Stopping and clearing first lets a new request replace one that is still running, so
		// zoom animates from its current value to the latest target.
		getZoomTimeline().stop();
		getZoomTimeline().getKeyFrames().clear();
		getZoomTimeline().getKeyFrames().addAll(new KeyFrame( Duration.millis(200), new KeyValue(zoomProperty(), newScale)));
		getZoomTimeline().play();
	}

	public DoubleProperty zoomProperty()
	{
		if (mpropZoom == null) mpropZoom = new SimpleDoubleProperty(this, "zoom", 1.);
		return(mpropZoom);
	}
}
