package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;

/**
 * Combines child conditions with AND; a child that returns IGNORED counts neither for nor against
 * the result.
 */
public class ComplexConditionAnd implements ICargoSearchCondition
{
	/**
	 * Override the method check if the condition restrictions is fulfilled from a specific job
	 * 
	 * @param job job
	 * @return PASS if restriction is fulfilled, NO_PASS if not, IGNORE if the condition don`t have any restriction to the job
	 */
	@Override
	public ConditionResult checkCondition(Job job)
	{
		// Tracks whether any child actually applied, so a list with only IGNORED children, or no
		// children at all, yields IGNORED rather than PASS.
		boolean fAnyCheck = false;

		for (ICargoSearchCondition sc : this.getConditions())
		{
			switch(sc.checkCondition(job))
			{
				case IGNORED: continue;
				// The first failing child decides the result, so later children are not evaluated.
				case NO_PASS: return ConditionResult.NO_PASS;
				case PASS: fAnyCheck = true; break;
			}
		}

		return fAnyCheck ? ConditionResult.PASS : ConditionResult.IGNORED;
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
		boolean fAnyCheck = false;

		for (ICargoSearchCondition sc : this.getConditions())
		{
			switch(sc.checkCondition(job, file))
			{
				case IGNORED: continue;
				case NO_PASS: return ConditionResult.NO_PASS;
				case PASS: fAnyCheck = true; break;
			}
		}

		return fAnyCheck ? ConditionResult.PASS : ConditionResult.IGNORED;
	}

	public void addCondition(ICargoSearchCondition sc)
	{
		this.getConditions().add(sc);
	}

	private List<ICargoSearchCondition> mlstCondition = null;
	protected List<ICargoSearchCondition> getConditions()
	{
		if (mlstCondition == null) mlstCondition = new ArrayList<ICargoSearchCondition>();
		return mlstCondition;
	}

	@Override
	public List<Integer> getMetaTableIndexes(boolean fJob)
	{
		List<Integer> lstResult = new ArrayList<Integer>();
		List<Integer> lstTmp = null;
		for (ICargoSearchCondition sc : this.getConditions())
		{
			lstTmp = sc.getMetaTableIndexes(fJob);
			if (lstTmp == null) continue;
			// Indexes are merged without duplicates in first-seen order; children returning null
			// add nothing.
			for (int i : lstTmp) if (lstResult.contains(i) == false) lstResult.add(i);
		}
		return lstResult;
	}

	@Override
	public String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix)
	{
		StringBuffer sbResult = new StringBuffer();
		String strTmp = null;
		for (ICargoSearchCondition sc : this.getConditions())
		{
			strTmp = sc.getSQLRestriction(strJobTable, strFileTable, strJobMetaPrefix, strFileMetaPrefix);
			// Children that produce an empty restriction are skipped, so they do not leave an
			// empty "()" or a dangling AND.
			if (strTmp.length() > 0)
			{
				if (sbResult.length() > 0) sbResult.append(" AND (");
				else sbResult.append("(");

				sbResult.append(strTmp);
				sbResult.append(")");
			}
		}
		strTmp = null;
		// With one child "a" and another "b" the result is "((a) AND (b))"; with no usable child
		// it is the empty string.
		return (sbResult.length() > 0 ? "(" + sbResult.toString() + ")" : "");
	}

	@Override
	public boolean hasSmallResult()
	{
		// One narrow child is enough, since AND can only shrink the result further.
		for (ICargoSearchCondition sc : this.getConditions()) if (sc.hasSmallResult()) return true;
		return false;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (ICargoSearchCondition crit : this.getConditions())
		{
			if (sb.length() > 0) sb.append("\n   AND ");
			sb.append(crit.toString());
		}
		return sb.toString();
	}
}
