/*
 * Contract for a filter that maps a handling model to a string result.
 */
package se.obmevo.corbit.core;

import se.obmevo.corbit.common.HandlingModel;

public interface ServerFilter {

    String filter(HandlingModel m);
}
