package se.obmevo.macro;

import java.util.List;

/**
 * Holds the tag name and the optional MacroStrings; all text lookups return empty or null when no
 * strings are set.
 */
public abstract class AMacro implements IMacro {
	/** Macro tag name. */
	private String					mstrTagName;
	/** The strings management instance of the macro. */
	private MacroStrings			mstrings;
	
	
	public AMacro(String strTagName, MacroStrings strings) {
		mstrTagName = strTagName;
		mstrings = strings;
	}

	
	public String getMacroLongDescription() {
		return getStrings() == null ? "" : getStrings().getLongDescription();
	}

	@Override
	public String getMacroShortDescription() {
		return getStrings() == null ? "" : getStrings().getShortDescription();
	}

	public String getMacroTagName() {
		return mstrTagName;
	}

	
	/**
	 * Builds the text as percent, tag, optional bracketed comma-separated parameters, percent,
	 * e.g. tag date with a and b gives %date[a,b]%. An empty or null list gives %date% with no
	 * brackets.
	 */
	public String getMacroText(List<String> lstParam) {
		StringBuffer				text = new StringBuffer();
		boolean						fFirst = true;

		text.append("\u0025").append(getMacroTagName());  // \u0025 is the percentage sign.
		if ((lstParam != null) && (lstParam.size() > 0)) {
			text.append("[");
			for (String strParam : lstParam) {
				if (!fFirst) {
					text.append(",");
				}
				// Parameters are joined as they are, so a comma inside a value cannot be told
				// apart from a separator.
				text.append(strParam);
				fFirst = false;
			}
			text.append("]");
		}
		text.append("\u0025");  // \u0025 is the percentage sign.
		
		return text.toString();
	}

	
	/**
	 * Return the strings instance which manages multilingual support.
	 * @return the strings instance; may be <code>null</code>.
	 */
	protected MacroStrings getStrings() {
		return mstrings;
	}

	/**
	 * Return the display name of the macro variant indicated. 
	 * @param iVariant the index of the variant in question.
	 * @return the macro display variant name; may be <code>null</code>.
	 */
	public String getVariantName(int iVariant) {
		return getStrings() == null ? null : getStrings().getVariantName(iVariant);
	}

	
	public String getVariantParameterInfoDescription(int iVariant, int iParameter) {
		return getStrings() == null ? null : getStrings().getVariantParameterInfoDescription(iVariant, iParameter);
	}

	/**
	 * Return the parameter info title of the indicated macro variant parameter. Return
	 * <code>null</code> if there is no parameter info title for this variant parameter index.
	 * @param iVariant the index of the variant in question.
	 * @param iParameter the index of the parameter in question; the first parameter has index 0 (zero).
	 * @return the title; <code>null</code> if there is none.
	 */
	public String getVariantParameterInfoTitle(int iVariant, int iParameter) {
		return getStrings() == null ? null : getStrings().getVariantParameterInfoTitle(iVariant, iParameter);
	}

	/**
	 * Return the name of the indicated macro variant parameter. Return
	 * <code>null</code> if there is no parameter name for this variant parameter index.
	 * 
	 * @param iVariant the index of the variant in question.
	 * @param iParameter the index of the parameter in question; the first parameter has index 0 (zero).
	 * @return the parameter name; <code>null</code> if there is none.
	 */
	public String getVariantParameterName(int iVariant, int iParameter) {
		return getStrings() == null ? null : getStrings().getVariantParameterName(iVariant, iParameter);
	}
	
	/**
	 * By default the visual index is the same as the parameter index; subclasses override this
	 * when a variant shifts its parameters.
	 */
	public int getVisualParameterIndex(int iVariant, int iParameter) {
		return iParameter;
	}
}
