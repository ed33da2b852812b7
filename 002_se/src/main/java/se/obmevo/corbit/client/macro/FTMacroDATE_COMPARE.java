/*
 * Gives the DATE_COMPARE macro localized short and long descriptions, plus a name and an info text
 * for each of the four parameters of variant 0. All are read from TextUtil keys built from the
 * macro name, variant and parameter index. It supplies no custom JavaFX input node for any
 * parameter.
 */
package se.obmevo.corbit.client.macro;

import com.pelbera.util.TextUtil;

import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.scene.layout.Region;

import se.obmevo.fx.macro.IMacroUI;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroStrings;
import se.obmevo.macro.impl.MacroDATE_COMPARE;

public class FTMacroDATE_COMPARE extends MacroDATE_COMPARE implements IMacroUI {

	/**********************************************************************************************
	 * 
	 * Implementation
	 * 
	 *********************************************************************************************/
	
	public FTMacroDATE_COMPARE() {
		// Each setVariantParameterInfo call pairs a parameter's name key with its matching
		// infoDescription key, for variant 0 and parameters 0 to 3.
		super(
				new MacroStrings()
				.setShortDescription(TextUtil.get("macro-DATE_COMPARE-shortDescription"))
				.setLongDescription(TextUtil.get("macro-DATE_COMPARE-longDescription"))
				
				.setVariantParameterName(0, 0, TextUtil.get("macro-DATE_COMPARE-variant0-parameter0"))
				.setVariantParameterName(0, 1, TextUtil.get("macro-DATE_COMPARE-variant0-parameter1"))
				.setVariantParameterName(0, 2, TextUtil.get("macro-DATE_COMPARE-variant0-parameter2"))
				.setVariantParameterName(0, 3, TextUtil.get("macro-DATE_COMPARE-variant0-parameter3"))
				
				.setVariantParameterInfo(0, 0, TextUtil.get("macro-DATE_COMPARE-variant0-parameter0"), TextUtil.get("macro-DATE_COMPARE-variant0-parameter0-infoDescription"))
				.setVariantParameterInfo(0, 1, TextUtil.get("macro-DATE_COMPARE-variant0-parameter1"), TextUtil.get("macro-DATE_COMPARE-variant0-parameter1-infoDescription"))
				.setVariantParameterInfo(0, 2, TextUtil.get("macro-DATE_COMPARE-variant0-parameter2"), TextUtil.get("macro-DATE_COMPARE-variant0-parameter2-infoDescription"))
				.setVariantParameterInfo(0, 3, TextUtil.get("macro-DATE_COMPARE-variant0-parameter3"), TextUtil.get("macro-DATE_COMPARE-variant0-parameter3-infoDescription"))
		);
	}

	/**
	 * Returns null for every variant and parameter index, including indexes past 3.
	 */
	@Override
	public Region getVariantParameterInputNode(int iVariant, int iParameter, StringProperty strValue, List<IMacro> lstAvailableMacros) {
		return null;
	}
	
}
