/*
 * Filters jobs by status ID, either in memory through checkCondition or as an SQL fragment through
 * getSQLRestriction. Both paths read the same integer list, which the constructor builds once. The
 * invert flag turns a match into a mismatch in both: PASS and NO_PASS swap in memory, and the SQL
 * switches to "not in" or "<>".
 */
package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.core.LUtil;

public class ConditionJobStatusID implements ICargoSearchCondition {

    private List<Integer> mlstStatusID;
    private boolean mfInvert;
    /**
     * <p>Creates an instance.</p>
     * @param strID The job status IDs as a string.
     */
    public ConditionJobStatusID(String strID, boolean fInvert) {
        List<String> lstID;
        List<String> lstID2;

        // Both ',' and '|' act as separators: the text is split at commas, each piece is split
        // again at pipes, and all pieces go into one flat list before conversion to integers.
        lstID = (strID == null) ? null : LUtil.separateList(strID, ",", true, true);
        lstID2 = new ArrayList<>();
        if (lstID != null) {
            for (String strIDTmp : lstID) {
                lstID2.addAll(LUtil.separateList(strIDTmp, "|", true, true));
            }

            getStatusIDs().addAll(LUtil.string2intList(lstID2));
            // The flag is stored only for non-null input; with null the list stays empty, so every
            // check returns IGNORED and the SQL is empty whatever the flag would have been.
            setInvert(fInvert);
        } // if
    }

    @Override
    public ConditionResult checkCondition(Job job) {
        return checkCondition(job, null);
    }

    @Override
    public ConditionResult checkCondition(Job job, CargoFile file) {
        ConditionResult res;
        
        // A null job or an empty ID list gives IGNORED, which the inversion below leaves
        // unchanged.
        res = (job == null) ? ConditionResult.IGNORED : (getStatusIDs().size() == 0) ? ConditionResult.IGNORED : (getStatusIDs().contains(job.getStatus())) ? ConditionResult.PASS : ConditionResult.NO_PASS;
        if (isInvert()) {
            switch (res) {
                case PASS: res = ConditionResult.NO_PASS; break;
                case NO_PASS: res = ConditionResult.PASS; break;
                default:
            }
        }
        return res;
    }

    @Override
    public List<Integer> getMetaTableIndexes(boolean fJob) {
        return null;
    }

    public List<Integer> getStatusIDs() {
        if (mlstStatusID == null) {
            mlstStatusID = new ArrayList<>();
        }

        return mlstStatusID;
    }

    @Override
    public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix) {
        if (strJobTable == null) {
            return "";
        }

        // Example with table j: IDs [1,3] inverted give "j.status not in (1,3)"; [2] gives
        // "j.status = 2"; no IDs gives "". The IDs are integers, so no quoting is needed.
        return (getStatusIDs().size() == 0) ? "" : (getStatusIDs().size() > 1) ? strJobTable + ".status" + (isInvert() ? " not" : "") + " in (" + LUtil.join(getStatusIDs(), ",") + ")" : strJobTable + ".status" + (isInvert() ? " <> " : " = ") + LUtil.join(getStatusIDs(), "");
    }

    @Override
    public boolean hasSmallResult() {
        return false;
    }

    private boolean isInvert() {
        return mfInvert;
    }

    private void setInvert(boolean fInvert) {
        mfInvert = fInvert;
    }

	@Override
	public String toString() {
		return "Job status" + (isInvert() ? " <> " : " = ") + ((getStatusIDs().size() > 1) ? "(" + LUtil.join(getStatusIDs(), ",") + ")" : LUtil.join(getStatusIDs(), ""));
	}
}
