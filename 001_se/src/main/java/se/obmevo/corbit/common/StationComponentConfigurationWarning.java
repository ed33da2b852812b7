package se.obmevo.corbit.common;

/**
 * Configuration note telling that a component's setup is not complete.
 */
public class StationComponentConfigurationWarning implements IStationComponentConfigurationNote {

}
