/*
 * One comparison of a comparator code with one or more alternative values, split from the value
 * text at |, on top of ACondition's matching and SQL helpers.
 */
package se.obmevo.cargo.restriction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.obmevo.cargo.system.MetadataModel;
import se.obmevo.core.LUtil;

public abstract class ASingleMetaCondition extends ACondition {

	private MetadataModel mmodMeta;
	private String mstrComparisor;
	private List<String> mlstValue;

	public ASingleMetaCondition(MetadataModel mod, String strComparisor, String strValue) {
		super();
		setMetaModel(mod);
		mstrComparisor = strComparisor;
		// A null value text leaves the list empty rather than null, since getValues creates it on
		// demand.
		List<String> lstValue = strValue == null ? null : LUtil.separateList(strValue, "|", true, true);
		if (lstValue != null) {
			getValues().addAll(lstValue);
		}
		lstValue = null;
	}

	/**
	 * With no values, every code except ..?.. gives an empty restriction, so the condition adds
	 * nothing to the SQL.
	 */
	@Override
	protected String calculateSQLRestriction(String strTableColumn, String strComparisor, List<String> lstOrValueCompare) {
		if (!"..?..".equals(strComparisor)) {
			if (lstOrValueCompare == null || lstOrValueCompare.size() == 0) {
				return "";
			}
		}
		return super.calculateSQLRestriction(strTableColumn, strComparisor, lstOrValueCompare);
	}

	public String getComparisor() {
		return mstrComparisor;
	}

	protected MetadataModel getMetaModel() {
		return mmodMeta;
	}

	public List<String> getValues() {
		if (mlstValue == null) {
			mlstValue = new ArrayList<String>();
		}
		return mlstValue;
	}

	/**
	 * True as soon as any value is longer than two characters; for example [ab, abc] gives true
	 * and [ab] gives false.
	 */
	@Override
	public boolean hasSmallResult() {
		Iterator i = getValues().iterator();
		String strValue = null;
		while (i.hasNext()) {
			strValue = (String) i.next();
			if (strValue.length() > 2) {
				return true;
			}
		}
		return false;
	}

	protected void setMetaModel(MetadataModel mod) {
		mmodMeta = mod;
	}
}
