package se.obmevo.fx.macro;

import impl.org.controlsfx.skin.BreadCrumbBarSkin;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.BreadCrumbBar;
import org.controlsfx.control.PopOver;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.fx.ALFXChangePane;
import se.obmevo.fx.InfoBox;
import se.obmevo.fx.control.MacroParameterTextField;
import se.obmevo.fx.skin.MacroUIUtil;
import se.obmevo.macro.MacroItem;

public abstract class MacroSetupNode extends ALFXChangePane implements ThreadIDHolder {

	/**
	 * Evaluate macro thread
	 */
	public class EvaluateMacroThread extends LThread {

		/**
		 * The macro to be evaluated
		 */
		private String mstrMacro;

		/**
		 * Create new Evaluate macro thread
		 * 
		 * @param iThreadID thread id
		 * @param manager thread manager
		 * @param strThreadClass thread class
		 * @param strMacro macro to evaluate
		 */
		public EvaluateMacroThread(final int iThreadID, final ThreadIDHolder manager, final String strThreadClass, final String strMacro) {
			super(iThreadID, manager, strThreadClass, "Evaluate macro - " + strMacro);

			mstrMacro = strMacro;
		}

		/**
		 * @return the macro to be evaluated
		 */
		private String getMacro() {
			return mstrMacro;
		}

		/*
		 * @see se.obmevo.LThread#runImpl()
		 */
		@Override
		protected void runImpl() throws InterruptedException {
			String strEvaluated;
			try {
				// Evaluation runs on this worker thread, off the FX thread. A ParseException
				// leaves the result label at the "..." placeholder set when the evaluation
				// started.
				strEvaluated = parseMacroText(getMacro());
				// The pause runs on this worker, not the FX thread.
				sleepAndCheck(100);
				// Label updates must happen on the FX application thread, so the result is posted
				// there.
				Platform.runLater(() -> {
					try {
						// If a newer evaluation has started, the label keeps its previous text.
						check();
						getLabelResult().setText(strEvaluated);
					} catch (InterruptedException e) {
					}
				});
			} catch (ParseException e) {
			}
		}
	}

	private static final String CLASS_EVALUATE = "evaluate";

	/**
	 * Holds the id of the most recently started evaluation. It is 0 until the first one starts.
	 */
	private int ID_EVALUATE = 0;

	/**
	 * Text of the use button
	 */
	private StringProperty mpropTextUse;

	/**
	 * Text of the use button while Alt is pressed (use all)
	 */
	private StringProperty mpropTextUseAll;

	private BooleanProperty mpropAltPressed;

	/**
	 * Macro hierarchy
	 */
	private BreadCrumbBar<MacroItem> mbarMacro;

	/**
	 * Macro info display
	 */
	private MacroInfoRegion mpnlMacroInfo;

	/**
	 * Current macro being handled
	 */
	private MacroItem mmacro;

	/**
	 * Main content
	 */
	private VBox mpnlContent;

	/**
	 * Variant panel
	 */
	private GridPane mpnlVariant;

	/**
	 * Variant toggle group
	 */
	private ToggleGroup mgroupVariant;

	/**
	 * Variant input element list
	 */
	private List<RadioButton> mlstVariantInput;

	/**
	 * Parameter panel
	 */
	private GridPane mpnlParameter;

	/**
	 * Current macro value container
	 */
	private StackPane mpnlCurrentContainer;

	/**
	 * Current macro value pane
	 */
	private HBox mpnlCurrent;

	/**
	 * Current macro value label
	 */
	private Label mlblCurrentValue;

	/**
	 * Copy current value
	 */
	private Button mbtnCopy;

	/**
	 * Use current element information (macro)
	 */
	private Button mbtnUse;

	/**
	 * Result value container
	 */
	private StackPane mpnlResult;

	/**
	 * Result value label
	 */
	private Label mlblMacroResult;

	/**
	 * Popup for info
	 */
	private PopOver mpopInfo;

	/**
	 * Info
	 */
	private InfoBox mpnlInfo;

