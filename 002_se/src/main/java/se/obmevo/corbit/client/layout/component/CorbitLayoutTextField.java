/*
 * Plain text field layout component that keeps library behaviour and only changes which setup pane
 * edits it.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.layout.component.LayoutTextField;

import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentTextFieldSetupPane;

public class CorbitLayoutTextField extends LayoutTextField {

	public CorbitLayoutTextField(LayoutTextFieldModel mod) {
		super(mod);
	}

	@Override
	public ALayoutComponentSetupPane<LayoutTextFieldModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this text field.
		return new LayoutComponentTextFieldSetupPane(this);
	}
}
