/*
 * Shared comparison logic for search conditions: it evaluates a comparator code against values in
 * memory and turns the same codes into SQL fragments. The codes are ==, !=, lt, lt=, bt and bt=
 * (less or greater than), plus, for text, .X. (contains), !.X. (does not contain), X.. (starts
 * with), ..X (ends with) and ..?.. (has any value). A list of values acts as alternatives: in
 * memory the first passing value wins, and in SQL the fragments are joined with OR.
 */
package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.jempbox.impl.DateConverter;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.LUtil;

public abstract class ACondition implements ICargoSearchCondition {

	/**
	 * Numeric form: bt means greater than, so bt with compare value 5 and value 7 gives true; an
	 * unknown code gives false.
	 */
	protected boolean calculateComparison(String strComparisor, long iValueCompare, long iValue) {
		boolean fConditionOk = false;
		if ("==".equals(strComparisor)) {
			fConditionOk = iValue == iValueCompare;
		} else if ("lt".equals(strComparisor)) {
			fConditionOk = iValue < iValueCompare;
		} else if ("lt=".equals(strComparisor)) {
			fConditionOk = iValue <= iValueCompare;
		} else if ("bt".equals(strComparisor)) {
			fConditionOk = iValue > iValueCompare;
		} else if ("bt=".equals(strComparisor)) {
			fConditionOk = iValue >= iValueCompare;
		} else if ("!=".equals(strComparisor)) {
			fConditionOk = iValue != iValueCompare;
		}
		return fConditionOk;
	}

