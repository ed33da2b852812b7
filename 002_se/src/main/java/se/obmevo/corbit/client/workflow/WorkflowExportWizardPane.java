/*
 * Builds the export wizard's editing screen: a layout page tab pane in the center, a right-hand
 * tab pane holding an accordion of toolboxes and a component tree, and a detail pane at the
 * bottom. The accordion mirrors the workflow map's items with one component toolbox per item,
 * ordered as general and workflow toolboxes, then sources, filters and actions. Setting the wizard
 * rebinds the tree root to the wizard's layout root and hooks that root's selection, which flows
 * through currentSelectionProperty into the detail pane. Sub-panes are created lazily by their
 * getters.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Accordion;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.AWorkflowComponentSetupPane;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.TransferableInputNode;
import se.obmevo.corbit.client.layout.toolbox.general.WorkflowGeneralToolbox;
import se.obmevo.corbit.client.layout.toolbox.workflow.WorkflowToolbox;
import se.obmevo.corbit.client.layout.toolbox.workflowcomponent.WorkflowComponentToolbox;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class WorkflowExportWizardPane extends StackPane {

    /**
     * Single cached listener that copies the layout root's selection into
     * currentSelectionProperty.
     */
    private ChangeListener<? super ILayoutComponentModel>                                  mlistenerSelection;
    private PelberaBorderPane                                                               mpnlContent;
    private WorkflowExportLayoutTabPane                                                    mtabPage;
    private TabPane                                                                        mtabComponent;
    private WorkflowToolbox                                                                mtoolbarWorkflow;

    private Accordion                                                                      maccComponent;
    private WorkflowExportWizardComponentTree                                              mtreeComponent;
    private WorkfflowExportWizardDetailPane                                                mpnlDetail;
    private ObjectProperty<ILayoutComponentModel>                                          mpropCurrentSelection;
    private ObjectProperty<WorkflowTransferWizard>                                         mpropWizard;

    /**
     * The wizard must be non-null, since its workflow map is read below; setting it first runs the
     * wizardProperty listener, which creates the tree and workflow toolbox and binds them to this
     * wizard before the content is assembled.
     */
    public WorkflowExportWizardPane(WorkflowTransferWizard wizard) {
        getStyleClass().add("export-guide");
        wizardProperty().set(wizard);

        getChildren().add(getPaneContent());

        /**
         * Keep the component list in sync with the
         * items of the workflow map.
         */
        wizard.getWorkflow().getWorkflowMap().getWorkflowItems().addListener(new ListChangeListener<IWComponentModel>() {

            @Override
            public void onChanged(javafx.collections.ListChangeListener.Change<? extends IWComponentModel> c) {
                // Each call to next moves to one change segment; removals are handled before
                // additions so a replaced item loses its old pane before the new one is inserted.
                while (c.next()) {
                    if (!c.getRemoved().isEmpty()) {
                        componentsRemoved(c.getRemoved());
                    }
                    if (!c.getAddedSubList().isEmpty()) {
                        componentsAdded(c.getAddedSubList());
                    }
                }
            }
        });

        /**
         * Do initial population!
         */
        componentsAdded(wizard.getWorkflow().getWorkflowMap().getWorkflowItems());

    }

    /**
     * Inserts one toolbox per component so the accordion keeps the order general/workflow
     * toolboxes, sources, filters, actions. The first loop finds the boundaries: iSourceLastIndex
     * is where the next source goes, iFilterLastIndex where the next filter goes. For panes
     * [general, workflow, S1, F1, A1] it yields 3 and 4; adding a source inserts at 3 and moves
     * them to 4 and 5, since every filter slot shifts right too.
     */
    private void componentsAdded(List<? extends IWComponentModel> lstData) {
        int iSourceLastIndex = 0;
        int iFilterLastIndex = 0;
        int iInsertIndex = 0;

        for (TitledPane pnl : getPaneComponentList().getPanes()) {
            if (pnl instanceof WorkflowComponentToolbox) {
                // Component toolboxes of ACTION or UNDEFINED category move neither boundary, as
                // they sit after the filters.
                if (((WorkflowComponentToolbox) pnl).getData().getCategory() == WorkflowComponentCategoryType.SOURCE) {
                    iSourceLastIndex++;
                    iFilterLastIndex++;
                }
                else if (((WorkflowComponentToolbox) pnl).getData().getCategory() == WorkflowComponentCategoryType.FILTER) {
                    iFilterLastIndex++;
                }
                continue;
            }
            else { // general and workflow toolboxes
                iSourceLastIndex++;
                iFilterLastIndex++;
            }
        }

        for (IWComponentModel data : lstData) {
            switch (data.getCategory()) {
                case ACTION:
                    // Actions go to the end, read fresh each time because the list grows inside
                    // this loop.
                    iInsertIndex = getPaneComponentList().getPanes().size();
                    break;
                case FILTER:
                    iInsertIndex = iFilterLastIndex;
                    iFilterLastIndex++;
                    break;
                case SOURCE:
                    iInsertIndex = iSourceLastIndex;
                    iSourceLastIndex++;
                    iFilterLastIndex++;
                    break;
                case UNDEFINED:
                    // An UNDEFINED component cannot get a pane, so it is skipped instead of being
                    // added.
                    continue;
                default:
                    break;
            }
            getPaneComponentList().getPanes().add(iInsertIndex, new WorkflowComponentToolbox(data));
        }
    }

    /**
     * Iterates a copy of the pane list so panes can be removed from the live accordion meanwhile;
     * matching uses List.contains, so component models are compared with equals.
     */
    private void componentsRemoved(List<? extends IWComponentModel> lstData) {
        List<TitledPane> lstPane = new ArrayList<>();
        AWorkflowComponentSetupPane<? extends AWComponentModel> pnlSetup = null;

        lstPane.addAll(getPaneComponentList().getPanes());
        for (TitledPane pnl : lstPane) {
            if (pnl instanceof WorkflowComponentToolbox && lstData.contains(((WorkflowComponentToolbox) pnl).getData())) {
                getPaneComponentList().getPanes().remove(pnl);
            }
        }

        for (IWComponentModel cmp : lstData) {
            // Looks for a setup pane whose supported class IDs include this component's class ID,
            // stopping at the first match.
            for (AWorkflowComponentSetupPane<?> pnl : CorbitClientUtil.getWComponentManager().getSetupPanes()) {
                if (pnl.getSupportedClassIDs().contains(cmp.getClassID())) {
                    pnlSetup = (AWorkflowComponentSetupPane<? extends AWComponentModel>) pnl;
                    break;
                }
            }

            if (pnlSetup != null) {
                // Each input node of that setup pane names a layout component whose ID is removed
                // from the wizard, so the export layout drops inputs tied to the removed
                // component.
                for (TransferableInputNode data : pnlSetup.getInputData()) {
                    getWizard().removeComponentWithID(data.getLayoutComponent().getLayoutModel().getComponentID());
                }
            }
        }
        lstPane = null;
    }

    /**
     * Lazily created; every change pushes the selected model's layout component, or null when
     * cleared, into the detail pane.
     */
    public ObjectProperty<ILayoutComponentModel> currentSelectionProperty() {
        if (mpropCurrentSelection == null) {
            mpropCurrentSelection = new SimpleObjectProperty<>(this, "current selection");
            mpropCurrentSelection.addListener((observable, oldValue, newValue) -> {
                getPaneDetailInformation().setLayoutComponent((newValue == null) ? null : newValue.getLayoutComponent());
            });
        }
        return mpropCurrentSelection;
    }

    /**
     * Cached so the same instance is used each time it is attached to a layout root's selection
     * property.
     */
    private ChangeListener<? super ILayoutComponentModel> getListenerCurrentSelection() {
        if (mlistenerSelection == null) {
            mlistenerSelection = new ChangeListener<ILayoutComponentModel>() {

                @Override
                public void changed(ObservableValue<? extends ILayoutComponentModel> observable, ILayoutComponentModel oldValue, ILayoutComponentModel newValue) {
                    currentSelectionProperty().set(newValue);
                }
            };
        }
        return mlistenerSelection;
    }

    /**
     * Seeds the accordion with the general and workflow toolboxes at indices 0 and 1;
     * componentsAdded counts these as preceding all sources.
     */
    private Accordion getPaneComponentList() {
        if (maccComponent == null) {
            maccComponent = new Accordion();
            maccComponent.getStyleClass().add("component-list");

            maccComponent.getPanes().add(new WorkflowGeneralToolbox());
            maccComponent.getPanes().add(getWorkflowToolbar());
        }
        return maccComponent;
    }

    private PelberaBorderPane getPaneContent() {
        if (mpnlContent == null) {
            mpnlContent = new PelberaBorderPane();
            mpnlContent.getStyleClass().add("content");
            mpnlContent.setCenter(getTabPage());
            mpnlContent.setRight(getTabComponent());
            mpnlContent.setBottom(getPaneDetailInformation());
        }
        return mpnlContent;
    }

    private WorkfflowExportWizardDetailPane getPaneDetailInformation() {
        if (mpnlDetail == null) {
            mpnlDetail = new WorkfflowExportWizardDetailPane();
        }
        return mpnlDetail;
    }

    private TabPane getTabComponent() {
        if (mtabComponent == null) {

            mtabComponent = new TabPane();
            Tab tabToolbox = new Tab(TextUtil.get("layoutBuildingComponents"), getPaneComponentList());
            tabToolbox.setClosable(false);
            mtabComponent.getTabs().add(tabToolbox);

            Tab tabTree = new Tab(TextUtil.get("layoutComponentTree"), getTreeComponent());
            tabTree.setClosable(false);
            mtabComponent.getTabs().add(tabTree);
        }
        return mtabComponent;
    }

    private WorkflowExportLayoutTabPane getTabPage() {
        if (mtabPage == null) {
            mtabPage = new WorkflowExportLayoutTabPane();
            // Bound rather than set, so the layout tab pane follows any later change of this
            // pane's wizard.
            mtabPage.wizardProperty().bind(wizardProperty());
            mtabPage.getStyleClass().add("layout-page");
        }
        return mtabPage;
    }

    private WorkflowExportWizardComponentTree getTreeComponent() {
        if (mtreeComponent == null) {
            mtreeComponent = new WorkflowExportWizardComponentTree();
        }
        return mtreeComponent;
    }

    public WorkflowTransferWizard getWizard() {
        return wizardProperty().get();
    }

    private WorkflowToolbox getWorkflowToolbar() {
        if (mtoolbarWorkflow == null) {
            mtoolbarWorkflow = new WorkflowToolbox();
        }
        return mtoolbarWorkflow;
    }

    /**
     * Lazily created; on each change the tree root is unbound first so it stops following the old
     * wizard even when the new value is null, and the workflow toolbox gets the new workflow or
     * null.
     */
    public ObjectProperty<WorkflowTransferWizard> wizardProperty() {
        if (mpropWizard == null) {
            mpropWizard = new SimpleObjectProperty<>(this, "wizard");
            mpropWizard.addListener((observable, oldValue, newValue) -> {
                getTreeComponent().getTreeRoot().valueProperty().unbind();
                getWorkflowToolbar().setWorkflow((newValue == null) ? null : newValue.getWorkflow());

                if (newValue != null) {
                    getTreeComponent().getTreeRoot().valueProperty().bind(newValue.layoutRootProperty());
                    // Requires a non-null layout root at this moment; the listener is attached to
                    // the root present now, so its selections drive currentSelectionProperty.
                    newValue.layoutRootProperty().get().currentSelectionProperty().addListener(getListenerCurrentSelection());
                }
            });
        }
        return mpropWizard;
    }

}
