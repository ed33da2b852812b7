package com.pelbera.config;

/**
 * Kind of a configuration value: a text, an integer, or a custom value that its own pane edits.
 */
public enum ConfigValueType {
	STRING,
	INT,
	CUSTOM
}
