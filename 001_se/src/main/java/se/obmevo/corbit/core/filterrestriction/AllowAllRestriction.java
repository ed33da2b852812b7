/*
 * Always passes, whatever the handler or restriction setup, and records that outcome in the filter
 * log so the pass shows up in the trace like any other restriction.
 */
package se.obmevo.corbit.core.filterrestriction;

import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.core.AServerFilterRestriction;

/**
 * Restriction that lets everything pass.
 */
public class AllowAllRestriction extends AServerFilterRestriction {

	@Override
	public String getRestrictionID() {
		// Identifier under which this restriction type is selected.
		return "allowAll";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		// Nothing is inspected, so the log gets a fixed note instead of a tested value.
		strLog.append("Filter allows all");
		return true;
	}

}
