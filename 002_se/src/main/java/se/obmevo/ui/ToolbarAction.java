/*
 * Action that holds a tooltip and normal, hover and pressed icons, using the normal icon when
 * hover or pressed is null. Each invocation flips SELECTED_KEY.
 */
package se.obmevo.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ToolbarAction extends AbstractAction
{

	private static final long				serialVersionUID = 1L;
	public static final String				PROPERTY_CONTENT = "actionContent";

	public ToolbarAction(String strToolTip, Icon iconNormal, Icon iconHover, Icon iconSelected)
	{
		putValue(LONG_DESCRIPTION, strToolTip);
		putValue(SMALL_ICON, iconNormal);
		putValue("rollOverIcon", iconHover == null ? iconNormal : iconHover);
		putValue("pressedIcon", iconSelected == null ? iconNormal : iconSelected);
	}

	public void actionPerformed(ActionEvent e)
	{
		// A missing value counts as false, so the first call sets it to true.
		putValue(SELECTED_KEY, getValue(SELECTED_KEY) == null || !(((Boolean) (getValue(SELECTED_KEY)))));
	}

}
