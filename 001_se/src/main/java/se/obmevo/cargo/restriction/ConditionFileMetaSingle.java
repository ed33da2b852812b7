package se.obmevo.cargo.restriction;

import java.util.Collections;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.cargo.system.MetadataModel;

/**
 * Metadata condition evaluated per file; at job level it never applies.
 */
public class ConditionFileMetaSingle extends ASingleMetaCondition implements ICargoSearchConditionFile
{
	/**
	 * Creates a condition for metadata
	 * @param mod metamodel
	 * @param strComparisor comparisor
	 * @param strValue value
	 */
	public ConditionFileMetaSingle(MetadataModel mod, String strComparisor, String strValue) {super(mod, strComparisor, strValue);}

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
	public ConditionResult checkCondition(Job job, CargoFile file) {return (file == null ? ConditionResult.IGNORED :  this.calculateComparison(this.getComparisor(), this.getValues(), file.getMetaValue(this.getMetaModel().getSystemID())));}

	/**
	 * Only file queries need the metadata table join, so job queries report none.
	 */
	@Override
	public List<Integer> getMetaTableIndexes(boolean fJob) {return (fJob ? null : Collections.singletonList(Integer.valueOf(this.getMetaModel().getTableIndex())));}

	@Override
	public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix)
	{
		// Without a file metadata prefix the column cannot be named and the condition is dropped
		// from SQL.
		if (strFileMetaPrefix == null) return "";
		// The column is the prefix plus the model's table index, for example prefix "fm" and index
		// 3 give "fm3.column".
		String strTableColumn = strFileMetaPrefix + this.getMetaModel().getTableIndex() + "." + this.getMetaModel().getDBColumnName();
		return this.calculateSQLRestriction(strTableColumn, this.getComparisor(), this.getValues());
	}

	@Override
	public String toString() {return "File meta <b>" + this.getMetaModel().getDataName() + "</b>" + this.getComparisor() + " " + this.getValues() + ", SQL: " + this.calculateSQLRestriction("file_metadata_" + this.getMetaModel().getTableIndex() + "." + this.getMetaModel().getDBColumnName(), this.getComparisor(), this.getValues());}
}