	/**
	 * New macro view instance
	 */
	public MacroSetupNode() {
		super();
		getStyleClass().add("macro-view");

		getChildren().add(getPaneContent());

		// The Alt key state is tracked on each scene this node is attached to. Every scene change
		// adds new filters and never removes the old ones.
		sceneProperty().addListener((observable, oldScene, newScene) -> {
			if (newScene != null) {
				// The press and release filters both copy isAltDown, so the flag follows the
				// modifier state rather than toggling on each event.
				newScene.addEventFilter(KeyEvent.KEY_PRESSED, (evt) -> altPressedProperty().set(evt.isAltDown()));
				newScene.addEventFilter(KeyEvent.KEY_RELEASED, (evt) -> altPressedProperty().set(evt.isAltDown()));
			}
		});
	}

	/**
	 * Add a new macro to the end of the current macro hierarchy
	 * 
	 * @param macro new macro to add
	 */
	public void addMacro(final MacroItem macro) {
		TreeItem<MacroItem> item;

		item = new TreeItem<>(macro);
		// The new macro becomes a child of the currently selected crumb, not of the root. A crumb
		// must already be selected, so setRootMacro has to be called first.
		getBreadCrumbMacro().getSelectedCrumb().getChildren().add(item);
		getBreadCrumbMacro().setSelectedCrumb(item);
		showMacro(getBreadCrumbMacro().getSelectedCrumb());
	}

	/**
	 * Indicates Alt key pressed
	 * 
	 * @return property
	 */
	public BooleanProperty altPressedProperty() {
		if (mpropAltPressed == null) {
			mpropAltPressed = new SimpleBooleanProperty(this, "alt", false);
			// The use button's text is rebound whenever the Alt flag changes. Its text property
			// must be unbound first, because binding an already bound property replaces the old
			// binding.
			mpropAltPressed.addListener((observable) -> {
				getButtonUse().textProperty().unbind();
				if (altPressedProperty().get()) {
					getButtonUse().textProperty().bind(textUseAllProperty());
				} else {
					getButtonUse().textProperty().bind(textUseProperty());
				}
			});
		}

		return mpropAltPressed;
	}

	/**
	 * Create default input field
	 * 
	 * @param macro macro item
	 * @param iParameterIndex parameter index the input is associated with
	 * @return created default parameter input field
	 */
	private MacroParameterTextField createDefaultParameterInput(final MacroItem macro, final int iParameterIndex) {
		MacroParameterTextField tfParam;

		tfParam = null;

		tfParam = new MacroParameterTextField(null);
		// The field receives its own copy of the available macros through setAll.
		tfParam.getAvailableMacros().setAll(macro.getAvailableMacros());
		tfParam.textProperty().bindBidirectional(macro.getParameters().get(iParameterIndex));

		return tfParam;
	}

	/**
	 * Flush the current settings to the underlaying UI element and
	 * - return the focus to the macro parent
	 * - return the focus to the top macro level
	 * - close the macro view
	 * 
	 * @param fFlushAll trie to select the whole sub macro hierarchy and close the popup
	 */
	private void flushCurrentMacro(final boolean fFlushAll) {
		TreeItem<MacroItem> crumb;

		crumb = null;

		getMacro().flushToSource();
		crumb = getBreadCrumbMacro().getSelectedCrumb().getParent();

		// A null parent means the root macro was just flushed, so there is nothing left to return
		// to.
		if (crumb == null) {
			MacroUIUtil.hideMacroPopup();
		} else {
			// move the macro to the parent
			getBreadCrumbMacro().setSelectedCrumb(crumb);
			showMacro(crumb);
			if (fFlushAll) {
				// With use all, each step moves up one level and queues the next step through
				// runLater, so the UI shows each parent before flushing it. This continues until
				// the root has been flushed and the popup is hidden.
				Platform.runLater(() -> flushCurrentMacro(fFlushAll));
			}
		}
	}

	/**
	 * @return the breadcrumb bar with the macro hierarchy
	 */
	private BreadCrumbBar<MacroItem> getBreadCrumbMacro() {
		if (mbarMacro == null) {
			mbarMacro = new BreadCrumbBar<>();
			mbarMacro.setAutoNavigationEnabled(true);
			mbarMacro.setCrumbFactory((crumb) -> {
				BreadCrumbBarSkin.BreadCrumbButton btn;

				// Crumbs without a macro value get an empty label instead of a tag name.
				btn = new BreadCrumbBarSkin.BreadCrumbButton((crumb.getValue() != null) ? crumb.getValue().getMacro().getMacroTagName() : "");
				btn.setFocusTraversable(false);

				return btn;
			});
			mbarMacro.setOnCrumbAction((evt) -> showMacro(evt.getSelectedCrumb()));
		}
		return mbarMacro;
	}

