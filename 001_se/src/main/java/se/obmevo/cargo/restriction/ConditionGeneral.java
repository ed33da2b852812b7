package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;

/**
 * Compares condition1 with condition2 using the comparisor. Both are expression strings, not
 * values read from a job or file.
 */
public class ConditionGeneral extends ACondition {

	private String mstrCondition1;
	private String mstrCondition2;
	private String mstrComparisor;

	public ConditionGeneral(final String strCondition1, final String strComparisor, final String strCondition2) {
		mstrComparisor = strComparisor;
		mstrCondition1 = strCondition1;
		mstrCondition2 = strCondition2;
	}

	/*
	 * Return object implements @ICargoSearch.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#checkCondition(se.obmevo.cargo.system.Job)
	 */
	public ConditionResult checkCondition(final Job job) {
		return checkCondition(job, null);
	}

	/*
	 * Return object implements @ICargoSearch.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#checkCondition(se.obmevo.cargo.system.Job)
	 */
	public ConditionResult checkCondition(final Job job, final CargoFile file) {
		// job and file are not used, so the result depends only on the two strings.
		return calculateComparison(getComparisor(), Collections.singletonList(getCondition2()), getCondition1());
	}

	/**
	 * A plain case-insensitive substring test on both sides, not a match on whole tokens.
	 */
	private boolean checkIfConditionsContain(final String str) {
		if (getCondition1().toLowerCase().indexOf(str.toLowerCase()) == -1 &&
			getCondition2().toLowerCase().indexOf(str.toLowerCase()) == -1) {
			return false;
		}
		return true;
	}

	/*
	 * Return the comparisor.
	 */
	public String getComparisor() {
		return mstrComparisor;
	}

	/*
	 * Return the first condition, the left side of the comparison.
	 */
	public String getCondition1() {
		return mstrCondition1;
	}

	/*
	 * Return the second condition, the right side of the comparison.
	 */
	public String getCondition2() {
		return mstrCondition2;
	}

	/*
	 * Return object implements @ICargoSearch.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#getMetaTableIndexes(boolean)
	 */
	public List<Integer> getMetaTableIndexes(final boolean fJob) {
		final List<Integer> lstIndex = new ArrayList<Integer>();
		getMetaTableIndexes(fJob, lstIndex, getCondition1());
		getMetaTableIndexes(fJob, lstIndex, getCondition2());
		return lstIndex;
	}

	/**
	 * Adds each distinct number that follows "jm_" or "fm_" in str. For example, "jm_12.a =
	 * jm_3.b" adds 12 and 3.
	 */
	public void getMetaTableIndexes(final boolean fJob, final List<Integer> lstIndex, final String str) {
		int iIndex = 0;
		int iMeta, iTmp;
		String strPrefix = fJob ? "jm_" : "fm_";
		while (true) {
			iIndex = str.indexOf(strPrefix, iIndex);
			if (iIndex == -1) {
				strPrefix = null;
				return;
			}
			iMeta = -1;
			iIndex += strPrefix.length();
			iTmp = 1;
			try {
				/*
				 * Just keep on adding 1-2-3 index characters to the integer until we get an exception.
				 */
				while (true) {
					// The substring grows one character at a time until parseInt fails on a
					// non-digit or substring runs past the end. iMeta keeps the last good value:
					// "jm_12.c" parses "1", then "12", then fails on "12.", keeping 12.
					iMeta = Integer.parseInt(str.substring(iIndex, iIndex + iTmp));
					iTmp++;
				}
			} catch (final Exception e) {
				// A prefix with no digits after it leaves -1, and nothing is added. iIndex has
				// already moved past the prefix, so the outer loop still advances.
				if (iMeta != -1 && !lstIndex.contains(iMeta)) {
					lstIndex.add(iMeta);
				}
			}
		}
	}

	/*
	 * Return the SQL restriction code. This is a standard thing for CargoSearchConditions. If you do not have SQL
	 * restrictions, then return just "".
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#getSQLRestriction(java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	public String getSQLRestriction(final String strJobTable, final String strFileTable, final String strJobMetaPrefix,
			final String strFileMetaPrefix) {
		/*
		 * If the conditions refer to a job table, file table or meta prefix that is not available here, no
		 * restriction is given.
		 */
		if (strJobTable == null && checkIfConditionsContain("j.")) {
			return "";
		}
		if (strFileTable == null && checkIfConditionsContain("jf.")) {
			return "";
		}
		if (strJobMetaPrefix == null && checkIfConditionsContain("jm_")) {
			return "";
		}
		if (strFileMetaPrefix == null && checkIfConditionsContain("fm_")) {
			return "";
		}
		// The table names are not substituted into the conditions, so they must already use the
		// aliases j., jf., jm_ and fm_.
		final String strSQL = calculateSQLRestriction(getCondition1(), getComparisor(), Collections.singletonList(getCondition2()));
		return strSQL.length() == 0 ? "" : strSQL;
	}

	/*
	 * A general condition does not give a small result.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#hasSmallResult()
	 */
	public boolean hasSmallResult() {
		return false;
	}

	/*
	 * User-readable version of this condition. We are using the calculateSQLRestriction to create our string.
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "General condition: " + calculateSQLRestriction(getCondition1(), getComparisor(), Collections.singletonList(getCondition2()));
	}

} // ConditionGeneral.
