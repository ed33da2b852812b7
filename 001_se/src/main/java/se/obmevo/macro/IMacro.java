package se.obmevo.macro;

import java.util.List;

/**
 * A macro has a tag name and one or more variants, each with its own indexed parameter list.
 */
public interface IMacro {
	/**
	 * Convert the parameter list of a macro variant to another one for a new variant.
	 * @param iOldVariant the original variant index.
	 * @param lstParam the original variant parameter list.
	 * @param iNewVariant the new variant index.
	 * @return the variant parameter list to use with the new variant; <code>null</code>
	 * indicates no data is available.
	 */
	List<String> convertVariant(int iOldVariant, List<String> lstParam, int iNewVariant);
	/**
	 * Return the default parameter list.
	 * 
	 * @return the default parameter list.
	 */
	public List<String> getDefaultParameters();
	
	/**
	 * Return the tag name of the macro.
	 * @return name of this macro tag.
	 */
	public String getMacroTagName();
	/**
	 * Implementations may return an empty string when no description text exists, as AMacro does.
	 */
	public String getMacroLongDescription();
	public String getMacroShortDescription();
	
	/**
	 * Return the macro text for the tag name and parameter list provided.
	 * @param lstParam the parameter list.
	 * @return the full macro text.
	 */
	public String getMacroText(List<String> lstParam);

	/**
	 * Return the index of the macro variant that is represented by the parameters indicated.
	 * This method returns 0 (zero) if the parameter list equals the macro parameter list
	 * variant 0 (zero); it returns 3 if they parameter list equals the macro parameter list
	 * variant 3, etc.
	 * 
	 * @param lstParam the parameter list in question. 
	 * @return the index of the macro parameter list variant represented by the parameter list;
	 * a negative number indicates no variant fits.
	 */
	public int getVariant(List<String> lstParam);
	/**
	 * Return the number of macro variants available.
	 * If return a number greater than 0 (zero) this macro can be customized with <i>macro
	 * variants</i> - variations of the basic macro parameter list, included names etc.
	 * @return the number of variants for this macro; a number >= 1 (one).
	 */
	public int getVariantCount();
	/**
	 * Return the display name of the macro variant indicated. 
	 * @param iVariant the index of the variant in question.
	 * @return the macro display variant name; may be <code>null</code>.
	 */
	public String getVariantName(int iVariant);
	/**
	 * Return the number of parameter for the indicated macro variant, incl. mandatory and
	 * optional.<br/>
	 * <br/>
	 * Note that a variant which takes six parameters may have four mandatory and two optional
	 * variants; the two optional ones are <i>added</i> to the indicated count.
	 *  
	 * @param iVariant the index of the variant in question.
	 * @return the number of parameters for the variant indicated.
	 */
	public int getVariantParameterCount(int iVariant);
	/**
	 * Return the parameter info title of the indicated macro variant parameter. Return
	 * <code>null</code> if there is no parameter info title for this variant parameter index.
	 * @param iVariant the index of the variant in question.
	 * @param iParameter the index of the parameter in question; the first parameter has index 0 (zero).
	 * @return the title; <code>null</code> if there is none.
	 */
	public String getVariantParameterInfoTitle(int iVariant, int iParameter);
	/**
	 * Return the detailed description of the macro variant parameter indicated. 
	 * @param iVariant the index of the variant in question.
	 * @param iParameter the index of the parameter in question; the first parameter has index 0 (zero).
	 * @return the detailed description; may be <code>null</code>.
	 */
	public String getVariantParameterInfoDescription(int iVariant, int iParameter);
	/**
	 * Return the name of the indicated macro variant parameter. Return
	 * <code>null</code> if there is no parameter name for this variant parameter index.
	 * 
	 * @param iVariant the index of the variant in question.
	 * @param iParameter the index of the parameter in question; the first parameter has index 0 (zero).
	 * @return the parameter name; <code>null</code> if there is none.
	 */
	public String getVariantParameterName(int iVariant, int iParameter);
	
	/**
	 * Maps a parameter index to the position shown to the user for the given variant; see
	 * MacroItem.getVisualParameterIndex.
	 */
	public int getVisualParameterIndex(int iVariant, int iParameter);
}
