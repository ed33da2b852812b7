/*
 * Toggle switch layout component that keeps library behaviour and only changes which setup pane
 * edits it.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutToggleSwitchModel;
import com.pelbera.layout.component.LayoutToggleSwitch;

import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentToggleSwitchSetupPane;

public class CorbitLayoutToggleSwitch extends LayoutToggleSwitch {

	public CorbitLayoutToggleSwitch(LayoutToggleSwitchModel mod) {
		super(mod);
	}

	@Override
	public ALayoutComponentSetupPane<LayoutToggleSwitchModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this toggle switch.
		return new LayoutComponentToggleSwitchSetupPane(this);
	}
}