	/**
	 * @return the button for copying the current macro value
	 */
	private Button getButtonCopy() {
		if (mbtnCopy == null) {
			mbtnCopy = new Button();
			mbtnCopy.setOnAction((evt) -> {
				ClipboardContent content;

				content = new ClipboardContent();
				content.putString(getLabelCurrentValue().getText());

				Clipboard.getSystemClipboard().setContent(content);
			});
			mbtnCopy.getStyleClass().add("macro-copy-button");
		}
		return mbtnCopy;
	}

	/**
	 * @return the button for using the current macro element
	 */
	private Button getButtonUse() {
		if (mbtnUse == null) {
			mbtnUse = new Button();
			mbtnUse.textProperty().bind(textUseProperty());
			mbtnUse.setOnMouseClicked((evt) -> {
				// Only a single, non-popup-trigger click flushes. Double clicks and context clicks
				// are ignored, which avoids flushing twice.
				if ((evt.getClickCount() == 1) && !evt.isPopupTrigger()) {
					// Alt held at click time chooses use all, which flushes the whole chain up to
					// the root.
					flushCurrentMacro(altPressedProperty().get());
				}
			});
			mbtnUse.getStyleClass().add("macro-use-button");
		}
		return mbtnUse;
	}

	/*
	 * @see se.obmevo.ThreadIDHolder#getCurrentThreadID(java.lang.String)
	 */
	@Override
	public int getCurrentThreadID(final String strThreadClass) {
		// Only the evaluate thread class has an id. Any other class, or null, gets 0.
		if (CLASS_EVALUATE.equals(strThreadClass)) {
			return ID_EVALUATE;
		}

		return 0;
	}

	/**
	 * @return the label for showing the current macro value
	 */
	private Label getLabelCurrentValue() {
		if (mlblCurrentValue == null) {
			mlblCurrentValue = new Label();
			mlblCurrentValue.setMaxWidth(Double.MAX_VALUE);
			mlblCurrentValue.getStyleClass().add("current-value-label");
		}
		return mlblCurrentValue;
	}

	/**
	 * @return the label for showing the current macro result
	 */
	private Label getLabelResult() {
		if (mlblMacroResult == null) {
			mlblMacroResult = new Label();
			mlblMacroResult.getStyleClass().add("macro-result");
		}
		return mlblMacroResult;
	}

	/**
	 * @return the current macro elemnt to handle
	 */
	private MacroItem getMacro() {
		return mmacro;
	}

	/**
	 * @return the div for showing the current macro information
	 */
	private MacroInfoRegion getMacroInfoRegion() {
		if (mpnlMacroInfo == null) {
			mpnlMacroInfo = new MacroInfoRegion();

			mpnlMacroInfo.setOnMousePressed((evt) -> showMacroInfo());
		}
		return mpnlMacroInfo;
	}

	/**
	 * Create the main content pane for the macro control
	 * 
	 * @return the created content pane
	 */
	private VBox getPaneContent() {
		HBox hb1;

		if (mpnlContent == null) {
			mpnlContent = new VBox();
			mpnlContent.setFillWidth(true);
			mpnlContent.getStyleClass().add("macro-setup-container");

			hb1 = new HBox();
			hb1.setSpacing(13);
			hb1.getChildren().addAll(getBreadCrumbMacro(), getMacroInfoRegion());

			mpnlContent.getChildren().add(hb1);
			mpnlContent.getChildren().add(getPaneVariant());
			mpnlContent.getChildren().add(getPaneParameter());
			mpnlContent.getChildren().add(getPaneCurrentValueContainer());
			mpnlContent.getChildren().add(getPaneResult());
		}

		return mpnlContent;
	}

	/**
	 * Create the container for the current value pane
	 * 
	 * @return the created container
	 */
	private StackPane getPaneCurrentValueContainer() {
		if (mpnlCurrentContainer == null) {
			mpnlCurrentContainer = new StackPane();
			mpnlCurrentContainer.setMaxWidth(Double.MAX_VALUE);
			mpnlCurrentContainer.getStyleClass().add("macro-current-value-outer-container");

			mpnlCurrentContainer.getChildren().add(getPaneCurrentValueContent());
		}
		return mpnlCurrentContainer;
	}

