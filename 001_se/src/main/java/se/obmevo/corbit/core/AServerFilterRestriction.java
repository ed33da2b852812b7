/*
 * Implements filter by running the subclass's filterImpl test and then flipping its result when
 * the restriction model is marked inverted, so subclasses only write the plain match.
 */
package se.obmevo.corbit.core;

import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;

public abstract class AServerFilterRestriction implements ServerFilterRestriction {

    //
    // IMPLEMENTING ServerFilterRestriction
    //

    public boolean filter(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {

        boolean fPass = filterImpl(handler, mod, strLog);

        if (mod.isInvert()) fPass = !fPass;

        return fPass;
    }

    //
    // ABSTRACT

    public abstract boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog);
}
