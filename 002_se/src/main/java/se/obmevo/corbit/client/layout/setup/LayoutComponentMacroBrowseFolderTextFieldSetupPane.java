/*
 * Reuses the whole text field setup form, with its default and prompt text inputs, for
 * CorbitLayoutMacroBrowseFolderTextField, changing only the ID it reports.
 */
package se.obmevo.corbit.client.layout.setup;

import se.obmevo.corbit.client.layout.component.CorbitLayoutMacroBrowseFolderTextField;
import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentMacroBrowseFolderTextFieldSetupPane extends LayoutComponentTextFieldSetupPane {

    public LayoutComponentMacroBrowseFolderTextFieldSetupPane(CorbitLayoutMacroBrowseFolderTextField comp) {
        super(comp);
    }

    @Override
    public String getLayoutID() {
        return LayoutComponentType.MACRO_BROWSE_FOLDER_TEXT_FIELD.getID();
    }
}