	/**
	 * Starts as IGNORED; a null, empty or all-blank list only yields a result for ..?.., which
	 * tests the value itself.
	 */
	protected ConditionResult calculateComparison(String strComparisor, List<String> lstOrValueCompare, String strValue) {
		ConditionResult res = ConditionResult.IGNORED;
		if (isEmpty(lstOrValueCompare)) {
			if ("..?..".equals(strComparisor)) {
				res = strValue != null && strValue.length() > 0 ? ConditionResult.PASS : ConditionResult.NO_PASS;
			}
		} else {
			Iterator i = lstOrValueCompare.iterator();
			while (i.hasNext()) {
				/*
				 * non emmpty list with values, now parse the comparison
				 */
				String strValueCompare = (String) i.next();
				// A blank compare value makes the equality and text tests IGNORED rather than
				// NO_PASS; equality here is case sensitive.
				if ("==".equals(strComparisor)) {
					res = strValueCompare.trim().length() == 0 ? ConditionResult.IGNORED : strValue.equals(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
				} else if ("lt".equals(strComparisor)) {
					// The ordered tests try a plain number first, then a date through
					// DateConverter, then a number with commas read as decimal points, and last a
					// lexicographic string compare. If neither value parses as a date, 3,5 lt 10
					// becomes 3.5 < 10 and passes.
					try {
						res = Double.parseDouble(strValue) < Double.parseDouble(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
					} catch (NumberFormatException e1) {
						try {
							Calendar cal1 = DateConverter.toCalendar(strValue);
							Calendar cal2 = DateConverter.toCalendar(strValueCompare);
							res = cal1.getTimeInMillis() < cal2.getTimeInMillis() ? ConditionResult.PASS : ConditionResult.NO_PASS;
						} catch (Exception e2) {
							// The comma replacement is kept in strValue, so later values in the
							// list compare against the changed text.
							strValue = strValue.replace(",", ".");
							strValueCompare = strValueCompare.replace(",", ".");
							try {
								res = Double.parseDouble(strValue) < Double.parseDouble(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
							} catch (Exception e3) {
								res = strValue.compareTo(strValueCompare) < 0 ? ConditionResult.PASS : ConditionResult.NO_PASS;
							}
						}
					}
				} else if ("lt=".equals(strComparisor)) {
					try {
						res = Double.parseDouble(strValue) <= Double.parseDouble(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
					} catch (NumberFormatException e1) {
						try {
							Calendar cal1 = DateConverter.toCalendar(strValue);
							Calendar cal2 = DateConverter.toCalendar(strValueCompare);
							res = cal1.getTimeInMillis() <= cal2.getTimeInMillis() ? ConditionResult.PASS : ConditionResult.NO_PASS;
						} catch (Exception e2) {
							strValue = strValue.replace(",", ".");
							strValueCompare = strValueCompare.replace(",", ".");
							try {
								res = Double.parseDouble(strValue) <= Double.parseDouble(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
							} catch (Exception e3) {
								res = strValue.compareTo(strValueCompare) <= 0 ? ConditionResult.PASS : ConditionResult.NO_PASS;
							}
						}
					}
				} else if ("bt".equals(strComparisor)) {
					try {
						res = Double.parseDouble(strValue) > Double.parseDouble(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
					} catch (NumberFormatException e1) {
						try {
							Calendar cal1 = DateConverter.toCalendar(strValue);
							Calendar cal2 = DateConverter.toCalendar(strValueCompare);
							res = cal1.getTimeInMillis() > cal2.getTimeInMillis() ? ConditionResult.PASS : ConditionResult.NO_PASS;
						} catch (Exception e2) {
							strValue = strValue.replace(",", ".");
							strValueCompare = strValueCompare.replace(",", ".");
							try {
								res = Double.parseDouble(strValue) > Double.parseDouble(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
							} catch (Exception e3) {
								res = strValue.compareTo(strValueCompare) > 0 ? ConditionResult.PASS : ConditionResult.NO_PASS;
							}
						}
					}
				} else if ("bt=".equals(strComparisor)) {
					try {
						res = Double.parseDouble(strValue) >= Double.parseDouble(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
					} catch (NumberFormatException e1) {
						try {
							Calendar cal1 = DateConverter.toCalendar(strValue);
							Calendar cal2 = DateConverter.toCalendar(strValueCompare);
							res = cal1.getTimeInMillis() >= cal2.getTimeInMillis() ? ConditionResult.PASS : ConditionResult.NO_PASS;
						} catch (Exception e2) {
							strValue = strValue.replace(",", ".");
							strValueCompare = strValueCompare.replace(",", ".");
							try {
								res = Double.parseDouble(strValue) >= Double.parseDouble(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
							} catch (Exception e3) {
								res = strValue.compareTo(strValueCompare) >= 0 ? ConditionResult.PASS : ConditionResult.NO_PASS;
							}
						}
					}
				} else if ("!=".equals(strComparisor)) {
					res = strValueCompare.trim().length() == 0 ? ConditionResult.IGNORED : !strValue.equals(strValueCompare) ? ConditionResult.PASS : ConditionResult.NO_PASS;
				} else if (".X.".equals(strComparisor)) {
					// Contains, starts-with and ends-with checks lowercase both sides, so the
					// match ignores case.
					res = strValueCompare.trim().length() == 0 ? ConditionResult.IGNORED : strValue.toLowerCase().indexOf(strValueCompare.toLowerCase()) != -1 ? ConditionResult.PASS : ConditionResult.NO_PASS;
				} else if ("!.X.".equals(strComparisor)) {
					res = strValueCompare.trim().length() == 0 ? ConditionResult.IGNORED : strValue.toLowerCase().indexOf(strValueCompare.toLowerCase()) == -1 ? ConditionResult.PASS : ConditionResult.NO_PASS;
				} else if ("..?..".equals(strComparisor)) {
					// Passes on any non-empty value, whatever the compare values hold.
					res = strValue != null && strValue.length() > 0 ? ConditionResult.PASS : ConditionResult.NO_PASS;
				} else if ("X..".equals(strComparisor)) {
					res = strValueCompare.trim().length() == 0 ? ConditionResult.IGNORED : strValue.toLowerCase().startsWith(strValueCompare.toLowerCase()) ? ConditionResult.PASS : ConditionResult.NO_PASS;
				} else if ("..X".equals(strComparisor)) {
					res = strValueCompare.trim().length() == 0 ? ConditionResult.IGNORED : strValue.toLowerCase().endsWith(strValueCompare.toLowerCase()) ? ConditionResult.PASS : ConditionResult.NO_PASS;
				}
				// Values are alternatives: the first PASS returns at once; otherwise the result of
				// the last value stands. For == with value y and list [x, blank], x gives NO_PASS
				// and the blank gives IGNORED, so IGNORED is returned.
				if (res == ConditionResult.PASS) {
					return res;
				}
			}
		}
		return res;
	}

	/**
	 * Gives just the SQL operator followed by the number, such as <5 for lt with 5, or an empty
	 * string for a code it does not know.
	 */
	protected String calculateSQLRestriction(String strComparisor, long lValue) {
		String strSQL = "";
		if ("==".equals(strComparisor)) {
			strSQL = new StringBuilder("=").append(lValue).toString();
		} else if ("lt".equals(strComparisor)) {
			strSQL = new StringBuilder("<").append(lValue).toString();
		} else if ("lt=".equals(strComparisor)) {
			strSQL = new StringBuilder("<=").append(lValue).toString();
		} else if ("bt".equals(strComparisor)) {
			strSQL = new StringBuilder(">").append(lValue).toString();
		} else if ("bt=".equals(strComparisor)) {
			strSQL = new StringBuilder(">=").append(lValue).toString();
		} else if ("!=".equals(strComparisor)) {
			strSQL = new StringBuilder("<>").append(lValue).toString();
		}
		strComparisor = null;
		return strSQL;
	}

	/**
	 * Each value goes through CargoUtil.fixDatabaseSearchValue before it is quoted; text codes
	 * become like patterns with % added where the match may be open. A null column name prints as
	 * null through String.valueOf.
	 */
	protected String calculateSQLRestriction(String strTableColumn, String strComparisor, List<String> lstOrValue) {
		List<String> lstSQL = new ArrayList<String>();
		String strValueSQL = null;
		String strSQL = null;
		if (lstOrValue != null) {
			for (String strValue : lstOrValue) {
				strValueSQL = CargoUtil.fixDatabaseSearchValue(strValue, true);

				if ("==".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append("='").append(strValueSQL).append("'").toString();
				} else if ("lt".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append("<'").append(strValueSQL).append("'").toString();
				} else if ("lt=".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append("<='").append(strValueSQL).append("'").toString();
				} else if ("bt".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append(">'").append(strValueSQL).append("'").toString();
				} else if ("bt=".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append(">='").append(strValueSQL).append("'").toString();
				} else if ("!=".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append("<>'").append(strValueSQL).append("'").toString();
				} else if (".X.".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append(" like ('%").append(strValueSQL).append("%')").toString();
				} else if ("!.X.".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append(" not like ('%").append(strValueSQL).append("%')").toString();
				} else if ("..?..".equals(strComparisor)) {
					strSQL = new StringBuilder("(").append(strTableColumn).append(" is not null and length(").append(strTableColumn).append(")>0").append(")").toString();
				} else if ("X..".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append(" like ('").append(strValueSQL).append("%')").toString();
				} else if ("..X".equals(strComparisor)) {
					strSQL = new StringBuilder(String.valueOf(strTableColumn)).append(" like ('%").append(strValueSQL).append("')").toString();
				}
				lstSQL.add(strSQL);
			}
		}
		// With no values, ..?.. still yields the not-null-and-non-empty check on the column.
		if (lstSQL.isEmpty() && "..?..".equals(strComparisor)) {
			lstSQL.add(new StringBuilder("(").append(strTableColumn).append(" is not null and length(").append(strTableColumn).append(")>0").append(")").toString());
		}
		strValueSQL = null;
		// One fragment is returned as it is, several are wrapped as (c='a' OR c='b'), and none
		// gives an empty string.
		return lstSQL.size() == 1 ? lstSQL.get(0) : lstSQL.size() > 1 ? new StringBuilder("(").append(LUtil.join(lstSQL, " OR ")).append(")").toString() : "";
	}

	/**
	 * A list counts as empty when it is null, has no entries, or every entry is blank after
	 * trimming.
	 */
	protected boolean isEmpty(List<String> lstValue) {
		if (lstValue == null) {
			return true;
		}
		if (lstValue.size() == 0) {
			return true;
		}
		for (String str : lstValue) {
			if (str.trim().length() > 0) {
				return false;
			}
		}
		return true;
	}
}
