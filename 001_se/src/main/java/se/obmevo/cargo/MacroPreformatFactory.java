/*
 * Returns a preformat for a token, typed to user info holders.
 */
package se.obmevo.cargo;

public interface MacroPreformatFactory
{
	public MacroPreformat<ICargoMacroInfoHolder> getPreformat
	(
		String strToken
	);
}
