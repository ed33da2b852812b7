package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.core.LUtil;

/**
 * Applies only at file level; job-level checks are always IGNORED.
 */
public class ConditionFileID implements ICargoSearchCondition, ICargoSearchConditionFile 
{
	/**
	 * Creates a condition for fileID
	 * @param strID fileID, several separated by "," or "|"
	 */
	public ConditionFileID(String strID)
	{
		List<String> lstID = (strID == null ? null : LUtil.separateList(strID, ",", true, true));
		List<String> lstID2 = new ArrayList<String>();
		if (lstID != null)
		{
			for (String strIDTmp : lstID) lstID2.addAll(LUtil.separateList(strIDTmp, "|", true, true));
			// IDs are split on "," then "|" and then converted to integers, so "5|7,9" gives 5, 7
			// and 9.
			this.getFileIDs().addAll(LUtil.string2intList(lstID2));
		}
	}

	/**
	 * Creates a condition for fileID
	 * @param lstID fileIDs
	 */
	public ConditionFileID(List<Integer> lstID)
	{
		// A null list leaves the condition empty; the given IDs are added, not kept as the list.
		if (lstID != null) this.getFileIDs().addAll(lstID);
	}


	/**
	 * Override the method check if the condition restrictions is fulfilled from a specific job
	 * 
	 * @param job job
	 * @return PASS if restriction is fulfilled, NO_PASS if not, IGNORE if the condition don`t have any restriction to the job
	 */
	@Override
	public ConditionResult checkCondition(Job job) {return ConditionResult.IGNORED;}

	/**
	 * Override the method check if the condition restrictions is fulfilled from a specific file
	 * 
	 * @param job job
	 * @param file file
	 * @return PASS if restriction is fulfilled, NO_PASS if not, IGNORE if the condition don`t have any restriction to the job
	 */
	@Override
	public ConditionResult checkCondition(Job job, CargoFile file) {return (file == null ? ConditionResult.IGNORED :  getFileIDs().contains(Integer.valueOf(file.getSystemID())) ? ConditionResult.PASS : ConditionResult.NO_PASS);}

	private List<Integer> mlstFileID = null;
	public List<Integer> getFileIDs()
	{
		if (mlstFileID == null) mlstFileID = new ArrayList<Integer>();
		return mlstFileID;
	}

	@Override
	public List<Integer> getMetaTableIndexes(boolean fJob) {return null;}

	@Override
	public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix)
	{
		if (strFileTable == null) return "";
		// IDs are integers and are joined into the SQL without quotes.
		return (this.getFileIDs().size() == 0 ? "" : (this.getFileIDs().size() > 1 ? strFileTable + ".fileID in (" + LUtil.join(this.getFileIDs(), ",") + ")" : strFileTable + ".fileID=" + LUtil.join(this.getFileIDs(), "")));
	}

	@Override
	public boolean hasSmallResult() {if (this.getFileIDs().size() > 0) return true; return false;}

	@Override
	public String toString() {return "File ID = " + (this.getFileIDs().size() > 1 ? "(" + LUtil.join(this.getFileIDs(), ",") + ")" : LUtil.join(this.getFileIDs(), ""));}
}
