/*
 * Filters jobs by exact match of their unique key string, either in memory or as an SQL fragment.
 * The key list is parsed once in the constructor, with ',' and '|' both acting as separators. Keys
 * stay strings, unlike the integer ID conditions, so the SQL form quotes each one.
 */
package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.core.LUtil;

public class ConditionJobUniqueKey implements ICargoSearchCondition {
	
	private List<String> mlstUniqueID;
	
	/**
	 * <p>Creates an instance.</p>
	 * @param strUniqueID The job unique keys as a string.
	 */
	public ConditionJobUniqueKey(String strUniqueID) {
		List<String> lstID;
		List<String> lstID2;

		lstID = (strUniqueID == null) ? null : LUtil.separateList(strUniqueID, ",", true, true);
		lstID2 = new ArrayList<>();
		if (lstID != null) {
			for (String strID : lstID) {
				lstID2.addAll(LUtil.separateList(strID, "|", true, true));
			}
			
			getUniqueIDs().addAll(lstID2);			
		} // if
		
		lstID = null;
		lstID2 = null;
	}

	@Override
	public ConditionResult checkCondition(Job job) {
		return checkCondition(job, null);
	}

	@Override
	public ConditionResult checkCondition(Job job, CargoFile file) {
		// A null job or no keys gives IGNORED; otherwise the result is PASS only when the job's
		// key equals one in the list exactly.
		return (job == null) ? ConditionResult.IGNORED : (getUniqueIDs().size() == 0) ? ConditionResult.IGNORED : (getUniqueIDs().contains(job.getJobUniqueKey())) ? ConditionResult.PASS : ConditionResult.NO_PASS;
	}

	@Override
	public List<Integer> getMetaTableIndexes(boolean fJob) {
		return null;
	}

	@Override
	public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix) {
		List<String> lstEscaped;
		
		if (strJobTable == null) {
			return "";
		}
		
		// Quotes are doubled so the keys stay inside the SQL string literals
		lstEscaped = new ArrayList<>();
		for (String strID : getUniqueIDs()) {
			lstEscaped.add(strID == null ? null : strID.replace("'", "''"));
		}
		
		// Example with table j: keys [a, b'c] give "j.jobUniqueKey in ('a','b''c')"; a single key
		// a gives "j.jobUniqueKey='a'".
		return (getUniqueIDs().size() > 1) ? strJobTable + ".jobUniqueKey in ('" + LUtil.join(lstEscaped, "','") + "')" : (getUniqueIDs().size() == 0) ? "" : strJobTable + ".jobUniqueKey='" + LUtil.join(lstEscaped, "") + "'";
	}
	
	public List<String> getUniqueIDs() {
		if (mlstUniqueID == null) {
			mlstUniqueID = new ArrayList<>();
		}
		
		return mlstUniqueID;
	}

	@Override
	public boolean hasSmallResult() {
		// True exactly when at least one key is set; with no keys, false.
		if (getUniqueIDs().size() > 0) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		// The text form shows the keys raw, without the quote doubling used for SQL.
		return "Job unique key = " + ((getUniqueIDs().size() > 1) ? "(" + LUtil.join(getUniqueIDs(), ",") + ")" : LUtil.join(getUniqueIDs(), ""));
	}

}
