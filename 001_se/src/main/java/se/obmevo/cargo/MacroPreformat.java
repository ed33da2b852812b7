/*
 * A formatter built from a token, reported back by getToken, that renders data with a holder
 * either as a string or as a Swing component, sized small or normal. It logs through the given
 * listener and reports whether it produces graphics.
 */
package se.obmevo.cargo;

import java.io.Serializable;

import javax.swing.JComponent;

import se.obmevo.LogListener;

public interface MacroPreformat<E>
extends Serializable
{
	public String evaluate
	(
		E data,
		IMacroDataHolder dataHolder,
		LogListener logger
	);

	public JComponent evaluateComponent
	(
		E data,
		IMacroDataHolder dataHolder,
		boolean fSmallSize,
		LogListener logger
	);

	public String getToken();

	public boolean isHavingGraphics();

	public void parse
	(
		String strToken
	);
}
