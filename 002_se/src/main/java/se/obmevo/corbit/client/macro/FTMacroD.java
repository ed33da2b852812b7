/*
 * Gives the D macro its localized short and long descriptions and names for three variants. It
 * also sets name and info texts for one parameter in variant 1 and two in variant 2, while variant
 * 0 gets no parameter texts. It supplies no custom input node for any parameter.
 */
package se.obmevo.corbit.client.macro;

import com.pelbera.util.TextUtil;

import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.scene.layout.Region;

import se.obmevo.fx.macro.IMacroUI;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroStrings;
import se.obmevo.macro.impl.MacroD;

public class FTMacroD extends MacroD implements IMacroUI {

	/**********************************************************************************************
	 * 
	 * Implementation
	 * 
	 *********************************************************************************************/
	
	public FTMacroD() {
		// All strings are looked up once, at construction, through TextUtil and handed to the base
		// class as one MacroStrings.
		super(
				new MacroStrings()
				.setShortDescription(TextUtil.get("macro-D-shortDescription"))
				.setLongDescription(TextUtil.get("macro-D-longDescription"))
				.setVariantName(0, TextUtil.get("macro-D-variant0"))
				.setVariantName(1, TextUtil.get("macro-D-variant1"))
				.setVariantName(2, TextUtil.get("macro-D-variant2"))
				
				.setVariantParameterName(1, 0, TextUtil.get("macro-D-variant1-parameter0"))
				.setVariantParameterName(2, 0, TextUtil.get("macro-D-variant2-parameter0"))
				.setVariantParameterName(2, 1, TextUtil.get("macro-D-variant1-parameter0"))
				
				.setVariantParameterInfo(1, 0, TextUtil.get("macro-D-variant1-parameter0"), TextUtil.get("macro-D-variant1-parameter0-infoDescription"))
				.setVariantParameterInfo(2, 0, TextUtil.get("macro-D-variant2-parameter0"), TextUtil.get("macro-D-variant2-parameter0-infoDescription"))
				.setVariantParameterInfo(2, 1, TextUtil.get("macro-D-variant1-parameter0"), TextUtil.get("macro-D-variant1-parameter0-infoDescription"))
		);
	}

	/**
	 * Returns null for every variant and parameter, unlike the CASE macro, which builds its own
	 * editor for parameter 0.
	 */
	@Override
	public Region getVariantParameterInputNode(int iVariant, int iParameter, StringProperty strValue, List<IMacro> lstAvailableMacros) {
		return null;
	}
	
}
