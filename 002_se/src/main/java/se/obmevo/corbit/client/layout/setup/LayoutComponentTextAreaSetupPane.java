/*
 * Setup form for a text area layout component with two inputs: a multi-line area for the default
 * text and a single-line field for the prompt text. Each edit is copied straight to the matching
 * setter of getLayoutModel(). layoutComponentChanged copies both values back from the model.
 */
package se.obmevo.corbit.client.layout.setup;

import com.pelbera.fx.BTextArea;
import com.pelbera.fx.BTextField;
import com.pelbera.layout.LayoutTextAreaModel;
import com.pelbera.layout.component.LayoutTextArea;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentTextAreaSetupPane extends ALayoutComponentSetupPane<LayoutTextAreaModel> {

    private BTextArea mtaDefaultText; // TA: Default text
    private BTextField mtfPromptText; // TF: Prompt text

    public LayoutComponentTextAreaSetupPane(LayoutTextArea comp) {
        super(comp);

        // The order of these adds sets the order within the pane content: default text first, then
        // prompt text.
        getPaneContent().getChildren().add(getInputDefaultText());
        getPaneContent().getChildren().add(getInputPromptText());
    }

    private BTextArea getInputDefaultText() {
        if (mtaDefaultText == null) {
            mtaDefaultText = new BTextArea();
            mtaDefaultText.setPromptText(TextUtil.get("prompt-defaultText"));
            // Copies the text unparsed, line breaks included, so an empty area stores an empty
            // string.
            mtaDefaultText.textProperty().addListener((observable, oldValue, newValue) -> {
                getLayoutModel().setText(newValue);
            });
        }

        return mtaDefaultText;
    }

    private BTextField getInputPromptText() {
        if (mtfPromptText == null) {
            mtfPromptText = new BTextField();
            mtfPromptText.setPromptText(TextUtil.get("prompt-promptText"));
            // The field's own prompt is a fixed hint; what the user types here becomes the prompt
            // text held by the component's model.
            mtfPromptText.textProperty().addListener((observable, oldValue, newValue) -> {
                getLayoutModel().setPromptText(newValue);
            });
        }

        return mtfPromptText;
    }

    @Override
    public LayoutTextArea getLayoutComponent() {
        // Narrows the base result to LayoutTextArea, the constructor's argument type; any other
        // stored type would throw ClassCastException.
        return (LayoutTextArea)super.getLayoutComponent();
    }

    @Override
    public String getLayoutID() {
        return LayoutComponentType.TEXT_AREA.getID();
    }

    @Override
    protected void layoutComponentChanged() {
        super.layoutComponentChanged();

        // Each setText fires its listener only when the text differs, echoing the same value back
        // into the model.
        getInputDefaultText().setText(getLayoutModel().getText());
        getInputPromptText().setText(getLayoutModel().getPromptText());
    }
}
