/*
 * Setup form for a text field layout component, also used unchanged by the macro text field panes,
 * with one input for the default text and one for the prompt text. Edits flow straight into
 * getLayoutModel() through text listeners. layoutComponentChanged fills both inputs from the
 * model.
 */
package se.obmevo.corbit.client.layout.setup;

import com.pelbera.fx.BTextField;
import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.layout.component.LayoutTextField;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentTextFieldSetupPane extends ALayoutComponentSetupPane<LayoutTextFieldModel> {

    private BTextField mtfDefaultText; // TF: Default text
    private BTextField mtfPromptText; // TF: Prompt text

    public LayoutComponentTextFieldSetupPane(LayoutTextField comp) {
        super(comp);

        // Appended after the base constructor has run, so default text comes before prompt text in
        // the pane content.
        getPaneContent().getChildren().add(getInputDefaultText());
        getPaneContent().getChildren().add(getInputPromptText());
    }

    private BTextField getInputDefaultText() {
        if (mtfDefaultText == null) {
            mtfDefaultText = new BTextField();
            mtfDefaultText.setPromptText(TextUtil.get("prompt-defaultText"));
            // Stores the text as typed, with an empty field giving an empty string.
            mtfDefaultText.textProperty().addListener((observable, oldValue, newValue) -> {
                getLayoutModel().setText(newValue);
            });
        }

        return mtfDefaultText;
    }

    private BTextField getInputPromptText() {
        if (mtfPromptText == null) {
            mtfPromptText = new BTextField();
            mtfPromptText.setPromptText(TextUtil.get("prompt-promptText"));
            // Writes into the model's prompt text, not into this field's own prompt, which stays
            // the fixed hint set above.
            mtfPromptText.textProperty().addListener((observable, oldValue, newValue) -> {
                getLayoutModel().setPromptText(newValue);
            });
        }

        return mtfPromptText;
    }

    @Override
    public LayoutTextField getLayoutComponent() {
        // Subclasses inherit this cast, so their components must also be LayoutTextField
        // instances, which their constructors already enforce.
        return (LayoutTextField)super.getLayoutComponent();
    }

    @Override
    public String getLayoutID() {
        return LayoutComponentType.TEXT_FIELD.getID();
    }

    @Override
    protected void layoutComponentChanged() {
        super.layoutComponentChanged();

        // Refreshing from the model fires each listener when the text differs, which writes the
        // identical value back.
        getInputDefaultText().setText(getLayoutModel().getText());
        getInputPromptText().setText(getLayoutModel().getPromptText());
    }
}
