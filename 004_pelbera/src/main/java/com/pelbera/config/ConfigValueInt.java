package com.pelbera.config;

/**
 * An integer setting between a lowest and a highest value.
 */
public class ConfigValueInt extends ConfigValue {

	private final int	miMin;
	private final int	miMax;

	public ConfigValueInt(String strID, int iMin, int iMax, int iPrefColCount) {
		super(ConfigValueType.INT, strID);
		miMin = iMin;
		miMax = iMax;
		prefColCountProperty().set(iPrefColCount);
	}
}
