/*
 * Contract for a search condition: test a job, optionally with a file, in memory to give PASS,
 * NO_PASS or IGNORED, and render an SQL restriction.
 */
package se.obmevo.cargo.restriction;

import java.util.List;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;

public interface ICargoSearchCondition {
    ConditionResult checkCondition(Job job);
    ConditionResult checkCondition(Job job, CargoFile file);
    List<Integer> getMetaTableIndexes(boolean fJob);
    String getSQLRestriction(String strJobTable, String strFileTable, String strJobMetaPrefix, String strFileMetaPrefix);
    boolean hasSmallResult();
}
