package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;

/**
 * Combines child conditions with OR; IGNORED children are skipped rather than counted as failures.
 */
public class ComplexConditionOr implements ICargoSearchCondition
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
		boolean fAnyCheck = false;

		for (ICargoSearchCondition sc : this.getConditions())
		{
			switch(sc.checkCondition(job))
			{
				case IGNORED: continue;
				// A failure is only remembered, because a later child may still pass.
				case NO_PASS: fAnyCheck = true; break;
				case PASS: return ConditionResult.PASS;
			}
		}

		// NO_PASS only when at least one child applied and none passed; an empty list gives
		// IGNORED.
		return fAnyCheck ? ConditionResult.NO_PASS : ConditionResult.IGNORED;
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
				case NO_PASS: fAnyCheck = true; break;
				case PASS: return ConditionResult.PASS;
			}
		}

		return fAnyCheck ? ConditionResult.NO_PASS : ConditionResult.IGNORED;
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
			// Empty child restrictions are left out so the OR never gets an empty operand.
			if (strTmp.length() > 0)
			{
				if (sbResult.length() > 0) sbResult.append(" OR (");
				else sbResult.append("(");

				sbResult.append(strTmp);
				sbResult.append(")");
			}
		}
		strTmp = null;
		// With children "a" and "b" the result is "((a) OR (b))"; nothing usable gives "".
		return (sbResult.length() > 0 ? "(" + sbResult.toString() + ")" : "");
	}

	@Override
	public boolean hasSmallResult()
	{
		// OR is narrow only if every child is narrow, since any wide branch widens the union.
		for (ICargoSearchCondition sc : this.getConditions()) if (sc.hasSmallResult() == false) return false;
		// An empty list is not treated as narrow even though the loop found no wide child.
		if (this.getConditions().size() > 0) return true;
		return false;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (ICargoSearchCondition crit : this.getConditions())
		{
			if (sb.length() > 0) sb.append("\n   OR ");
			sb.append(crit.toString());
		}
		return sb.toString();
	}
}
