/*
 * Setup form for a label layout component with a single default-text input; every edit goes to
 * getLayoutModel().setText, and layoutComponentChanged refreshes the input from the model.
 */
package se.obmevo.corbit.client.layout.setup;

import com.pelbera.fx.BTextField;
import com.pelbera.layout.LayoutLabelModel;
import com.pelbera.layout.component.LayoutLabel;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentLabelSetupPane extends ALayoutComponentSetupPane<LayoutLabelModel> {

    private BTextField mtfDefaultText; // TF: Default text

    public LayoutComponentLabelSetupPane(LayoutLabel comp) {
        super(comp);

        // Appended to the base pane's content once the base constructor has finished.
        getPaneContent().getChildren().add(getInputDefaultText());
    }

    private BTextField getInputDefaultText() {
        if (mtfDefaultText == null) {
            mtfDefaultText = new BTextField();
            mtfDefaultText.setPromptText(TextUtil.get("prompt-defaultText"));
            // Passes the raw text on with no parsing or trimming, so clearing the field stores an
            // empty string.
            mtfDefaultText.textProperty().addListener((observable, oldValue, newValue) -> {
                getLayoutModel().setText(newValue);
            });
        }

        return mtfDefaultText;
    }

    @Override
    public LayoutLabel getLayoutComponent() {
        return (LayoutLabel)super.getLayoutComponent();
    }

    @Override
    public String getLayoutID() {
        return LayoutComponentType.LABEL.getID();
    }

    @Override
    protected void layoutComponentChanged() {
        // Setting the field from the model fires the listener above when the text differs, which
        // writes the same text back to the model.
        super.layoutComponentChanged();

        getInputDefaultText().setText(getLayoutModel().getText());
    }
}
