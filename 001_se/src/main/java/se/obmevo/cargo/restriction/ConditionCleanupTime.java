package se.obmevo.cargo.restriction;

import java.util.Date;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.core.LUtil;

public class ConditionCleanupTime extends ACondition
{
	private String mstrComparisor;
	private long mlTime;

	/**
	 * Creates a condition to compare a cleanup time
	 * @param strComparisor comparisor, "==", "lt", "lt=", "bt", "bt=", "!="
	 * @param lTime time
	 */
	public ConditionCleanupTime(String strComparisor, long lTime)
	{
		this.mstrComparisor = strComparisor;
		this.mlTime = lTime;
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
		// Jobs alone have no cleanup time, so a null file or a stored -1 makes the condition not
		// apply.
		long lValue = (file == null ? -1 : file.getCleanupTime());
		if (lValue == -1) return ConditionResult.IGNORED;
		// A configured time of -1 means no restriction, matching the SQL side that then returns
		// "".
		if (this.getTime() == -1) return ConditionResult.IGNORED;
		return (this.calculateComparison(this.getComparisor(), this.getTime(), lValue) ? ConditionResult.PASS : ConditionResult.NO_PASS);
	}

	public String getComparisor() {return this.mstrComparisor;}

	@Override
	public List<Integer> getMetaTableIndexes(boolean fJob) {return null;}

	private String getRestriction()
	{
		// the datetime literal must be quoted to be valid SQL
		String strValue = "'" + LUtil.getTime(new Date(this.getTime()), "yyyy-MM-dd HH:mm:ss") + "'";
		String strComparisor = this.getComparisor();
		String strExtra = "";

		// Unknown comparators leave the restriction empty, which makes the SQL just the bare
		// column name.
		if ("==".equals(strComparisor)) strExtra = "=" + strValue;
		else if ("lt".equals(strComparisor)) strExtra = "<" + strValue;
		else if ("lt=".equals(strComparisor)) strExtra = "<=" + strValue;
		else if ("bt".equals(strComparisor)) strExtra = ">" + strValue;
		else if ("bt=".equals(strComparisor)) strExtra = ">=" + strValue;
		else if ("!=".equals(strComparisor)) strExtra = "<>" + strValue;
		strValue = null;
		strComparisor = null;
		return strExtra;
	}

	@Override
	public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix)
	{
		// Without a file table the condition cannot be expressed in SQL and is left out.
		if (strFileTable == null) return "";
		return (this.getTime() == -1 ? "" : strFileTable + ".cleanupActionTime" + this.getRestriction());
	}

	public long getTime() {return this.mlTime;}

	@Override
	public boolean hasSmallResult() {return true;}

	@Override
	public String toString() {return "File cleanup time " + this.getRestriction();}
}
