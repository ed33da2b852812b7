package se.obmevo.cargo;

/**
 * Parser of the macros in setup texts, registered through CargoUtil.registerSimpleMacroParser by
 * the program that knows the macros.
 */
public abstract class SimpleMacroParser
{
	/**
	 * @param strMacro text holding macros
	 * @return the text with its macros replaced
	 */
	public abstract String parseMacro(String strMacro);
}
