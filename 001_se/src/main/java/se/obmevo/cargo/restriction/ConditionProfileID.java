/*
 * Filters jobs by profile ID. A list of integers, parsed once from text separated by ',' or '|',
 * is checked against the job's profile ID in memory and rendered as an SQL restriction on the
 * profileID column. Unlike the status condition, it has no invert option.
 */
package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.core.LUtil;

public class ConditionProfileID implements ICargoSearchCondition {
	
	private List<Integer> mlstProfileID;
	
	/**
	 * <p>Creates an instance.</p>
	 * @param strProfileID The profile IDs as a string.
	 */
	public ConditionProfileID(String strProfileID) {
		List<String> lstID;
		List<String> lstID2;

		lstID = (strProfileID == null) ? null : LUtil.separateList(strProfileID, ",", true, true);
		lstID2 = new ArrayList<>();
		if (lstID != null) {
			for (String strID : lstID) {
				lstID2.addAll(LUtil.separateList(strID, "|", true, true));
			}
			
			getProfileIDs().addAll(LUtil.string2intList(lstID2));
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
		// A null job or an empty list yields IGNORED, so a null or empty constructor argument
		// makes this condition neutral.
		return (job == null) ? ConditionResult.IGNORED : (getProfileIDs().size() == 0) ? ConditionResult.IGNORED : (getProfileIDs().contains(job.getProfileID())) ? ConditionResult.PASS : ConditionResult.NO_PASS;
	}

	@Override
	public List<Integer> getMetaTableIndexes(boolean fJob) {
		return null;
	}

	public List<Integer> getProfileIDs() {
		if (mlstProfileID == null) {
			mlstProfileID = new ArrayList<>();
		}
		
		return mlstProfileID;
	}

	@Override
	public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix) {
		if (strJobTable == null) {
			return "";
		}
		
		// With table j, IDs [4,7] give "j.profileID in (4,7)" and [4] gives "j.profileID=4"; a
		// null table name or no IDs gives an empty string.
		return (getProfileIDs().size() > 1) ? strJobTable + ".profileID in (" + LUtil.join(getProfileIDs(), ",") + ")" : (getProfileIDs().size() == 0) ? "" : strJobTable + ".profileID=" + LUtil.join(getProfileIDs(), "");
	}

	@Override
	public boolean hasSmallResult() {
		// Always false, whatever IDs are set.
		return false;
	}
	
	@Override
	public String toString() {
		return "Profile ID = " + ((getProfileIDs().size() > 1) ? "(" + LUtil.join(getProfileIDs(), ",") + ")" : LUtil.join(getProfileIDs(), ""));
	}

}
