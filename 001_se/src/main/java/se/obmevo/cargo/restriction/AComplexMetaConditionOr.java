/*
 * Builds an OR condition from a search string by cutting it at | and turning each piece into a
 * single condition through a subclass factory.
 */
package se.obmevo.cargo.restriction;

import se.obmevo.cargo.system.MetadataModel;
import se.obmevo.core.LUtil;

public abstract class AComplexMetaConditionOr extends ComplexConditionOr {

	private MetadataModel mmodMeta;

	/**
	 * The model is set first because parsing, run from this constructor, calls
	 * createSingleCondition, which may need getMetaModel.
	 */
	public AComplexMetaConditionOr(MetadataModel mod, String strSearchCondition) {
		super();
		setMetaModel(mod);
		parseSearchCondition(strSearchCondition);
	}

	protected abstract ASingleMetaCondition createSingleCondition(String strSingleCondition);

	protected MetadataModel getMetaModel() {
		return mmodMeta;
	}

	/**
	 * Each piece between | separators becomes one single condition, added in order; for example
	 * x|y gives two alternatives built from x and from y.
	 */
	protected void parseSearchCondition(String strSearchCondition) {
		String[] rgstrOr = LUtil.separate(strSearchCondition, "|", true);
		int iM = 0;
		iM = rgstrOr.length;
		{
			String strCondition = null;
			ASingleMetaCondition condition = null;
			for (int i = 0; i < iM; i++) {
				strCondition = rgstrOr[i];
				condition = createSingleCondition(strCondition);
				addCondition(condition);
			}
			rgstrOr = null;
			strCondition = null;
			condition = null;
		}
	}

	protected void setMetaModel(MetadataModel mod) {
		mmodMeta = mod;
	}
}
