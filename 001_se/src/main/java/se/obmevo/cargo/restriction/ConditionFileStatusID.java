package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.core.LUtil;

/**
 * Restricts on file status IDs. The status is known only when a file is given, so checks on a job
 * alone are always IGNORED.
 */
public class ConditionFileStatusID implements ICargoSearchCondition,
		ICargoSearchConditionFile {

	private boolean mfInvert;
	private List<Integer> mlstStatusID;

	public ConditionFileStatusID(final String strID, final boolean fInvert) {

		/*
		 * IDs are separated by comma ',' and can also contain sub-elements separated by '|'.
		 */
		final List<String> lstID = strID == null ? null : LUtil.separateList(strID, ",", true, true);
		final List<String> lstID2 = new ArrayList<String>();
		if (lstID != null) {
			for (final String strIDTmp : lstID) {
				// Each comma element is split again on '|', so "3,5|7" yields the IDs 3, 5 and 7.
				lstID2.addAll(LUtil.separateList(strIDTmp, "|", true, true));
			}
			getStatusIDs().addAll(LUtil.string2intList(lstID2));
			// Inversion is set only when an ID string is given. A null string leaves an empty,
			// non-inverted condition that is IGNORED and gives no SQL.
			setInvert(fInvert);
		}
	}

	/*
	 * Return object implements @ICargoSearchCondition.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#checkCondition(se.obmevo.cargo.system.Job)
	 */
	public ConditionResult checkCondition(final Job job) {
		return ConditionResult.IGNORED; // We do not know the file status, so cannot answer!
	}

	/*
	 * Return object implements @ICargoSearchConditionFile.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchConditionFile#checkCondition(se.obmevo.cargo.system.Job,
	 * se.obmevo.cargo.system.CargoFile)
	 */
	public ConditionResult checkCondition(final Job job, final CargoFile file) {
		// An empty ID list or a missing file returns IGNORED before file.getFileStatus() is
		// reached.
		ConditionResult res = getStatusIDs().size() == 0 ? ConditionResult.IGNORED : file == null ? ConditionResult.IGNORED :
			getStatusIDs().contains(file.getFileStatus()) ? ConditionResult.PASS : ConditionResult.NO_PASS;
		// Only PASS and NO_PASS are swapped. IGNORED stays IGNORED, so an inverted condition still
		// does not filter when it cannot answer.
		if (isInvert()) {
			switch(res) {
			case PASS:
				res = ConditionResult.NO_PASS;
				break;
			case NO_PASS:
				res = ConditionResult.PASS;
				break;
			default:
				break;
			}
		}
		return res;
	} // checkCondition(Job, CargoFile).

	/*
	 * Just a status check so do not need the meta table indexes here.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#getMetaTableIndexes(boolean)
	 */
	public List<Integer> getMetaTableIndexes(final boolean fJob) {
		return null;
	}

	/*
	 * Return the file status ID as integer list.
	 */
	public List<Integer> getStatusIDs() {
		if (mlstStatusID == null) {
			mlstStatusID = new ArrayList<Integer>();
		}
		return mlstStatusID;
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
		if (strFileTable == null) {
			return "";
		}
		// IDs 3 and 5, inverted, on file table "jf" give "jf.fileStatus not in (3,5)". The single
		// ID 3 gives "jf.fileStatus <> 3". An empty list gives "", meaning no restriction.
		return getStatusIDs().size() == 0 ? "" : getStatusIDs().size() > 1 ? strFileTable + ".fileStatus" +
			(isInvert() ? " not" : "") + " in (" + LUtil.join(getStatusIDs(), ",") + ")" :
				strFileTable + ".fileStatus" + (isInvert() ? " <> " : " = ") + LUtil.join(getStatusIDs(), "");
	}

	/*
	 * A status check does not give a small result.
	 *
	 * @see se.obmevo.cargo.restriction.ICargoSearchCondition#hasSmallResult()
	 */
	public boolean hasSmallResult() {
		return false;
	}

	/*
	 * If we are searching for 'not' the file status?
	 */
	private boolean isInvert() {
		return mfInvert;
	}

	/*
	 * Set if we are searching for 'not' the file status.
	 */
	private void setInvert(final boolean fInvert) {
		mfInvert = fInvert;
	}

	/*
	 * User-readable version of this condition.
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "File status" + (isInvert() ? " <> " : " = ") + (getStatusIDs().size() > 1 ? "(" +
			LUtil.join(getStatusIDs(), ",") + ")" :
				LUtil.join(getStatusIDs(), ""));
	}

} // ConditionFileStatusID.
