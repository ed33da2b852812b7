/*
 * Contract for adding a handling event to a given handling model.
 */
package se.obmevo.corbit.core;

import se.obmevo.corbit.common.HandlingEvent;
import se.obmevo.corbit.common.HandlingModel;

public interface IHandlerManager {

    void addEvent(HandlingModel handler, HandlingEvent evt);
}
