/*
 * Adds a notification summary to a navigator button's tooltip.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.NavigatorButton;
import com.pelbera.fx.NavigatorItem;

import javafx.scene.control.Tooltip;

public class CorbitNavigatorButton extends NavigatorButton {

	public CorbitNavigatorButton(NavigatorItem item) {
		super(item);
	}
	
	@Override
	protected void updateTooltip() {
		super.updateTooltip();
		String strTooltip = CorbitClientUtil.createNotificationTooltip(getItem().notifications());
		// An empty summary clears the tooltip by setting null instead of showing a blank one,
		// which replaces whatever super.updateTooltip() installed.
		setTooltip(strTooltip.length() > 0 ? new Tooltip(strTooltip) : null);
		strTooltip = null;
	}

}
