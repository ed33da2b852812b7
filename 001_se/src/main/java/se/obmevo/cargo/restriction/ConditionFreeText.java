/*
 * Tests one free-text search term against a chosen set of job and file fields, either in memory
 * against loaded Job and CargoFile objects or as an SQL where-fragment. Both paths match the
 * search field list by exact string, but the in-memory check looks for fixed names such as
 * "j.jobUniqueKey", "jf.fileStem" and "jm_"/"fm_" metadata names, while the SQL builder forms
 * names from the table names and meta prefixes it is given. Metadata definitions are read from
 * CargoUtil.getAllMetadata on every call. The in-memory check is a lowercase substring test; the
 * SQL path uses LIKE with wildcards on both sides.
 */
package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.cargo.system.MetadataModel;
import se.obmevo.core.LUtil;

public class ConditionFreeText implements ICargoSearchCondition {

	/**
	 * Field names to search; filled with a copy in the constructor, so later changes to the
	 * caller's list do not reach it, and never null.
	 */
	private List<String> mlstSearchField;
	private String mstrText;

	/**
	 * A null field list leaves no fields, so checkCondition returns IGNORED and getSQLRestriction
	 * returns "".
	 */
	public ConditionFreeText(final String strText, final List<String> lstSearchField) {
		mstrText = strText;
		mlstSearchField = new ArrayList<String>();
		if (lstSearchField != null) {
			mlstSearchField.addAll(lstSearchField);
		}
	}

	/*
	 * Check condition for a job only. Return object implements @ICargoSearch.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#checkCondition(se.obmevo.cargo.system.Job)
	 */
	public ConditionResult checkCondition(final Job job) {
		// With no file, only job fields are tested; if no search field is a job field the result
		// is IGNORED.
		return checkCondition(job, null);
	}

	/*
	 * Check the free text against the search fields of a job and a file. Return object implements
	 * 
	 * @ICargoSearch.
	 * 
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#checkCondition(se.obmevo.cargo.system.Job)
	 */
	public ConditionResult checkCondition(final Job job, final CargoFile file) {

		List<MetadataModel> lstMeta = CargoUtil.getAllMetadata();
		String strValue;
		// Lowercasing both sides makes the test case-insensitive, e.g. text "Ab" matches key
		// "xaBy".
		String strText = getFreeText().toLowerCase();
		boolean fOk = false;
		// fHasTested separates the case where no field applied (IGNORED) from a tested field
		// without a match (NO_PASS).
		boolean fHasTested = false;

		if (job != null) {
			if (hasSearchField("j.jobUniqueKey")) {
				fHasTested = true;
				// Once fOk is true the short-circuit skips the indexOf, but fHasTested is still
				// set.
				fOk = fOk || (job.getJobUniqueKey().toLowerCase()).indexOf(strText) >= 0;
			}
			for (final MetadataModel meta : lstMeta) {
				if (meta.isJobMeta()) {
					// Names are built as prefix, table index, dot and column, e.g. index 3 and
					// column "title" give "jm_3.title"; the search list must hold exactly that
					// form.
					if (hasSearchField("jm_" + meta.getTableIndex() + "." + meta.getDBColumnName())) {
						fHasTested = true;
						strValue = job.getMetaValue(meta.getSystemID()).toLowerCase();
						fOk = fOk || strValue.indexOf(strText) >= 0;
					}
					// Stops scanning job metadata after a match; file fields below are still
					// visited when a file is given, but the result stays PASS.
					if (fOk) {
						break;
					}
				}
			}
		}
		if (file != null) {
			if (hasSearchField("jf.originalFileName")) {
				fHasTested = true;
				fOk = fOk || (file.getFileOriginalName().toLowerCase()).indexOf(strText) >= 0;
			}
			// Unlike the other file fields, "fileName" carries no table prefix, so the search list
			// must hold it bare.
			if (hasSearchField("fileName")) {
				fHasTested = true;
				fOk = fOk || (file.getFileName().toLowerCase()).indexOf(strText) >= 0;
			}
			if (hasSearchField("jf.fileStem")) {
				fHasTested = true;
				fOk = fOk || (LUtil.fileStem(file.getFileName())).toLowerCase().indexOf(strText) >= 0;
			}
			if (hasSearchField("jf.fileSuffix")) {
				fHasTested = true;
				fOk = fOk || (LUtil.fileSuffix(file.getFileName(), false)).toLowerCase().indexOf(strText) >= 0;
			}
			if (hasSearchField("jf.fileServerLocation")) {
				fHasTested = true;
				fOk = fOk || (file.getServerPath().toLowerCase()).indexOf(strText) >= 0;
			}
			for (final MetadataModel meta : lstMeta) {
				if (meta.isFileMeta()) {
					if (hasSearchField("fm_" + meta.getTableIndex() + "." + meta.getDBColumnName())) {
						fHasTested = true;
						strValue = file.getMetaValue(meta.getSystemID()).toLowerCase();
						fOk = fOk || strValue.indexOf(strText) >= 0;
					}
					if (fOk) {
						break;
					}
				}
			}
		}
		lstMeta = null;
		strText = null;
		// IGNORED when no field applied, otherwise PASS on any match and NO_PASS without one.
		return fHasTested ? fOk ? ConditionResult.PASS : ConditionResult.NO_PASS : ConditionResult.IGNORED;
	}

