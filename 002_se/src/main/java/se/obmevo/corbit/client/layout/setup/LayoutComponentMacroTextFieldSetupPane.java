/*
 * Reuses the text field setup form for CorbitLayoutMacroTextField, changing only the reported ID;
 * the constructor compiles only because that component fits where a LayoutTextField is expected.
 */
package se.obmevo.corbit.client.layout.setup;

import se.obmevo.corbit.client.layout.component.CorbitLayoutMacroTextField;
import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentMacroTextFieldSetupPane extends LayoutComponentTextFieldSetupPane {

    public LayoutComponentMacroTextFieldSetupPane(CorbitLayoutMacroTextField comp) {
        super(comp);
    }

    @Override
    public String getLayoutID() {
        return LayoutComponentType.MACRO_TEXT_FIELD.getID();
    }
}
