package com.pelbera.fx;

import com.pelbera.fx.skin.BProgressViewSkin;

import eu.hansolo.medusa.tools.GradientLookup;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.paint.Stop;

/**
 * A circular progress view: progress 0..1 is drawn as an arc over {@link #getRange()} degrees,
 * -1 means indeterminate. Drawn by {@link BProgressViewSkin}.
 */
public class BProgressView extends Control
{
	private DoubleProperty mpropProgress;
	private BooleanProperty mpropValueVisible;
	private boolean mfGradientBarEnabled;
	private ObservableList<Stop> mlstGradientBarStop;
	private GradientLookup mgradientLookup;
	private UpdateEventListener mlistenerUpdate;

	public BProgressView()
	{
		getStyleClass().add("progress-view");
		valueVisibleProperty().addListener(o -> fireUpdateEvent(UpdateEvent.EventType.VISIBILITY));
		getGradientBarStops().addListener((javafx.beans.InvalidationListener) o -> {
			mgradientLookup = null;
			fireUpdateEvent(UpdateEvent.EventType.REDRAW);
		});
	}

	@Override
	protected Skin<?> createDefaultSkin()
	{
		return new BProgressViewSkin(this);
	}

	private void fireUpdateEvent(UpdateEvent.EventType type)
	{
		if (mlistenerUpdate != null)
			mlistenerUpdate.onUpdateEvent(new UpdateEvent(this, type));
	}

	public ObservableList<Stop> getGradientBarStops()
	{
		if (mlstGradientBarStop == null)
			mlstGradientBarStop = FXCollections.observableArrayList();
		return mlstGradientBarStop;
	}

	public GradientLookup getGradientLookup()
	{
		if (mgradientLookup == null)
			mgradientLookup = new GradientLookup(getGradientBarStops());
		return mgradientLookup;
	}

	public double getProgress()
	{
		return progressProperty().get();
	}

	/**
	 * The degrees a progress of 1 covers.
	 */
	public double getRange()
	{
		return 360;
	}

	public boolean isGradientBarEnabled()
	{
		return mfGradientBarEnabled;
	}

	public boolean isValueVisible()
	{
		return valueVisibleProperty().get();
	}

	public DoubleProperty progressProperty()
	{
		if (mpropProgress == null)
			mpropProgress = new SimpleDoubleProperty(this, "progress", -1);
		return mpropProgress;
	}

	public void setOnUpdate(UpdateEventListener listener)
	{
		mlistenerUpdate = listener;
	}

	public void setValueVisible(boolean fVisible)
	{
		valueVisibleProperty().set(fVisible);
	}

	public BooleanProperty valueVisibleProperty()
	{
		if (mpropValueVisible == null)
			mpropValueVisible = new SimpleBooleanProperty(this, "valueVisible", false);
		return mpropValueVisible;
	}
}
