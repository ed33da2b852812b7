/*
 * A dynamic pane whose rows are instances of the given restriction pane class.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

public abstract class APitStopVariableSetupPane
	extends se.obmevo.ui.LDynamicPane
{
	private static final long serialVersionUID = 1L;

	public
		APitStopVariableSetupPane
		(
			Class < ? extends APitStopVariableRestrictionPane > cls
		)
	{
		super(cls);
	}
}
