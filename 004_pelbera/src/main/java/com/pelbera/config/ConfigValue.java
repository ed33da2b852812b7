package com.pelbera.config;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TextField;

/**
 * One configuration setting, known by its ID: its current value, its default value, the unit
 * shown after it and the width (in columns) of the field that edits it.
 */
public class ConfigValue {

	private final ConfigValueType	mtype;
	private final String			mstrID;

	private StringProperty			mpropValue;
	private StringProperty			mpropDefaultValue;
	private StringProperty			mpropUnit;
	private IntegerProperty			mpropPrefColCount;

	public ConfigValue(ConfigValueType type, String strID) {
		mtype = type;
		mstrID = strID;
	}

	public StringProperty defaultValueProperty() {
		if (mpropDefaultValue == null) {
			mpropDefaultValue = new SimpleStringProperty(this, "default value");
		}
		return mpropDefaultValue;
	}

	public String getID() {
		return mstrID;
	}

	public String getValue() {
		return valueProperty().get();
	}

	public IntegerProperty prefColCountProperty() {
		if (mpropPrefColCount == null) {
			mpropPrefColCount = new SimpleIntegerProperty(this, "pref column count", TextField.DEFAULT_PREF_COLUMN_COUNT);
		}
		return mpropPrefColCount;
	}

	public void setUnit(String strUnit) {
		unitProperty().set(strUnit);
	}

	public StringProperty unitProperty() {
		if (mpropUnit == null) {
			mpropUnit = new SimpleStringProperty(this, "unit", "");
		}
		return mpropUnit;
	}

	public StringProperty valueProperty() {
		if (mpropValue == null) {
			mpropValue = new SimpleStringProperty(this, "value");
		}
		return mpropValue;
	}
}
