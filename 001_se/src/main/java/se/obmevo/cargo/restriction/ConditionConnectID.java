package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.core.LUtil;

public class ConditionConnectID implements ICargoSearchCondition
{
	/**
	 * Creates a condition for connectID
	 * @param strID connectID, several separated by "," or "|"
	 */
	public ConditionConnectID(String strID)
	{
		// Input "1,2|3" becomes the IDs 1, 2 and 3; null input leaves the list empty.
		List<String> lstID = (strID == null ? null : LUtil.separateList(strID, ",", true, true));
		List<String> lstID2 = new ArrayList<String>();
		if (lstID != null)
		{
			for (String strIDTmp : lstID) lstID2.addAll(LUtil.separateList(strIDTmp, "|", true, true));
			this.getConnectIDs().addAll(lstID2);
		}
		lstID = null;
		lstID2 = null;
	}

	/**
	 * Override the method check if the condition restrictions is fulfilled from a specific job
	 * 
	 * @param job job
	 * @return PASS if restriction is fulfilled, NO_PASS if not, IGNORE if the condition don`t have any restriction to the job
	 */
	@Override
	public ConditionResult checkCondition(Job job)
	{
		return this.checkCondition(job, null);
	}

	/**
	 * Override the method check if the condition restrictions is fulfilled from a specific file
	 * 
	 * @param job job
	 * @param file file
	 * @return PASS if restriction is fulfilled, NO_PASS if not, IGNORE if the condition don`t have any restriction to the job
	 */
	@Override
	public ConditionResult checkCondition(Job job, CargoFile file)
	{
		// An empty ID list or a missing job makes the condition not apply; otherwise it is an
		// exact string match on the job's connect ID.
		return (job == null ? ConditionResult.IGNORED : this.getConnectIDs().size() == 0 ? ConditionResult.IGNORED :  this.getConnectIDs().contains(job.getConnectID()) ? ConditionResult.PASS : ConditionResult.NO_PASS);
	}

	private List<String> mlstConnectID = null;
	public List<String> getConnectIDs()
	{
		if (mlstConnectID == null) mlstConnectID = new ArrayList<String>();
		return mlstConnectID;
	}

	@Override
	public List<Integer> getMetaTableIndexes(boolean fJob) {return null;}

	@Override
	public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix)
	{
		if (strJobTable == null) return "";
		// escape the IDs before they are placed inside SQL string literals
		List<String> lstEscaped = new ArrayList<String>();
		// Backslashes are doubled before quotes so an input quote cannot end the literal early.
		for (String strID : this.getConnectIDs()) lstEscaped.add(strID == null ? null : strID.replace("\\", "\\\\").replace("'", "''"));
		// One ID gives "=" and several give "in (...)", so a single-value query stays a plain
		// equality.
		return (lstEscaped.size() == 0 ? "" : (lstEscaped.size() > 1 ? strJobTable + ".connectID in ('" + LUtil.join(lstEscaped, "','") + "')" : strJobTable + ".connectID='" + LUtil.join(lstEscaped, "") + "'"));
	}

	@Override
	public boolean hasSmallResult() {if (this.getConnectIDs().size() > 0) return true; return false;}

	@Override
	public String toString() {return "Connect ID = " + (this.getConnectIDs().size() > 1 ? "(" + LUtil.join(this.getConnectIDs(), ",") + ")" : LUtil.join(this.getConnectIDs(), ""));}
}
