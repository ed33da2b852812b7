package se.obmevo.cargo.restriction;

import java.util.Collections;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.cargo.system.MetadataModel;

/**
 * Compares one job metadata field against the given values. Files play no part.
 */
public class ConditionJobMetaSingle extends ASingleMetaCondition {

	public ConditionJobMetaSingle(final MetadataModel mod, final String strComparisor, final String strValue) {
		super(mod, strComparisor, strValue);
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
		// file is not used. Without a job the result is IGNORED.
		return job == null ? ConditionResult.IGNORED :
			calculateComparison(getComparisor(), getValues(), job.getMetaValue(getMetaModel().getSystemID()));
	}

	/*
	 * Return the meta table index, which is just a single value, as an integer list.
	 * 
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#getMetaTableIndexes(boolean)
	 */
	@Override
	public List<Integer> getMetaTableIndexes(final boolean fJob) {
		// Only the job side needs a meta table. The file side gets null, as other conditions
		// without meta tables do.
		return fJob ? Collections.singletonList(getMetaModel().getTableIndex()) : null;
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
		if (strJobMetaPrefix == null) {
			return "";
		}
		// Prefix "jm_", table index 2 and column "title" give "jm_2.title".
		final String strTableColumn = strJobMetaPrefix + getMetaModel().getTableIndex() + "." +
			getMetaModel().getDBColumnName();
		final String strSQL = calculateSQLRestriction(strTableColumn, getComparisor(), getValues());
		return strSQL.length() == 0 ? "" : strSQL;
	}

	/*
	 * User-readable version of this condition.
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The SQL shown here uses the fixed prefix "job_metadata_", e.g. "job_metadata_2.title".
		// It can differ in alias from getSQLRestriction, which uses the caller's prefix.
		return "Job meta <b>" + getMetaModel().getDataName() + "</b> " + getComparisor() + " " + getValues() +
			", SQL: " + calculateSQLRestriction("job_metadata_" + getMetaModel().getTableIndex() + "." +
				getMetaModel().getDBColumnName(), getComparisor(), getValues());
	}

} // ConditionJobMetaSingle.
