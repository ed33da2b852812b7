/*
 * Walks the user through the pages of an import wizard described by a transfer XML element, then
 * applies what they entered to a workflow. Each page's layout is loaded from XML into one
 * read-only grid, and its leaf components are collected, tracked per page, into a shared set of
 * input nodes. On the last page Continue becomes Import, which copies each input node's values
 * into the workflow or the component with the matching VIID and saves, or in preview mode only
 * shows a notice. Page changes all go through currentPageProperty, whose listener rebuilds buttons
 * and content.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.fx.DialogButtonBox;
import com.pelbera.fx.StageUtil;
import com.pelbera.fx.util.AlertUtil;
import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutContainerModel;
import com.pelbera.layout.component.ALayoutContainer;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.corbit.client.AppMenuRoot;
import se.obmevo.corbit.client.AppScene;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.layout.component.CorbitLayoutGrid;
import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowMapModel;

public class WorkflowImportDialog extends Stage {

	private PelberaBorderPane												mpnlContent;
	private CorbitLayoutGrid												mpnlRoot;

	private DialogButtonBox													mpnlButton;
	private Button															mbtnCancel;
	private Button															mbtnBack;
	private Button															mbtnContinue;

	private String															mstrFileName;
	private Element															melRoot;
	private AWorkflowModel													mmodWorkflow;
	private int																miPageCount;
	private IntegerProperty													mpropCurrentPage;
	private Set<ILayoutComponent<? extends ILayoutComponentModel>>			mlstTransferInputFromWizard;
	/**
	 * Maps each visited page index to the input nodes that page added, so revisiting a page can
	 * replace exactly its own nodes in the shared set.
	 */
	private Map<Integer, Set<ILayoutComponent<? extends ILayoutComponentModel>>>	mmapPageInputNodes	= new HashMap<>();
	private boolean															mfPreview;

	public WorkflowImportDialog(String strFileName, AWorkflowModel mod, Element elRoot, boolean fPreview) {
		mstrFileName = strFileName;
		mmodWorkflow = mod;
		mfPreview = fPreview;
		melRoot = elRoot;

		// get page count from XML Root
		try {
			// A missing or non-numeric page-count attribute leaves the count at 0.
			miPageCount = Integer.parseInt((String) StringUtil.getXPathResult(elRoot, "//corbit-transfer/@page-count", null, XPathConstants.STRING));
		}
		catch (XPathExpressionException | IllegalArgumentException e) {
		}

		StageUtil.initStage(this, new AppScene(new AppMenuRoot(CorbitClientUtil.createMenuBarImportWorkflow(), getContent(), false, false)));
		initOwner(StageUtil.getPrimaryStage());
		titleProperty().bind(Bindings.createStringBinding(() -> {
			// Page indexes are zero-based, so index 1 of 3 pages shows "[2/3]"; with one page or
			// fewer no suffix is added.
			return TextUtil.get("importWorkflow") + (getPageCount() > 1 ? (" [" + (currentPageProperty().get() + 1) + "/" + getPageCount() + "]") : "");
		}, currentPageProperty()));
		// Runs after the title binding and content exist; the property starts at -1, so setting 0
		// is a real change and fires the listener that renders page 0.
		showPage(0);
	}

	private IntegerProperty currentPageProperty() {
		if (mpropCurrentPage == null) {
			mpropCurrentPage = new SimpleIntegerProperty(this, "current page", -1);
			mpropCurrentPage.addListener((observable, oldValue, newValue) -> {
				doShowPage(newValue.intValue());
			});
		}
		return mpropCurrentPage;
	}

	/**
	 * In preview mode nothing is applied or saved. Otherwise input nodes whose data model VIID is
	 * null or empty are skipped; one equal to the workflow's VIID updates the workflow itself, any
	 * other updates the map item with that VIID if one exists. The workflow is saved once after
	 * all nodes are applied.
	 */
	private void doImport() {
		String strVIIDToEdit = null;

		if (!isPreview()) {

			/**
			 * For each input node from the wizard, transfer its
			 * values to the workflow or component model it refers to.
			 */
			for (ILayoutComponent<? extends ILayoutComponentModel> input : getTransferableInputNodesFromWizard()) {
				strVIIDToEdit = input.getLayoutModel().getDataModelVIID();
				if (strVIIDToEdit != null && !strVIIDToEdit.isEmpty()) {
					if (getWorkflow().getVIID().equals(strVIIDToEdit)) {
						getWorkflow().applyTransferChange(input);
						continue;
					}

					IWComponentModel mod = getWorkflowMap().getWorkflowItemWithVIID(strVIIDToEdit);
					if (mod != null) {
						mod.applyTransferChange(input);
					}
				}

			}
			CorbitClientUtil.saveTransferModelToBackend(getWorkflow());
			CorbitClientUtil.notifySuccessfulImport(getFileName());
		}
		else {
			AlertUtil.notification(TextUtil.get("dialogTitleSuccessfulImport"), TextUtil.get("dialogTitleSuccessfulImport")).showInformation();
		}
	}

	/**
	 * Opens the dialog application-modal and returns at once, since show does not wait for it to
	 * close.
	 */
	public static void doImport(String strFileName, AWorkflowModel mod, Element el, boolean fPreview) {
		WorkflowImportDialog dlgImport = new WorkflowImportDialog(strFileName, mod, el, fPreview);
		dlgImport.initModality(Modality.APPLICATION_MODAL);
		dlgImport.show();
		dlgImport.toFront();
	}

	/**
	 * Runs on every page change. Back is hidden on page 0 and Continue is rewired on each call: on
	 * the last page it imports then closes, elsewhere it moves to the next index, which fires this
	 * method again.
	 */
	private void doShowPage(int iPageIndex) {
		getButtonBack().setVisible(iPageIndex > 0);
		getButtonContinue().setText((iPageIndex == (getPageCount() - 1)) ? (TextUtil.get("import")) : TextUtil.get("continue"));

		if (iPageIndex == (getPageCount() - 1)) {
			getButtonContinue().setOnAction(evt -> {
				doImport();
				Platform.runLater(() -> hide());
			});
		}
		else {
			getButtonContinue().setOnAction( //
					evt -> {
						currentPageProperty().set(currentPageProperty().get() + 1);
					});
		}

		/**
		 * Clear the pane, get (convert) from XML
		 * to a layout model then give to component.
		 */
		getPaneRootPage().clear();
		try {
			// Loads as the grid's layout the first child element of the page whose page-index
			// attribute equals iPageIndex.
			getPaneRootPage().getLayoutModel().setLayoutXML((Element) StringUtil.getXPathResult(getXMLRoot(), "//corbit-transfer/import-wizard/page[@page-index='" + iPageIndex + "']/*[1]", null, XPathConstants.NODE));
			// Replaces this page's earlier nodes: if page 0 added {a, b} and page 1 {c}, going
			// back to 0 removes {a, b}, snapshots {c}, registers new nodes {a2, b2} and stores
			// only those for page 0, so the shared set holds no stale copies.
			Set<ILayoutComponent<? extends ILayoutComponentModel>> setPageInputs = mmapPageInputNodes.computeIfAbsent(iPageIndex, k -> new HashSet<>());
			getTransferableInputNodesFromWizard().removeAll(setPageInputs);
			Set<ILayoutComponent<? extends ILayoutComponentModel>> setBefore = new HashSet<>(getTransferableInputNodesFromWizard());
			registerWizardInputNodes(getPaneRootPage());
			setPageInputs.clear();
			setPageInputs.addAll(getTransferableInputNodesFromWizard());
			setPageInputs.removeAll(setBefore);
		}
		catch (Exception e) {
			e.printStackTrace();
			AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextImportError", getWorkflow().getName(), e.getLocalizedMessage())).showError();
			Platform.runLater(() -> hide());
		}

	}

	protected Button getButtonBack() {
		if (mbtnBack == null) {
			mbtnBack = new Button();
			mbtnBack.setText(TextUtil.get("back"));
			// Decrementing fires the page listener, which redraws the previous page; the button is
			// hidden on page 0, so the index stays at 0 or above.
			mbtnBack.setOnAction(evt -> {
				currentPageProperty().set(currentPageProperty().get() - 1);
			});
		}
		return mbtnBack;
	}

	protected Button getButtonCancel() {
		if (mbtnCancel == null) {
			mbtnCancel = new Button();
			mbtnCancel.setText(TextUtil.get("cancel"));
			mbtnCancel.setOnAction(evt -> {
				Platform.runLater(() -> hide());
			});
		}
		return mbtnCancel;
	}

	protected Button getButtonContinue() {
		if (mbtnContinue == null) {
			mbtnContinue = new Button();
		}
		return mbtnContinue;
	}

	protected Region getContent() {
		if (mpnlContent == null) {
			mpnlContent = new PelberaBorderPane();
			mpnlContent.setCenter(getPaneRootPage());
			mpnlContent.setBottom(getPaneBottomButton());
		}
		return mpnlContent;
	}

	private String getFileName() {
		return mstrFileName;
	}

	private int getPageCount() {
		return miPageCount;
	}

	protected DialogButtonBox getPaneBottomButton() {
		if (mpnlButton == null) {
			mpnlButton = new DialogButtonBox();
			mpnlButton.getChildren().add(getButtonBack());
			mpnlButton.getChildren().add(getButtonContinue());
			DialogButtonBox.setMargin(getButtonContinue(), new Insets(0, 21, 0, 0));
			mpnlButton.getChildren().add(getButtonCancel());
		}
		return mpnlButton;
	}

	private CorbitLayoutGrid getPaneRootPage() {
		if (mpnlRoot == null) {
			try {
				// Copies the GRID component and turns off its edit state. On failure the stack
				// trace is printed and null returned, and the next call tries again because the
				// field stays null.
				mpnlRoot = (CorbitLayoutGrid) LayoutComponentType.GRID.getComponent().copyLayoutComponent();
				mpnlRoot.getLayoutModel().setEditState(false);
			}
			catch (InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return mpnlRoot;
	}

	private Set<ILayoutComponent<? extends ILayoutComponentModel>> getTransferableInputNodesFromWizard() {
		if (mlstTransferInputFromWizard == null) {
			mlstTransferInputFromWizard = new HashSet<ILayoutComponent<? extends ILayoutComponentModel>>();
		}
		return mlstTransferInputFromWizard;
	}

	private AWorkflowModel getWorkflow() {
		return mmodWorkflow;
	}

	private WorkflowMapModel getWorkflowMap() {
		// Returns null when no workflow model was given.
		return (getWorkflow() == null) ? null : getWorkflow().getWorkflowMap();
	}

	private Element getXMLRoot() {
		return melRoot;
	}

	private boolean isPreview() {
		return mfPreview;
	}

	/**
	 * Containers are descended into but not registered; only leaf components are added, so nested
	 * containers contribute their contents.
	 */
	private void registerWizardInputNodes(ALayoutContainer<? extends ILayoutContainerModel> parent) {
		if (parent == null) {
			return;
		}

		// Recurse into containers and register all other children as wizard input nodes
		for (ILayoutComponentModel child : parent.getLayoutModel().getLayoutChildren()) {
			if (child instanceof ILayoutContainerModel) {
				registerWizardInputNodes((ALayoutContainer<? extends ILayoutContainerModel>) child.getLayoutComponent());
			}
			else {
				getTransferableInputNodesFromWizard().add(child.getLayoutComponent());
			}
		}
	}

	private void showPage(int iPageIndex) {
		currentPageProperty().set(iPageIndex);
	}

}
