package se.obmevo.cargo.restriction;

import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;

public class ConditionFileCount extends ACondition
{
	private String mstrComparisor;
	private int miValue;

	/**
	 * Creates a condition to compare numbers of file for a job
	 * @param strComparisor comparisor, "==", "lt", "lt=", "bt", "bt="
	 * @param iValue value
	 */
	public ConditionFileCount(String strComparisor, int iValue)
	{
		this.mstrComparisor = strComparisor;
		this.miValue = iValue;
	}

	/**
	 * Override the method check if the condition restrictions is fulfilled from a specific job
	 * 
	 * @param job job
	 * @return PASS if restriction is fulfilled, NO_PASS if not, IGNORE if the condition don`t have any restriction to the job
	 */
	@Override
	public ConditionResult checkCondition(Job job) {return this.checkCondition(job, null);}

	/**
	 * Override the method check if the condition restrictions is fulfilled from a specific file
	 * 
	 * @param job job
	 * @param file file
	 * @return PASS if restriction is fulfilled, NO_PASS if not, IGNORE if the condition don`t have any restriction to the job
	 */
	@Override
	public ConditionResult checkCondition(Job job, CargoFile file) {return (job == null ? ConditionResult.IGNORED :  (this.calculateComparison(this.getComparisor(), this.getValue(), job.getFileCount()) ? ConditionResult.PASS : ConditionResult.NO_PASS));}

	public String getComparisor() {return this.mstrComparisor;}

	@Override
	public List<Integer> getMetaTableIndexes(boolean fJob) {return null;}

	@Override
	public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix)
	{
		if (strJobTable == null) return "";
		String strRestrict = this.calculateSQLRestriction(this.getComparisor(), this.getValue());
		// For "=0" this builds "not exists ifnull(...)", relying on the count subquery returning
		// no row for jobs without files.
		return "" + ("=0".equals(strRestrict) ? "not exists" : "") + " ifnull((select count(ft.fileID) from cargo_job_file ft where ft.jobID=" + strJobTable + ".jobID group by ft.jobID),0)" + ("=0".equals(strRestrict) ? "" : strRestrict);
	}

	public int getValue() {return this.miValue;}

	@Override
	public boolean hasSmallResult() {return false;}

	@Override
	public String toString() {return "File count [" + this.getComparisor() + " " + this.getValue() + "] " + this.calculateSQLRestriction(this.getComparisor(), this.getValue());}
}
