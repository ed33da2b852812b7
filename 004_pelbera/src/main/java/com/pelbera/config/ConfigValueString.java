package com.pelbera.config;

import javafx.scene.control.TextFormatter;

/**
 * A text setting; a compulsory one must not be left empty. An optional text formatter is handed
 * to the field that edits it.
 */
public class ConfigValueString extends ConfigValue {

	private final boolean			mfCompulsory;
	private TextFormatter<String>	mformatter;

	public ConfigValueString(String strID, boolean fCompulsory) {
		super(ConfigValueType.STRING, strID);
		mfCompulsory = fCompulsory;
	}

	public ConfigValueString(String strID, boolean fCompulsory, int iPrefColCount) {
		this(strID, fCompulsory);
		prefColCountProperty().set(iPrefColCount);
	}

	public TextFormatter<String> getTextFormatter() {
		return mformatter;
	}

	public ConfigValueString setTextFormatter(TextFormatter<String> formatter) {
		mformatter = formatter;
		return this;
	}
}