	/**
	 * Create the pane for the current value
	 * 
	 * @return the created current value pane
	 */
	private HBox getPaneCurrentValueContent() {
		if (mpnlCurrent == null) {
			mpnlCurrent = new HBox();
			mpnlCurrent.setMaxWidth(Double.MAX_VALUE);
			mpnlCurrent.getStyleClass().add("macro-current-value-container");

			mpnlCurrent.getChildren().add(getLabelCurrentValue());
			HBox.setHgrow(getLabelCurrentValue(), Priority.ALWAYS);
			mpnlCurrent.getChildren().add(getButtonCopy());
			mpnlCurrent.getChildren().add(getButtonUse());
		}
		return mpnlCurrent;
	}

	/**
	 * @return the pane for showing the information for an element
	 */
	private InfoBox getPaneInfo() {
		if (mpnlInfo == null) {
			mpnlInfo = new InfoBox();
			mpnlInfo.getStyleClass().add("macro-info-container");
		}
		return mpnlInfo;
	}

	/**
	 * @return the popup for showing the information for an element
	 */
	private PopOver getPopOverInfo() {
		if (mpopInfo == null) {
			mpopInfo = new PopOver();
			mpopInfo.setAutoHide(true);
			mpopInfo.setDetachable(true);
			mpopInfo.setDetached(false);
			mpopInfo.setAnimated(true);
			mpopInfo.setHeaderAlwaysVisible(true);
			mpopInfo.setContentNode(getPaneInfo());
		}

		return mpopInfo;
	}

	/**
	 * Create the pane for holding the macro parameters
	 * 
	 * @return the macro parameter pane
	 */
	private GridPane getPaneParameter() {
		if (mpnlParameter == null) {
			mpnlParameter = new GridPane();
			mpnlParameter.setMaxWidth(Double.MAX_VALUE);
			mpnlParameter.getStyleClass().add("macro-parameter-container");
		}
		return mpnlParameter;
	}

	/**
	 * Create the container for the result pane
	 * 
	 * @return the created container
	 */
	private StackPane getPaneResult() {
		if (mpnlResult == null) {
			mpnlResult = new StackPane();
			mpnlResult.setMaxWidth(Double.MAX_VALUE);
			mpnlResult.getStyleClass().add("macro-result-value-outer-container");

			mpnlResult.getChildren().add(getLabelResult());
		}
		return mpnlResult;
	}

	/**
	 * Create the pane for showing the macro variants in a radio list
	 * 
	 * @return the created pane holding the variants
	 */
	private GridPane getPaneVariant() {
		if (mpnlVariant == null) {
			mpnlVariant = new GridPane();
			mpnlVariant.getStyleClass().add("macro-variant-container");
		}
		return mpnlVariant;
	}

