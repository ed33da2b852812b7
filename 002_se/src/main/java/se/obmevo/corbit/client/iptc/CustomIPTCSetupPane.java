/*
 * Form for one custom IPTC definition: a name and description block above a two-column grid
 * holding field number, maximum size and maximum repeat count as text. The getters build each
 * control lazily and register the base class's invalidation listener on it, so any edit reaches
 * the base class. dataModelChanged copies a model into the controls, and updateToDataModel parses
 * the text back with fixed fallbacks. clearImpl resets the form to the same defaults the fallbacks
 * use. Saving passes the model to CorbitClientUtil, and the window title follows the name field.
 */
package se.obmevo.corbit.client.iptc;

import com.pelbera.fx.ASetupPane;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.NameDescription;
import se.obmevo.corbit.common.IPTCModel;

public class CustomIPTCSetupPane extends ASetupPane<IPTCModel> {
	private VBox mpnlContent;
	private GridPane mpnlMainInput;
	private NameDescription mpnlNameDescription;
	private Label mlblField;
	private CustomTextField mtfField;
	private Label mlblMaxSize;
	private CustomTextField mtfMaxSize;
	private Label mlblMaxRepeatCount;
	private CustomTextField mtfMaxRepeatCount;

	public CustomIPTCSetupPane() {
		getStyleClass().addAll("iptc-setup");

		// Calling getPaneContent here builds every child control through the lazy getters, so all
		// fields are non-null once the constructor finishes.
		getChildren().add(getPaneContent());
		// The window title tracks the name as it is typed; the list pane's stage title is built
		// from this property.
		windowTitleProperty().bind(getNameAndDescription().nameProperty());
	}

	@Override
	public boolean checkCanSave() {
		return super.checkCanSave();
	}

	protected void clearImpl() {
		getNameAndDescription().clear();
		getTextFieldField().clear();
		// These defaults equal the fallbacks in updateToDataModel, so a cleared form and
		// unparsable entries save the same values, 128 and 1.
		getTextFieldMaxSize().setText("128");
		getTextFieldMaxRepeatCount().setText("1");
	}

	@Override
	protected void dataModelChanged(IPTCModel model) {
		getNameAndDescription().setName(model.getName());
		getNameAndDescription().setDescription(model.getDescription());

		// A field number of 0 or below shows as an empty box. An empty box fails to parse and
		// saves as -1, so a stored 0 becomes -1 after one save, while -1 stays -1.
		getTextFieldField().setText(model.getField() > 0 ? String.valueOf(model.getField()) : "");
		getTextFieldMaxSize().setText(String.valueOf(model.getMaxSize()));
		getTextFieldMaxRepeatCount().setText(String.valueOf(model.getRepeatCount()));
	}

	public Label getLabelField() {
		if (mlblField == null) {
			mlblField = new Label(TextUtil.get("IPTCSetupField"));
		}
		return mlblField;
	}

	public Label getLabelMaxRepeatCount() {
		if (mlblMaxRepeatCount == null) {
			mlblMaxRepeatCount = new Label(TextUtil.get("IPTCSetupMaxRepeatCount"));
		}
		return mlblMaxRepeatCount;
	}

	public Label getLabelMaxSize() {
		if (mlblMaxSize == null) {
			mlblMaxSize = new Label(TextUtil.get("IPTCSetupMaxSize"));
		}
		return mlblMaxSize;
	}

	protected NameDescription getNameAndDescription() {
		if (mpnlNameDescription == null) {
			mpnlNameDescription = new NameDescription();
			mpnlNameDescription.setMaxWidth(Double.MAX_VALUE);
			// Name and description changes reach the same invalidation listener as the text
			// fields.
			mpnlNameDescription.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlNameDescription;
	}

	protected VBox getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new VBox();
			mpnlContent.getStyleClass().add("item-setup-root-view");
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setMaxHeight(Double.MAX_VALUE);

			mpnlContent.getChildren().add(getNameAndDescription());
			mpnlContent.getChildren().add(getPaneMainInput());
		}
		return mpnlContent;
	}

	protected GridPane getPaneMainInput() {
		if (mpnlMainInput == null) {
			mpnlMainInput = new GridPane();
			mpnlMainInput.getStyleClass().add("input-grid");
			mpnlMainInput.setMaxWidth(Double.MAX_VALUE);
			mpnlMainInput.setMaxHeight(Double.MAX_VALUE);
			int iRow = 0;

			// Labels go in column 0 and inputs in column 1. iRow advances only after each input,
			// so each pair shares a row.
			mpnlMainInput.add(getLabelField(), 0, iRow, 1, 1);
			mpnlMainInput.add(getTextFieldField(), 1, iRow++, 1, 1);

			mpnlMainInput.add(getLabelMaxSize(), 0, iRow, 1, 1);
			mpnlMainInput.add(getTextFieldMaxSize(), 1, iRow++, 1, 1);

			mpnlMainInput.add(getLabelMaxRepeatCount(), 0, iRow, 1, 1);
			mpnlMainInput.add(getTextFieldMaxRepeatCount(), 1, iRow++, 1, 1);
		}
		return mpnlMainInput;
	}

	protected CustomTextField getTextFieldField() {
		if (mtfField == null) {
			mtfField = new CustomTextField();
			mtfField.textProperty().addListener(getInvalidationListener());
			mtfField.setPrefColumnCount(6);
		}
		return mtfField;
	}

	protected CustomTextField getTextFieldMaxRepeatCount() {
		if (mtfMaxRepeatCount == null) {
			mtfMaxRepeatCount = new CustomTextField();
			mtfMaxRepeatCount.textProperty().addListener(getInvalidationListener());
			mtfMaxRepeatCount.setPrefColumnCount(6);
		}
		return mtfMaxRepeatCount;
	}

	protected CustomTextField getTextFieldMaxSize() {
		if (mtfMaxSize == null) {
			mtfMaxSize = new CustomTextField();
			mtfMaxSize.textProperty().addListener(getInvalidationListener());
			mtfMaxSize.setPrefColumnCount(6);
		}
		return mtfMaxSize;
	}

	@Override
	public void saveToBackend(IPTCModel mod) {
		CorbitClientUtil.saveCustomizedIPTCToBackend(mod);
	}

	@Override
	protected void sceneCreated() {
		super.sceneCreated();
	}

	@Override
	protected void updateToDataModel(IPTCModel model) {
		model.setName(getNameAndDescription().getName());
		model.setDescription(getNameAndDescription().getDescription());

		// iTmp is reused for all three fields. Each parse catches any exception, including empty,
		// null or padded text: " 5" fails and takes the fallback. Negative numbers such as "-3"
		// parse and are stored unchanged.
		int iTmp = 0;

		try {
			iTmp = Integer.parseInt(getTextFieldField().getText());
		} catch (Exception e) {
			iTmp = -1;
		}
		model.setField(iTmp);

		try {
			iTmp = Integer.parseInt(getTextFieldMaxSize().getText());
		} catch (Exception e) {
			iTmp = 128;
		}
		model.setMaxSize(iTmp);

		try {
			iTmp = Integer.parseInt(getTextFieldMaxRepeatCount().getText());
		} catch (Exception e) {
			iTmp = 1;
		}
		model.setRepeatCount(iTmp);
	}
}
