/*
 * Lets the user set up a local folder workflow source: a folder text field plus four on/off
 * switches for subfolder scanning, modification-time order, invisible files and zero-sized files.
 * Each control is built lazily by its getter, wired to the shared invalidation listener and
 * registered as a transfer component under its own key. dataModelChanged fills the controls from a
 * SourceFolderModel, and updateToDataModel writes them back. Both pass to the base class last.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.workflowcomponent.source.ClientSourceFolderModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.wcomponent.source.SourceFolderModel;
import se.obmevo.fx.control.MacroBrowseTextField;

public class SourceFolderPane extends ASourceSetupPane {

	private MacroBrowseTextField mtfFolder;
	private BToggleSwitch mchbScanSubfolders;
	private BToggleSwitch mchbHandleInvisible;
	private BToggleSwitch mchbHandleZeroSized;
	private BToggleSwitch mchbHandleFilesInModTimeOrder;

	public SourceFolderPane() {
		super();
		getPaneScanningContainer().setExpanded(true);
		getScanSetupPane().showAutomatedProperty().set(true);
		getScanSetupPane().showSafetyMarginProperty().set(true);
		// The scanning section starts expanded with automated and safety-margin options shown, and
		// a default manual interval of 10.
		getScanSetupPane().defaultManualIntervalProperty().set(10);
	}

	@Override
	public boolean checkCanSave() {
		// Adds only the scan pane check to the base check; the folder path itself is not tested
		// here.
		return super.checkCanSave() && getScanSetupPane().canSave();
	}

	@Override
	public AWorkflowSourceModel createModel() {
		return new ClientSourceFolderModel();
	}

	@Override
	protected void dataModelChanged(final AWorkflowSourceModel mod) {
		if (mod != null) {
			final SourceFolderModel modFolder = (SourceFolderModel)mod;
			getToggleHandleFilesInModTimeOrder().setSelected(modFolder.isHandlingInModTimeOrder());
			getTextFieldFolder().setText(modFolder.getHotfolder());
			// The model keeps "ignore" flags while the switches mean "handle", so both values are
			// inverted.
			getToggleHandleInvisible().setSelected(!modFolder.isIgnoringInvisible());
			getToggleHandleZeroSized().setSelected(!modFolder.isIgnoringZeroSized());
			getToggleScanSubfolders().setSelected(modFolder.isScanSubfolders());
		}
		// The base class runs after the folder controls are filled.
		super.dataModelChanged(mod);
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		// Each switch is wrapped in a toggle container, and all four share the same class name
		// plus "main" string.
		pnlContent.getChildren().addAll(
				getNameAndDescription(),
				getTextFieldFolder(),
				CommonFXUIUtil.createToggleContainer(getToggleScanSubfolders(), getClass().getName() + "main"),
				CommonFXUIUtil.createToggleContainer(getToggleHandleFilesInModTimeOrder(), getClass().getName() + "main"),
				CommonFXUIUtil.createToggleContainer(getToggleHandleInvisible(), getClass().getName() + "main"),
				CommonFXUIUtil.createToggleContainer(getToggleHandleZeroSized(), getClass().getName() + "main"),
				getPaneScanningContainer()
				);
	}

	@Override
	protected String getDefaultNameFromUI() {
		// The folder text is returned as typed, so the default name is empty while no folder is
		// entered.
		return getTextFieldFolder().getText();
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList(new String[] {
				"system.source.folder"
		});
	}

	protected MacroBrowseTextField getTextFieldFolder() {
		if (mtfFolder == null) {
			// The field offers the basic macro list, shows a folder icon on the left and grows to
			// fill the grid width.
			mtfFolder = new MacroBrowseTextField(CorbitClientUtil.getMacroListBasic());
			mtfFolder.setLeft(PelberaFXUtil.createCircleIconPane(16, 16, "icon-decoration", "folder"));
			// Any text change invalidates the pane, in the same way as the switch listeners below.
			mtfFolder.textProperty().addListener(getInvalidationListener());
			GridPane.setHgrow(mtfFolder, Priority.ALWAYS);
			mtfFolder.setMaxWidth(Double.MAX_VALUE);
			mtfFolder.setPromptText(TextUtil.get("sourceFolderPrompt"));
			CorbitClientUtil.registerGeneralTransferComponent(mtfFolder, this, "source.folder.path", null);
		}
		return mtfFolder;
	}

	public BToggleSwitch getToggleHandleFilesInModTimeOrder() {
		if (mchbHandleFilesInModTimeOrder == null) {
			// Like the other switches, it is created once and its selected state feeds the
			// invalidation listener.
			mchbHandleFilesInModTimeOrder = new BToggleSwitch();
			mchbHandleFilesInModTimeOrder.setText(TextUtil.get("handleFilesInModTimeOrder"));
			mchbHandleFilesInModTimeOrder.selectedProperty().addListener(getInvalidationListener());
			CorbitClientUtil.registerGeneralTransferComponent(mchbHandleFilesInModTimeOrder, this, "source.folder.handleModTimeOrder", null);
		}
		return mchbHandleFilesInModTimeOrder;
	}

	public BToggleSwitch getToggleHandleInvisible() {
		if (mchbHandleInvisible == null) {
			mchbHandleInvisible = new BToggleSwitch();
			mchbHandleInvisible.setText(TextUtil.get("handleInvisible"));
			mchbHandleInvisible.selectedProperty().addListener(getInvalidationListener());
			CorbitClientUtil.registerGeneralTransferComponent(mchbHandleInvisible, this, "source.folder.handleInvisible", null);
		}
		return mchbHandleInvisible;
	}

	public BToggleSwitch getToggleHandleZeroSized() {
		if (mchbHandleZeroSized == null) {
			mchbHandleZeroSized = new BToggleSwitch();
			mchbHandleZeroSized.setText(TextUtil.get("handleZeroSized"));
			mchbHandleZeroSized.selectedProperty().addListener(getInvalidationListener());
			CorbitClientUtil.registerGeneralTransferComponent(mchbHandleZeroSized, this, "source.folder.handleZeroSized", null);
		}
		return mchbHandleZeroSized;
	}

	public BToggleSwitch getToggleScanSubfolders() {
		if (mchbScanSubfolders == null) {
			mchbScanSubfolders = new BToggleSwitch();
			mchbScanSubfolders.setText(TextUtil.get("scanSubfolders"));
			mchbScanSubfolders.selectedProperty().addListener(getInvalidationListener());
			CorbitClientUtil.registerGeneralTransferComponent(mchbScanSubfolders, this, "source.folder.scanSubfolders", null);
		}
		return mchbScanSubfolders;
	}

	@Override
	protected void sceneCreated() {
		super.sceneCreated();
	}

	@Override
	protected void updateToDataModel(AWorkflowSourceModel editedModel) {
		final SourceFolderModel modFolder = (SourceFolderModel)editedModel;

		modFolder.setHandleInModTimeOrder(getToggleHandleFilesInModTimeOrder().isSelected());
		modFolder.setHotfolder(getTextFieldFolder().getText());
		// Inverted back into the model's "ignore" flags, matching dataModelChanged.
		modFolder.setIgnoreInvisible(!getToggleHandleInvisible().isSelected());
		modFolder.setIgnoreZeroSized(!getToggleHandleZeroSized().isSelected());
		modFolder.setScanSubfolders(getToggleScanSubfolders().isSelected());

		// The base class writes its own fields after the folder settings are set.
		super.updateToDataModel(modFolder);

	}
}