	/*
	 * Return the free text string.
	 */
	public String getFreeText() {
		return mstrText;
	}

	/*
	 * A free text condition returns the table indexes of all job or file metadata.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#getMetaTableIndexes(boolean)
	 */
	public List<Integer> getMetaTableIndexes(final boolean fJob) {
		// Gathers the distinct table indexes of all job metadata when fJob is true, or of all file
		// metadata otherwise, whatever fields are actually searched.
		final List<Integer> lstIndex = new ArrayList<Integer>();
		final List<MetadataModel> lstMeta = CargoUtil.getAllMetadata();
		for (final MetadataModel meta : lstMeta) {
			if ((fJob && !meta.isJobMeta()) || (!fJob && !meta.isFileMeta())) {
				continue;
			}
			if (!lstIndex.contains(meta.getTableIndex())) {
				lstIndex.add(meta.getTableIndex());
			}
		}
		return lstIndex;
	}

	public List<String> getSearchFields() {
		return mlstSearchField;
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
		List<MetadataModel> lstMeta = CargoUtil.getAllMetadata();
		// The text is escaped for LIKE by LUtil.escapeDatabaseLike and wrapped in % on both sides,
		// so it matches anywhere in the column.
		String strLike = " like '%" + LUtil.escapeDatabaseLike(getFreeText(), true) + "%'";
		final StringBuffer strSQL = new StringBuffer();
		// Each applicable field adds one "column like ..." term; the length check places " or "
		// only between terms.
		if (strJobTable != null && hasSearchField(strJobTable + ".jobUniqueKey")) {
			if (strSQL.length() > 0) {
				strSQL.append(" or ");
			}
			strSQL.append(strJobTable).append(".jobUniqueKey").append(strLike);
		}
		if (strFileTable != null && hasSearchField(strFileTable + ".originalFileName")) {
			if (strSQL.length() > 0) {
				strSQL.append(" or ");
			}
			strSQL.append(strFileTable).append(".originalFileName").append(strLike);
		}
		if (strFileTable != null && hasSearchField("fileName")) {
			if (strSQL.length() > 0) {
				strSQL.append(" or ");
			}
			// Rebuilds the full file name from stem and suffix, adding the dot only for a
			// non-empty suffix: stem "report" and suffix "pdf" give "report.pdf", an empty suffix
			// gives "report".
			strSQL.append("concat(").append(strFileTable).append(".fileStem, CASE WHEN length(").append(strFileTable)
			.append(".fileSuffix)>0 THEN concat('.', ").append(strFileTable).append(".fileSuffix) ELSE '' END)")
			.append(strLike);
		}
		if (strFileTable != null && hasSearchField(strFileTable + ".fileStem")) {
			if (strSQL.length() > 0) {
				strSQL.append(" or ");
			}
			strSQL.append(strFileTable).append(".fileStem").append(strLike);
		}
		if (strFileTable != null && hasSearchField(strFileTable + ".fileSuffix")) {
			if (strSQL.length() > 0) {
				strSQL.append(" or ");
			}
			strSQL.append(strFileTable).append(".fileSuffix").append(strLike);
		}
		if (strFileTable != null && hasSearchField(strFileTable + ".fileServerLocation")) {
			if (strSQL.length() > 0) {
				strSQL.append(" or ");
			}
			strSQL.append(strFileTable).append(".fileServerLocation").append(strLike);
		}
		for (final MetadataModel meta : lstMeta) {
			// A null job table suppresses job meta terms even when a job meta prefix is given.
			if (strJobTable != null && meta.isJobMeta() &&
				hasSearchField(strJobMetaPrefix + meta.getTableIndex() + "." + meta.getDBColumnName())) {
				if (strSQL.length() > 0) {
					strSQL.append(" or ");
				}
				strSQL.append(strJobMetaPrefix).append(meta.getTableIndex()).append(".").
				append(meta.getDBColumnName()).append(strLike);
			}

			if (strFileTable != null && meta.isFileMeta() &&
				hasSearchField(strFileMetaPrefix + meta.getTableIndex() + "." + meta.getDBColumnName())) {
				if (strSQL.length() > 0) {
					strSQL.append(" or ");
				}
				strSQL.append(strFileMetaPrefix).append(meta.getTableIndex()).append(".").
				append(meta.getDBColumnName()).append(strLike);
			}
		}
		// Parentheses keep the or-chain as one unit if it is joined with other conditions; with no
		// terms "" is returned.
		if (strSQL.length() > 0) {
			strSQL.insert(0, "(");
			strSQL.append(")");
		}
		lstMeta = null;
		strLike = null;
		return strSQL.toString();
	}

	private boolean hasSearchField(final String strSearchField) {
		return getSearchFields().contains(strSearchField);
	}

	/*
	 * A free text search does NOT give a small result.
	 * 
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#hasSmallResult()
	 */
	public boolean hasSmallResult() {
		return false;
	}

	/*
	 * User-readable version of this condition.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Shows "no" instead of 0 for an empty field list.
		return "Free text: " + getFreeText() + " in " +
			(getSearchFields().size() == 0 ? "no" : getSearchFields().size()) + " fields";
	}

} // ConditionFreeText.
