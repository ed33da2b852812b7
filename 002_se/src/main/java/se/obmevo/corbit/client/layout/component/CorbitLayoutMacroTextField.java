/*
 * Text field layout component whose field offers the full macro list, with its own type identifier
 * and setup pane.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.layout.component.LayoutTextField;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.layout.model.CorbitLayoutMacroTextFieldModel;
import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentMacroTextFieldSetupPane;
import se.obmevo.fx.control.MacroTextField;

public class CorbitLayoutMacroTextField extends LayoutTextField {

	public CorbitLayoutMacroTextField(CorbitLayoutMacroTextFieldModel mod) {
		super(mod);
	}

	@Override
	protected CustomTextField createTextField() {
		// Replaces the library text field with a MacroTextField filled with the complete macro
		// list.
		return new MacroTextField(CorbitClientUtil.getMacroListFull());
	}

	@Override
	public String getLayoutTypeID() {
		// Identifier under which the layout system knows this component type.
		return "macro-textfield";
	}

	@Override
	public ALayoutComponentSetupPane<LayoutTextFieldModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this component.
		return new LayoutComponentMacroTextFieldSetupPane(this);
	}
}
