/*
 * A JavaFX slider that picks a java.util.logging level by snapping to whole-number positions
 * between the LogLevel OFF and FINE values. Its tick labels come from text properties that can be
 * replaced or bound. The slider value and logLevelProperty are kept in step both ways: a change in
 * either one makes its listener set the other, and the round trip stops because change listeners
 * fire only when a value actually differs.
 */
package com.pelbera.fx;

import java.util.logging.Level;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Slider;
import javafx.util.StringConverter;

public class LogLevelSlider
	extends Slider
{
	/**
	 * Created on the first call to logLevelProperty, which also installs the listener that moves
	 * the slider. Until then, setting a level cannot reposition the slider.
	 */
	private ObjectProperty<Level>	mpropLogLevel;
	/**
	 * Label texts, each created lazily by its accessor with an English default so they can be
	 * changed or bound before or after the slider is shown.
	 */
	private StringProperty			mpropLevelOff;
	private StringProperty			mpropLevelSevere;
	private StringProperty			mpropLevelWarning;
	private StringProperty			mpropLevelInfo;
	private StringProperty			mpropLevelFine;
	private StringProperty			mpropLevelFiner;
	private StringProperty			mpropLevelFinest;
	private StringProperty			mpropLevelAll;
	
	public LogLevelSlider()
	{
		getStyleClass().add("log-level-slider");
		
		// One major tick per whole unit with snapping, so released values land on whole-number
		// ticks, which the formatter and value listener below map to levels.
		setMinorTickCount(0);
		setMajorTickUnit(1);
		setSnapToTicks(true);
		setShowTickMarks(false);
		setShowTickLabels(true);
		setMin(LogLevel.OFF.getValue());
		setMax(LogLevel.FINE.getValue());
		// Start at the same position as the default of logLevelProperty.
		setValue(LogLevel.WARNING.getValue());
		
		// Converts a tick position to its label by exact comparison. The FINE position is shown
		// with the All text, and any tick that matches none of the five checked levels shows "?".
		setLabelFormatter(new StringConverter<Double>()
		{
			@Override
			public String toString(Double dValue)
			{
				if (LogLevel.OFF.getValue() == dValue)
				{
					return levelOffTextProperty().get();
				}
				else if (LogLevel.SEVERE.getValue() == dValue)
				{
					return levelSevereTextProperty().get();
				}
				else if (LogLevel.WARNING.getValue() == dValue)
				{
					return levelWarningTextProperty().get();
				}
				else if (LogLevel.INFO.getValue() == dValue)
				{
					return levelInfoTextProperty().get();
				}
				else if (LogLevel.FINE.getValue() == dValue)
				{
					return levelAllTextProperty().get();
				}
				
				return "?";
			}
			
			
			
			// Maps label text back to a position. Text equal to none of the first four labels,
			// including the All text, gives ALL's value.
			@Override
			public Double fromString(String strValue)
			{
				if (levelOffTextProperty().get().equals(strValue))
				{
					return LogLevel.OFF.getValue();
				}
				if (levelSevereTextProperty().get().equals(strValue))
				{
					return LogLevel.SEVERE.getValue();
				}
				if (levelWarningTextProperty().get().equals(strValue))
				{
					return LogLevel.WARNING.getValue();
				}
				else if (levelInfoTextProperty().get().equals(strValue))
				{
					return LogLevel.INFO.getValue();
				}
				else
				{
					return LogLevel.ALL.getValue();
				}
			}
		});
		
		// Pushes slider moves into logLevelProperty, creating it on first use. Any position other
		// than OFF, SEVERE, WARNING or INFO, such as the FINE end, becomes Level.ALL.
		valueProperty().addListener((observable, oldValue, newValue) ->
		{
			if (newValue.doubleValue() == LogLevel.OFF.getValue())
			{
				logLevelProperty().set(Level.OFF);
			}
			else if (newValue.doubleValue() == LogLevel.SEVERE.getValue())
			{
				logLevelProperty().set(Level.SEVERE);
			}
			else if (newValue.doubleValue() == LogLevel.WARNING.getValue())
			{
				logLevelProperty().set(Level.WARNING);
			}
			else if (newValue.doubleValue() == LogLevel.INFO.getValue())
			{
				logLevelProperty().set(Level.INFO);
			}
			else
			{
				logLevelProperty().set(Level.ALL);
			}
		});
	}
	
	
	
	/**
	 * Each text accessor creates its property on first call, so the label formatter, which reads
	 * them, never gets a null property.
	 */
	public StringProperty levelAllTextProperty()
	{
		if (mpropLevelAll == null)
		{
			mpropLevelAll = new SimpleStringProperty(this, "Level All", "All");
		}
		
		return mpropLevelAll;
	}
	
	
	
	public StringProperty levelFineTextProperty()
	{
		if (mpropLevelFine == null)
		{
			mpropLevelFine = new SimpleStringProperty(this, "Level Fine", "Fine");
		}
		
		return mpropLevelFine;
	}
	
	
	
	public StringProperty levelFinerTextProperty()
	{
		if (mpropLevelFiner == null)
		{
			mpropLevelFiner = new SimpleStringProperty(this, "Level Finer", "Finer");
		}
		
		return mpropLevelFiner;
	}
	
	
	
	public StringProperty levelFinestTextProperty()
	{
		if (mpropLevelFinest == null)
		{
			mpropLevelFinest = new SimpleStringProperty(this, "Level Finest", "Finest");
		}
		
		return mpropLevelFinest;
	}
	
	
	
	public StringProperty levelInfoTextProperty()
	{
		if (mpropLevelInfo == null)
		{
			mpropLevelInfo = new SimpleStringProperty(this, "Level Info", "Info");
		}
		
		return mpropLevelInfo;
	}
	
	
	
	public StringProperty levelOffTextProperty()
	{
		if (mpropLevelOff == null)
		{
			mpropLevelOff = new SimpleStringProperty(this, "Level Off", "Off");
		}
		
		return mpropLevelOff;
	}
	
	
	
	public StringProperty levelSevereTextProperty()
	{
		if (mpropLevelSevere == null)
		{
			mpropLevelSevere = new SimpleStringProperty(this, "Level Severe", "Severe");
		}
		
		return mpropLevelSevere;
	}
	
	
	
	public StringProperty levelWarningTextProperty()
	{
		if (mpropLevelWarning == null)
		{
			mpropLevelWarning = new SimpleStringProperty(this, "Level Warning", "Warning");
		}
		
		return mpropLevelWarning;
	}
	
	
	
	/**
	 * Defaults to WARNING to match the initial slider position. The listener picks the LogLevel by
	 * identity (==) against the standard Level constants.
	 */
	public ObjectProperty<Level> logLevelProperty()
	{
		if (mpropLogLevel == null)
		{
			mpropLogLevel = new SimpleObjectProperty<Level>(this, "Log Level", Level.WARNING);
			mpropLogLevel.addListener((observable, oldValue, newValue) ->
			{
				if (newValue == Level.OFF)
				{
					setValue(LogLevel.OFF.getValue());
				}
				else if (newValue == Level.SEVERE)
				{
					setValue(LogLevel.SEVERE.getValue());
				}
				else if (newValue == Level.WARNING)
				{
					setValue(LogLevel.WARNING.getValue());
				}
				else if (newValue == Level.INFO)
				{
					setValue(LogLevel.INFO.getValue());
				}
				else if (newValue == Level.FINE)
				{
					setValue(LogLevel.FINE.getValue());
				}
				else if (newValue == Level.FINER)
				{
					setValue(LogLevel.FINER.getValue());
				}
				else if (newValue == Level.FINEST)
				{
					setValue(LogLevel.FINEST.getValue());
				}
				else if (newValue == Level.ALL)
				{
					setValue(LogLevel.ALL.getValue());
				}
				else
				{
					setValue(LogLevel.ALL.getValue());
				}
			});
		}
		
		return mpropLogLevel;
	}
}
