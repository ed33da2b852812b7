package se.obmevo.corbit.common;

/**
 * Workflow component configuration note
 *
 */
public interface IStationComponentConfigurationNote {

}
