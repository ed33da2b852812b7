package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.core.LUtil;

/**
 * Restricts to a set of job IDs. With any IDs given, it reports a small result.
 */
public class ConditionJobID implements ICargoSearchCondition {

	private List<Integer> mlstJobID;

	public ConditionJobID(final String strID) {
		/*
		 * IDs are separated by comma ',' and can also contain sub-elements separated by '|'.
		 */
		final List<String> lstID = strID == null ? null : LUtil.separateList(strID, ",", true, true);
		final List<String> lstID2 = new ArrayList<String>();
		if (lstID != null) {
			for (final String strIDTmp : lstID) {
				lstID2.addAll(LUtil.separateList(strIDTmp, "|", true, true));
			}
			// "1,2|3" yields the job IDs 1, 2 and 3.
			getJobIDs().addAll(LUtil.string2intList(lstID2));
		}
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
		// An empty list gives IGNORED. With a job, its system ID is compared. Without a job, the
		// file's job ID is used, and with neither the result is IGNORED.
		return getJobIDs().size() == 0 ? ConditionResult.IGNORED :
			job == null ? file == null ? ConditionResult.IGNORED :
				getJobIDs().contains(file.getFileJobID()) ? ConditionResult.PASS : ConditionResult.NO_PASS :
					getJobIDs().contains(job.getSystemID()) ? ConditionResult.PASS : ConditionResult.NO_PASS;
	}

	/*
	 * Return the job IDs.
	 */
	public List<Integer> getJobIDs() {
		if (mlstJobID == null) {
			mlstJobID = new ArrayList<Integer>();
		}
		return mlstJobID;
	}

	/*
	 * Skip this one.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#getMetaTableIndexes(boolean)
	 */
	public List<Integer> getMetaTableIndexes(final boolean fJob) {
		return null;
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
		if (strJobTable == null) {
			if (strFileTable == null) {
				return "";
			}
			// Without a job table, the file table's jobID column is used. IDs 4 and 7 on "jf" give
			// "jf.jobID in (4,7)", and the single ID 4 on "j" gives "j.jobID=4".
			return getJobIDs().size() == 0 ? "" : getJobIDs().size() > 1 ? strFileTable + ".jobID in (" + LUtil.
				join(getJobIDs(), ",") + ")" : strFileTable + ".jobID=" + LUtil.join(getJobIDs(), "");
		}
		return getJobIDs().size() == 0 ? "" :
			getJobIDs().size() > 1 ? strJobTable + ".jobID in (" + LUtil.join(getJobIDs(), ",") + ")" :
				strJobTable + ".jobID=" + LUtil.join(getJobIDs(), "");
	}

	/*
	 * A job id gives a small result.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#hasSmallResult()
	 */
	public boolean hasSmallResult() {
		// An empty ID list restricts nothing, so the result is not small.
		if (getJobIDs().size() > 0) {
			return true;
		}
		return false;
	}

	/*
	 * User-readable version of this condition.
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Job ID = " + (getJobIDs().size() > 1 ? "(" + LUtil.join(getJobIDs(), ",") + ")" :
			LUtil.join(getJobIDs(), ""));
	}

} // ConditionJobID.
