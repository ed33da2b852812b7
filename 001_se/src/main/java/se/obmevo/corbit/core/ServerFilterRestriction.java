/*
 * Contract for a restriction test on a handling model that may write to a log buffer and reports
 * an ID.
 */
package se.obmevo.corbit.core;

import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;

public interface ServerFilterRestriction {

    boolean filter(HandlingModel handler, FilterRestrictionModel m, StringBuffer strLog);

    String getRestrictionID();
}