	/**
	 * Create and retrieve the toggle group for handling the selection of the variants
	 * 
	 * @return the toggle group
	 */
	private ToggleGroup getRadioGroupVariant() {
		if (mgroupVariant == null) {
			mgroupVariant = new ToggleGroup();
			// The old and new toggles are turned into positions in the group. A null toggle stays
			// at -1, so clearing the selection reports a change to -1.
			mgroupVariant.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
				int iIndexOld = -1;
				int iIndexNew = -1;
				int iIndex = 0;

				// This relies on the toggle order in the group matching the variant order.
				// showMacro adds the buttons in variant index order.
				for (Toggle toggle : getRadioGroupVariant().getToggles()) {
					if (toggle.equals(oldValue)) {
						iIndexOld = iIndex;
					}
					if (toggle.equals(newValue)) {
						iIndexNew = iIndex;
					}

					iIndex++;
				}

				variantChange(iIndexOld, iIndexNew);
			});
		}

		return mgroupVariant;
	}

	/**
	 * @return the list of elements for handling variant selection
	 */
	private List<RadioButton> getVariantInput() {
		if (mlstVariantInput == null) {
			mlstVariantInput = new ArrayList<>();
		}
		return mlstVariantInput;
	}

	/**
	 * Evaluate a macro from a simple macro tag text
	 * 
	 * @param strMacro macro tag text
	 * @return the evaluated macro
	 */
	protected abstract String parseMacroText(final String strMacro) throws ParseException;

	/**
	 * Set the current root macro to handle
	 * 
	 * @param macro new root macro to handle
	 */
	public void setRootMacro(final MacroItem macro) {
		// buildTreeModel returns the deepest item of the chain built from the macro, and that item
		// becomes the selected crumb.
		getBreadCrumbMacro().setSelectedCrumb(BreadCrumbBar.buildTreeModel(macro));
		showMacro(getBreadCrumbMacro().getSelectedCrumb());
	}

	/**
	 * Show the information popup
	 * 
	 * @param owner owner node for the popup
	 * @param strTitle the title for the popup
	 * @param strDescription the description for the popup
	 */
	private void showInfo(final Node owner, final String strTitle, final String strDescription) {
		// The popup is hidden before its content changes, so reopening it for a different owner
		// repositions it.
		getPopOverInfo().hide();
		getPaneInfo().setTitle(strTitle);
		getPaneInfo().setDescription(strDescription);
		getPopOverInfo().show(owner);
	}

	/**
	 * Show the macro
	 * 
	 * @param treeMacro the tree element containing the macro to show
	 */
	private void showMacro(final TreeItem<MacroItem> treeMacro) {
		RadioButton rbVariant;

		rbVariant = null;

		// get the macro
		mmacro = treeMacro.getValue();

		// The variant UI is rebuilt from scratch on every showMacro. Clearing the toggles can fire
		// the selection listener before the new buttons exist.
		getVariantInput().clear();
		getRadioGroupVariant().getToggles().clear();
		getPaneVariant().getChildren().clear();
		// A variant selector appears only when there are two or more variants. Otherwise variant 0
		// is shown directly as a change from -1.
		if ((getMacro() != null) && (getMacro().getVariantCount() > 1)) {
			int iRow;
			int iVM;

			iRow = 0;
			iVM = getMacro().getVariantCount();
			for (int iV = 0; iV < iVM; iV++) {
				rbVariant = new RadioButton(getMacro().getVariantName(iV));
				getVariantInput().add(rbVariant);
				getPaneVariant().add(rbVariant, 0, iRow);
				getRadioGroupVariant().getToggles().add(rbVariant);
				// Selecting a button here fires the group listener, which calls variantChange and
				// builds the parameter rows for that variant.
				rbVariant.setSelected(getMacro().getVariant() == iRow);

				iRow++;
			}
		} else {
			// The old index is passed as -1 so that it never equals 0 and the early return in
			// variantChange is skipped.
			variantChange(-1, 0);
		}

		rbVariant = null;
	}

	/**
	 * Show the macro information
	 */
	private void showMacroInfo() {
		// With no macro, the popup opens with an empty title and description.
		showInfo(getMacroInfoRegion(), (getMacro() == null) ? "" : getMacro().getMacro().getMacroTagName(), (getMacro() == null) ? "" : getMacro().getMacro().getMacroLongDescription());
	}

	/**
	 * Start the evaluating thread
	 * 
	 * @param strMacro the macro to evaluate
	 */
	private void startEvaluating(final String strMacro) {
		// Each evaluation gets a new id, which is reported back through getCurrentThreadID. The
		// counter only ever increases here, so the latest request always has the highest id.
		ID_EVALUATE++;

		// The placeholder stays until an evaluation posts its result, and it remains if parsing
		// fails.
		getLabelResult().setText("...");
		new EvaluateMacroThread(ID_EVALUATE, this, CLASS_EVALUATE, strMacro).start();
	}

	/**
	 * @return the property holding the text of the copy button
	 */
	public StringProperty textCopyProperty() {
		return getButtonCopy().textProperty();
	}

	/**
	 * Text to retrieve when use all pressed
	 * 
	 * @return property holding the text to paste in source on using all text
	 */
	public StringProperty textUseAllProperty() {
		if (mpropTextUseAll == null) {
			mpropTextUseAll = new SimpleStringProperty(this, "text use all", "");
		}
		return mpropTextUseAll;
	}

	/**
	 * Text to retrieve when use pressed
	 * 
	 * @return property holding the text to paste in source
	 */
	public StringProperty textUseProperty() {
		if (mpropTextUse == null) {
			mpropTextUse = new SimpleStringProperty(this, "text use", "");
		}
		return mpropTextUse;
	}

	/**
	 * Update the current value label
	 */
	private void updateCurrentValue() {
		String strCurrent, strNew;

		strCurrent = getLabelCurrentValue().getText();
		// When no macro is shown, the current value is the empty string.
		strNew = (getMacro() == null) ? "" : getMacro().getText();

		getLabelCurrentValue().setText(strNew);

		// Only evaluate if we have actually change the value
		if (!strCurrent.equals(getLabelCurrentValue().getText())) {
			startEvaluating(strNew);
		}
	}

	/**
	 * Create a node for the macro parameter
	 * 
	 * @param macro the macro  item
	 * @param iParameter the parameter index for the visual parameter node
	 * @return create node to handle parameter
	 */
	public Region getParameterInputNode(final MacroItem macro, final int iParameter) {
		return (macro instanceof IMacroUI) ? ((IMacroUI) macro).getVariantParameterInputNode(macro.getVariant(), iParameter, macro.getParameters().get(iParameter), macro.getAvailableMacros()) : null;
	}

	/**
	 * Variant change handler
	 * 
	 * @param iOld old variant
	 * @param iNew new variant
	 */
	private void variantChange(final int iOld, final int iNew) {
		// Equal indices mean nothing changed, so the parameter rows and current value are left as
		// they are.
		if (iOld == iNew) {
			// do nothing
			return;
		}

		Region nodeParamInput;
		Label lblParam;
		MacroInfoRegion info;

		nodeParamInput = null;
		lblParam = null;
		info = null;

		getPaneParameter().getChildren().clear();
		if (getMacro() != null) {
			// The variant must be set before parameter nodes are created, because
			// getParameterInputNode reads macro.getVariant().
			getMacro().setVariant(iNew);

			final int iM = getMacro().getParameters().size();
			for (int iParameterIndex = 0; iParameterIndex < iM; iParameterIndex++) {
				// The default label is the 1-based position, so index 0 shows "#1". A non-null
				// parameter name replaces it.
				lblParam = new Label("#" + (iParameterIndex + 1));

				if (getMacro().getParameterName(iParameterIndex) != null) {
					lblParam.setText(getMacro().getParameterName(iParameterIndex));
				}

				nodeParamInput = getParameterInputNode(getMacro(), iParameterIndex);
				// If the macro supplies no input node, a plain text field is bound two-way to the
				// parameter value.
				if (nodeParamInput == null) {
					nodeParamInput = createDefaultParameterInput(getMacro(), iParameterIndex);
				}
				nodeParamInput.setMaxWidth(Double.MAX_VALUE);
				// A listener is added every time this runs, and existing ones are never removed.
				// Repeated variant changes therefore attach several listeners to the same
				// parameter.
				getMacro().getParameters().get(iParameterIndex).addListener((observable) -> updateCurrentValue());

				// The row comes from getVisualParameterIndex, so the display order can differ from
				// the parameter index.
				getPaneParameter().add(lblParam, 0, getMacro().getVisualParameterIndex(iParameterIndex));
				getPaneParameter().add(nodeParamInput, 1, getMacro().getVisualParameterIndex(iParameterIndex));
				GridPane.setHgrow(nodeParamInput, Priority.ALWAYS);

				// An info marker is added only when the parameter has a non-empty info title.
				if ((getMacro().getParameterInfoTitle(iParameterIndex) != null) && (getMacro().getParameterInfoTitle(iParameterIndex).length() > 0)) {
					info = new MacroInfoRegion();
					info.setTitle(getMacro().getParameterInfoTitle(iParameterIndex));
					info.setDescription(getMacro().getParameterInfoDescription(iParameterIndex));

					// The handler reads title and description from the clicked region itself
					// instead of the loop variables, which change on each pass.
					info.setOnMousePressed((evt) -> showInfo(((MacroInfoRegion) evt.getSource()), ((MacroInfoRegion) evt.getSource()).getTitle(), ((MacroInfoRegion) evt.getSource()).getDescription()));

					getPaneParameter().add(info, 2, getMacro().getVisualParameterIndex(iParameterIndex));
				}
			}
		}

		updateCurrentValue();

		// Clean up instans
		nodeParamInput = null;
		lblParam = null;
		info = null;
	}
}
