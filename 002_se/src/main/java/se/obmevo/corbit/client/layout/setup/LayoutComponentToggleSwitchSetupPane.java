/*
 * Setup form for a toggle switch layout component: a switch for the default selected state and a
 * field for the default text. Each control has a listener that writes changes into
 * getLayoutModel(). layoutComponentChanged sets both controls from the model, which in turn fires
 * those listeners. Controls are built lazily and cached, so the constructor and the refresh work
 * on the same instances.
 */
package se.obmevo.corbit.client.layout.setup;

import com.pelbera.fx.BTextField;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.layout.LayoutToggleSwitchModel;
import com.pelbera.layout.component.LayoutToggleSwitch;
import com.pelbera.util.TextUtil;

import javafx.scene.layout.HBox;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentToggleSwitchSetupPane extends ALayoutComponentSetupPane<LayoutToggleSwitchModel> {

    private HBox mpnlDefaultSelected; // Pnl: Container for default selected toggle switch
    private BToggleSwitch mtoggleDefaultSelected; // Toggle: Default selected state
    private BTextField mtfDefaultText; // TF: Default text

    public LayoutComponentToggleSwitchSetupPane(LayoutToggleSwitch comp) {
        super(comp);

        // The switch is added through its HBox container, not directly, and sits above the text
        // field.
        getPaneContent().getChildren().add(getInputDefaultSelectedContainer());
        getPaneContent().getChildren().add(getInputDefaultText());
    }

    private BToggleSwitch getInputDefaultSelected() {
        if (mtoggleDefaultSelected == null) {
            mtoggleDefaultSelected = new BToggleSwitch();
            mtoggleDefaultSelected.setText(TextUtil.get("defaultSelectionState"));
            // Receives the new Boolean from selectedProperty and passes it to setSelected;
            // switching on and then off calls setSelected(true) and then setSelected(false).
            mtoggleDefaultSelected.selectedProperty().addListener((observable, oldValue, newValue) -> {
                getLayoutModel().setSelected(newValue);
            });
        }

        return mtoggleDefaultSelected;
    }

    /**
     * Plain HBox built once around the cached switch; it is what the pane holds, while the switch
     * itself is reached through getInputDefaultSelected.
     */
    private HBox getInputDefaultSelectedContainer() {
        if (mpnlDefaultSelected == null) {
            mpnlDefaultSelected = new HBox();
            mpnlDefaultSelected.getChildren().add(getInputDefaultSelected());
        }

        return mpnlDefaultSelected;
    }

    private BTextField getInputDefaultText() {
        if (mtfDefaultText == null) {
            mtfDefaultText = new BTextField();
            mtfDefaultText.setPromptText(TextUtil.get("prompt-defaultText"));
            // Passes the raw text on, so an empty field stores an empty string.
            mtfDefaultText.textProperty().addListener((observable, oldValue, newValue) -> {
                getLayoutModel().setText(newValue);
            });
        }

        return mtfDefaultText;
    }

    @Override
    public LayoutToggleSwitch getLayoutComponent() {
        // Narrows the base result to LayoutToggleSwitch, the constructor's argument type; any
        // other stored type would throw ClassCastException.
        return (LayoutToggleSwitch)super.getLayoutComponent();
    }

    @Override
    public String getLayoutID() {
        return LayoutComponentType.TOGGLE_SWITCH.getID();
    }

    @Override
    protected void layoutComponentChanged() {
        super.layoutComponentChanged();

        // setSelected fires the switch listener only when the state actually changes, writing the
        // same value back; the text field behaves the same way on the next line.
        getInputDefaultSelected().setSelected(getLayoutModel().isSelected());
        getInputDefaultText().setText(getLayoutModel().getText());
    }
}
