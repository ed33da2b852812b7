/*
 * A MacroTextField that answers true to isParameterNode and passes the available macro list on to
 * its superclass.
 */
package se.obmevo.fx.control;

import javafx.collections.ObservableList;

import se.obmevo.macro.IMacro;

public class MacroParameterTextField extends MacroTextField
{
	public MacroParameterTextField(ObservableList<IMacro> lstAvailableMacro)
	{
		super(lstAvailableMacro);
	}
	
	@Override
	public boolean isParameterNode()
	{
		return true;
	}

	@Override
	protected void updateMacroField()
	{
	}
}
