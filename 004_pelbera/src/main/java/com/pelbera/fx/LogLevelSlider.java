/*
 * Turns a slider into a picker for java.util.logging levels. Its positions run from 0 to 4 in
 * whole steps, and the tick labels come from replaceable text properties. Moving the slider sets a
 * Level property through a value listener. Setting that property moves the slider through a
 * listener added when the property is first created. The two updates stop there, because setting a
 * property to its current value fires no change event. Example: Level.OFF moves the slider to 0,
 * which sets OFF again and ends the chain.
 */
package com.pelbera.fx;

import java.util.logging.Level;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Slider;
import javafx.util.StringConverter;

/**
 * Slider for logging levels.
 * 
 *
 */
public class LogLevelSlider extends Slider {

    /**
     * Construct the slider.
     */
    public LogLevelSlider() {
        super();
        getStyleClass().add("log-level-slider");
        // With no minor ticks, a major unit of 1 and snapping on, every stop is a whole number.
        // That is why the listeners below can compare doubles exactly.
        setMinorTickCount(0);
        setMajorTickUnit(1);
        setSnapToTicks(true);
        setShowTickMarks(false);
        setShowTickLabels(true);
        // The range runs from OFF (0) to FINE (4), which gives five positions.
        setMin(LogLevel.OFF.getValue());
        setMax(LogLevel.FINE.getValue());
        // Start at the same position as the default of logLevelProperty.
        setValue(LogLevel.WARNING.getValue());
        // The formatter reads the text properties each time it builds a label. Position 4 shows
        // the "All" text, and any other number shows "?".
        setLabelFormatter(new StringConverter<Double>() {
            @Override
            public String toString(Double n)
            {
                if (LogLevel.OFF.getValue() == n.doubleValue()) {
                    return levelOffTextProperty().get();
                }
                if (LogLevel.SEVERE.getValue() == n.doubleValue()) {
                    return levelSevereTextProperty().get();
                }
                if (LogLevel.WARNING.getValue() == n.doubleValue()) {
                    return levelWarningTextProperty().get();
                }
                if (LogLevel.INFO.getValue() == n.doubleValue()) {
                    return levelInfoTextProperty().get();
                }
                if (LogLevel.FINE.getValue() == n.doubleValue()) {
                    return levelAllTextProperty().get();
                }
                return "?";
            }

            // Text that matches none of the Off, Severe, Warning or Info texts maps to ALL (7).
            // Example: "All" gives 7.
            @Override
            public Double fromString(String s)
            {
                if (levelOffTextProperty().get().equals(s)) {
                    return LogLevel.OFF.getValue();
                }
                if (levelSevereTextProperty().get().equals(s)) {
                    return LogLevel.SEVERE.getValue();
                }
                if (levelWarningTextProperty().get().equals(s)) {
                    return LogLevel.WARNING.getValue();
                }
                if (levelInfoTextProperty().get().equals(s)) {
                    return LogLevel.INFO.getValue();
                }
                return LogLevel.ALL.getValue();
            }
        });
        // Positions 0 to 3 set the Level of the same name. Any other position, including the top
        // position 4, sets Level.ALL. The call here creates the Level property on the first move.
        valueProperty().addListener((ChangeListener<Number>) (observable, n, n2) -> {
            if (n2.doubleValue() == LogLevel.OFF.getValue()) {
                logLevelProperty().set(Level.OFF);
            }
            else if (n2.doubleValue() == LogLevel.SEVERE.getValue()) {
                logLevelProperty().set(Level.SEVERE);
            }
            else if (n2.doubleValue() == LogLevel.WARNING.getValue()) {
                logLevelProperty().set(Level.WARNING);
            }
            else if (n2.doubleValue() == LogLevel.INFO.getValue()) {
                logLevelProperty().set(Level.INFO);
            }
            else {
                logLevelProperty().set(Level.ALL);
            }
        });
    }

