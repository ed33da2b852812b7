/*
 * Builds an AND condition from a search string by cutting it at &&& and turning each piece into an
 * OR condition through a subclass factory.
 */
package se.obmevo.cargo.restriction;

import se.obmevo.cargo.system.MetadataModel;
import se.obmevo.core.LUtil;

public abstract class AComplexMetaConditionAnd extends ComplexConditionAnd {

	private MetadataModel mmodMeta;

	/**
	 * The meta model is stored before parsing so the factory methods can read it through
	 * getMetaModel; subclass fields are not yet initialized while those factories run.
	 */
	public AComplexMetaConditionAnd(MetadataModel mod, String strSearchCondition) {
		super();
		setMetaModel(mod);
		parseSearchCondition(strSearchCondition);
	}

	protected abstract AComplexMetaConditionOr createOrCondition(String strSearchCondition);

	protected abstract ASingleMetaCondition createSingleCondition(String strSingleCondition);

	protected MetadataModel getMetaModel() {
		return mmodMeta;
	}

	/**
	 * Each piece between &&& separators becomes one OR condition, added in order; for example
	 * a|b&&&c gives two OR conditions built from a|b and from c.
	 */
	protected void parseSearchCondition(String strSearchCondition) {
		String[] rgstrAnd = LUtil.separate(strSearchCondition, "&&&", true);
		int iM = 0;
		iM = rgstrAnd.length;
		{
			String strConditionOr = null;
			AComplexMetaConditionOr conditionOr = null;
			for (int i = 0; i < iM; i++) {
				strConditionOr = rgstrAnd[i];
				conditionOr = createOrCondition(strConditionOr);
				addCondition(conditionOr);
			}
			rgstrAnd = null;
			strConditionOr = null;
			conditionOr = null;
		}
	}

	protected void setMetaModel(MetadataModel mod) {
		mmodMeta = mod;
	}
}
