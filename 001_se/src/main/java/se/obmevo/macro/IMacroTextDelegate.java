/*
 * Callback that replaces the source text between two locations with new text.
 */
package se.obmevo.macro;

public interface IMacroTextDelegate {
	public void		replaceText(int iStartLocation, int iEndLocation, String strText);
}
