/*
 * Parses a macro string into a result string, reporting failure with ParseException.
 */
package se.obmevo;

import java.text.ParseException;

public interface IMacroParser
{
	public String parseMacro(String strMacro) throws ParseException;

}
