/*
 * Adds nothing to APitStopChangePane beyond a serialization id.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

public abstract class APitStopProfileExtraErrorPane
	extends APitStopChangePane
{

	private static final long serialVersionUID = 1L;

}
