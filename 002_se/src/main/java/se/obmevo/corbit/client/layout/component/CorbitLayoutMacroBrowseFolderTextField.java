/*
 * Text field layout component whose field offers the full macro list plus browsing, and which has
 * its own type identifier and setup pane.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.layout.component.LayoutTextField;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.layout.model.CorbitLayoutMacroBrowseFolderTextFieldModel;
import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentMacroBrowseFolderTextFieldSetupPane;
import se.obmevo.fx.control.MacroBrowseTextField;

public class CorbitLayoutMacroBrowseFolderTextField extends LayoutTextField {

	public CorbitLayoutMacroBrowseFolderTextField(CorbitLayoutMacroBrowseFolderTextFieldModel mod) {
		super(mod);
	}

	@Override
	protected CustomTextField createTextField() {
		// The field is filled with the complete macro list from CorbitClientUtil.
		final MacroBrowseTextField tf = new MacroBrowseTextField(CorbitClientUtil.getMacroListFull());
		// The file selector is turned off on the browse field before it is returned.
		tf.setFileSelector(false);
		return tf;
	}

	@Override
	public String getLayoutTypeID() {
		// Identifier under which the layout system knows this component type.
		return "macro-browse-folder-textfield";
	}
	
	@Override
	public ALayoutComponentSetupPane<LayoutTextFieldModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this component.
		return new LayoutComponentMacroBrowseFolderTextFieldSetupPane(this);
	}
}