    /**
     * This text labels position 4. The parser never compares against it, because any unmatched
     * text already maps to ALL.
     */
    public StringProperty levelAllTextProperty() {
        if (mpropLevelAll == null) {
            mpropLevelAll = new SimpleStringProperty(this, "Level All", "All");
        }
        return mpropLevelAll;
    }

    public StringProperty levelFineTextProperty() {
        if (mpropLevelFine == null) {
            mpropLevelFine = new SimpleStringProperty(this, "Level Fine", "Fine");
        }
        return mpropLevelFine;
    }

    public StringProperty levelFinerTextProperty() {
        if (mpropLevelFiner == null) {
            mpropLevelFiner = new SimpleStringProperty(this, "Level Finer", "Finer");
        }
        return mpropLevelFiner;
    }

    public StringProperty levelFinestTextProperty() {
        if (mpropLevelFinest == null) {
            mpropLevelFinest = new SimpleStringProperty(this, "Level Finest", "Finest");
        }
        return mpropLevelFinest;
    }


    public StringProperty levelInfoTextProperty() {
        if (mpropLevelInfo == null) {
            mpropLevelInfo = new SimpleStringProperty(this, "Level Info", "Info");
        }
        return mpropLevelInfo;
    }

    /**
     * Each text property is created on first call with an English default. The formatter and
     * parser call these getters, so drawing the labels creates them.
     */
    public StringProperty levelOffTextProperty() {
        if (mpropLevelOff == null) {
            mpropLevelOff = new SimpleStringProperty(this, "Level Off", "Off");
        }
        return mpropLevelOff;
    }

    public StringProperty levelSevereTextProperty() {
        if (mpropLevelSevere == null) {
            mpropLevelSevere = new SimpleStringProperty(this, "Level Severe", "Severe");
        }
        return mpropLevelSevere;
    }

    public StringProperty levelWarningTextProperty() {
        if (mpropLevelWarning == null) {
            mpropLevelWarning = new SimpleStringProperty(this, "Level Warning", "Warning");
        }
        return mpropLevelWarning;
    }

    /**
     * Get the log level property.
     * 
     * @return {@link ObjectProperty}
     */
    public ObjectProperty<Level> logLevelProperty() {
        // The property and its single listener are created together, so the listener is never
        // added twice.
        if (mpropLogLevel == null) {
            // The default is WARNING, the slider's start position; the listener fires only on
            // change.
            mpropLogLevel = new SimpleObjectProperty<Level>(this, "Log Level", Level.WARNING);
            // Matching uses ==, which works because Level constants are shared instances. FINER,
            // FINEST and ALL ask for positions 5 to 7, which lie beyond the maximum of 4.
            mpropLogLevel.addListener((ChangeListener<Level>) (observable, n, n2) -> {
                if (n2 == Level.OFF) {
                    setValue(LogLevel.OFF.getValue());
                }
                else if (n2 == Level.SEVERE) {
                    setValue(LogLevel.SEVERE.getValue());
                }
                else if (n2 == Level.WARNING) {
                    setValue(LogLevel.WARNING.getValue());
                }
                else if (n2 == Level.INFO) {
                    setValue(LogLevel.INFO.getValue());
                }
                else if (n2 == Level.FINE) {
                    setValue(LogLevel.FINE.getValue());
                }
                else if (n2 == Level.FINER) {
                    setValue(LogLevel.FINER.getValue());
                }
                else if (n2 == Level.FINEST) {
                    setValue(LogLevel.FINEST.getValue());
                }
                else if (n2 == Level.ALL) {
                    setValue(LogLevel.ALL.getValue());
                }
                else {
                    setValue(LogLevel.ALL.getValue());
                }
            });
        }
        return mpropLogLevel;
    }


    /**
     * Level tags. 
     */
    private ObjectProperty<Level> mpropLogLevel;
    private StringProperty mpropLevelAll;
    private StringProperty mpropLevelFine;
    private StringProperty mpropLevelFiner;
    private StringProperty mpropLevelFinest;
    private StringProperty mpropLevelInfo;
    private StringProperty mpropLevelOff;
    private StringProperty mpropLevelSevere;
    private StringProperty mpropLevelWarning;
}
