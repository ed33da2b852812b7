/*
 * Builds a three-row setup grid for an FTP connection model, where each row holds a caption, a
 * switch that marks the field as user-editable, and an input. Edits go from each control straight
 * into the model through listeners that call getLayoutModel(). In the other direction,
 * layoutComponentChanged() copies the model back into the controls whenever the base class sets a
 * component or reports a change to it. Each control is built lazily by its getter and cached in a
 * field, so the constructor and the refresh code reach the same instances.
 */
package se.obmevo.corbit.client.layout.setup;

import com.pelbera.fx.BTextField;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.layout.component.ALayoutComponent;
import com.pelbera.util.TextUtil;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import se.obmevo.corbit.client.FTPConnectionTypeComboBox;
import se.obmevo.corbit.client.layout.model.ACorbitLayoutFTPConnectionModel;
import se.obmevo.core.ftp.FTPConnectionType;

public abstract class ALayoutComponentFTPConnectionSetupPane<T extends ACorbitLayoutFTPConnectionModel>
		extends ALayoutComponentSetupPane<T> {

	/* Connection type label and input fields. */
	private Label mlblConnectionType;
	private BToggleSwitch mtoggleConnectionType;
	private HBox mpnlConnectionType;
	private FTPConnectionTypeComboBox mcmbConnectionType;

	/* Server address label and input fields. */
	private Label mlblServerAddress;
	private BToggleSwitch mtoggleServerAddress;
	private HBox mpnlServerAddress;
	private BTextField mtfServerAddressText;

	/* Advanced label and input fields. */
	private Label mlblAdvanced;
	private BToggleSwitch mtoggleAdvanced;
	private HBox mpnlAdvanced;

	/**
	 * The super constructor has already called createPaneContent() and, for a non-null comp,
	 * layoutComponentChanged() before this body runs. Lazy getters let that early refresh build
	 * the controls it needs. Rows are then filled with the label in column 0, the switch in column
	 * 1 and the input in column 2, as iRow goes 0, 1, 2.
	 */
	public ALayoutComponentFTPConnectionSetupPane(ALayoutComponent<T> comp) {
		super(comp);
		int iRow = 0;
		getPaneContent().add(getLabelConnectionType(), 0, iRow);
		getPaneContent().add(getToggleConnectionTypeActive(), 1, iRow);
		getPaneContent().add(getInputConnectionType(), 2, iRow++);
		getPaneContent().add(getLabelServerAddress(), 0, iRow);
		getPaneContent().add(getToggleServerAddressActive(), 1, iRow);
		getPaneContent().add(getInputServerAddress(), 2, iRow++);
		getPaneContent().add(getLabelAdvanced(), 0, iRow);
		getPaneContent().add(getToggleAdvancedActive(), 1, iRow);
		getPaneContent().add(getInputAdvanced(), 2, iRow++);
	}

	/**
	 * Replaces the base class's VBox with a GridPane, which the cast in getPaneContent() below
	 * depends on.
	 */
	@Override
	protected GridPane createPaneContent() {
		GridPane pnl = new GridPane();
		pnl.setHgap(8);
		pnl.setVgap(8);
		pnl.setAlignment(Pos.CENTER_LEFT);
		return pnl;
	}

	/**
	 * Starts as an empty box; a subclass can add children through this protected getter.
	 */
	protected HBox getInputAdvanced() {
		if (mpnlAdvanced == null) {
			mpnlAdvanced = new HBox();
			mpnlAdvanced.setSpacing(8);
		}
		return mpnlAdvanced;
	}

	protected HBox getInputConnectionType() {
		if (mpnlConnectionType == null) {
			mpnlConnectionType = new HBox();
			mpnlConnectionType.setSpacing(8);
			mpnlConnectionType.getChildren().addAll(getInputConnectionTypeCombo());
		}
		return mpnlConnectionType;
	}

	public FTPConnectionTypeComboBox getInputConnectionTypeCombo() {
		if (mcmbConnectionType == null) {
			mcmbConnectionType = new FTPConnectionTypeComboBox();
			// Every value change, including those made by layoutComponentChanged(), is written
			// straight to the model's connection type.
			mcmbConnectionType.valueProperty().addListener((observable, oldValue, newValue) -> {
				getLayoutModel().setConnectionType(newValue);
			});
		}
		return mcmbConnectionType;
	}

	protected HBox getInputServerAddress() {
		if (mpnlServerAddress == null) {
			mpnlServerAddress = new HBox();
			mpnlServerAddress.setSpacing(8);
			mpnlServerAddress.getChildren().addAll(getInputServerAddressText());
		}
		return mpnlServerAddress;
	}

	protected BTextField getInputServerAddressText() {
		if (mtfServerAddressText == null) {
			mtfServerAddressText = new BTextField();
			mtfServerAddressText.setPromptText(TextUtil.get("prompt-defaultText"));
			// Each text change, typed or set in code, is copied to the model's server address
			// text.
			mtfServerAddressText.textProperty().addListener((observable, oldValue, newValue) -> {
				getLayoutModel().setServerAddressText(newValue);
			});
		}
		return mtfServerAddressText;
	}

	protected Label getLabelAdvanced() {
		if (mlblAdvanced == null) {
			mlblAdvanced = new Label();
			mlblAdvanced.getStyleClass().add("header2");
			mlblAdvanced.setText(TextUtil.get("advancedSetup"));
		}
		return mlblAdvanced;
	}

	protected Label getLabelConnectionType() {
		if (mlblConnectionType == null) {
			mlblConnectionType = new Label();
			mlblConnectionType.getStyleClass().add("header2");
			mlblConnectionType.setText(TextUtil.get("ftpConnectionTypePrompt"));
		}
		return mlblConnectionType;
	}

	protected Label getLabelServerAddress() {
		if (mlblServerAddress == null) {
			mlblServerAddress = new Label();
			mlblServerAddress.getStyleClass().add("header2");
			mlblServerAddress.setText(TextUtil.get("serverAddress"));
		}
		return mlblServerAddress;
	}

	/**
	 * The cast holds only because createPaneContent() above returns a GridPane; a subclass that
	 * returns another pane type there would make this throw ClassCastException.
	 */
	@Override
	protected GridPane getPaneContent() {
		return (GridPane) super.getPaneContent();
	}

	protected BToggleSwitch getToggleAdvancedActive() {
		if (mtoggleAdvanced == null) {
			mtoggleAdvanced = new BToggleSwitch();
			mtoggleAdvanced.setText(TextUtil.get("enableUserInteraction"));
			mtoggleAdvanced.selectedProperty().addListener((observable, oldValue, newValue) -> {
				getLayoutModel().setAdvancedActive(newValue);
			});
		}
		return mtoggleAdvanced;
	}

	protected BToggleSwitch getToggleConnectionTypeActive() {
		if (mtoggleConnectionType == null) {
			mtoggleConnectionType = new BToggleSwitch();
			mtoggleConnectionType.setText(TextUtil.get("enableUserInteraction"));
			mtoggleConnectionType.selectedProperty().addListener((observable, oldValue, newValue) -> {
				getLayoutModel().setConnectionTypeActive(newValue);
			});
		}
		return mtoggleConnectionType;
	}

	protected BToggleSwitch getToggleServerAddressActive() {
		if (mtoggleServerAddress == null) {
			mtoggleServerAddress = new BToggleSwitch();
			mtoggleServerAddress.setText(TextUtil.get("enableUserInteraction"));
			mtoggleServerAddress.selectedProperty().addListener((observable, oldValue, newValue) -> {
				getLayoutModel().setServerAddressActive(newValue);
			});
		}
		return mtoggleServerAddress;
	}

	/**
	 * Copies the model into the controls. It calls getLayoutModel() throughout, so it needs a
	 * component to be set.
	 */
	@Override
	protected void layoutComponentChanged() {
		super.layoutComponentChanged();

		/* Type of connection. */
		getInputConnectionTypeCombo().disableProperty().unbind();
		// Detaches from the previous model's flag before binding to the current one. While bound,
		// the disabled state is the inverse of the flag: connectionTypeActive false gives a
		// disabled combo.
		getInputConnectionTypeCombo().disableProperty().bind(getLayoutModel().connectionTypeActiveProperty().not());
		getToggleConnectionTypeActive().setSelected(getLayoutModel().isConnectionTypeActive());
		// When the field is inactive, the combo shows FTP instead of the stored type. Because the
		// combo listener writes back, this also stores FTP in the model if the combo held another
		// type.
		getInputConnectionTypeCombo()
				.setValue(getLayoutModel().isConnectionTypeActive() ? getLayoutModel().getConnectionType()
						: FTPConnectionType.FTP);

		/* Server address. */
		getInputServerAddressText().disableProperty().unbind();
		getInputServerAddressText().disableProperty().bind(getLayoutModel().serverAddressActiveProperty().not());
		getToggleServerAddressActive().setSelected(getLayoutModel().isServerAddressActive());
		// Same pattern for the address: an inactive field shows an empty string, and the text
		// listener copies that empty string into the model whenever the text changes.
		getInputServerAddressText()
				.setText(getLayoutModel().isServerAddressActive() ? getLayoutModel().getServerAddressText() : "");

		/* Advanced. */
		getToggleAdvancedActive().setSelected(getLayoutModel().isAdvancedActive());
	}
}
