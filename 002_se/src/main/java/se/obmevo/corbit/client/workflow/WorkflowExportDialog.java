/*
 * A window that lists workflows for export and writes each one to an XML file. The constructor
 * adds one WorkflowExportPane per workflow to a VBox, striped with even/odd pseudo-classes. It
 * also registers one WorkflowSetupPane per workflow in a static list, which the static lookup and
 * help methods search by pane UID. Export asks for a folder, then asks each listed pane's wizard
 * to write a file named after its workflow, adding a numeric suffix while the name is already
 * taken. The help popover is a single static instance shared by all dialogs.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.DialogButtonBox;
import com.pelbera.fx.StageUtil;
import com.pelbera.fx.util.AlertUtil;
import com.pelbera.util.FXFileUtil;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.xml.transform.TransformerException;

import org.controlsfx.control.PopOver;

import se.obmevo.corbit.client.ACorbitTransferableSetupPane;
import se.obmevo.corbit.client.AppMenuRoot;
import se.obmevo.corbit.client.AppScene;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.InputNode;
import se.obmevo.corbit.common.TransferContainer;

public class WorkflowExportDialog extends Stage
{
    /**
     * Main content pane
     */
    private PelberaBorderPane mpnlContent;

    /**
     * The workflow listing area
     */
    private VBox mpnlWorkflow;

    /**
     * The button pane with generic buttons for the dialog
     */
    private DialogButtonBox mpnlButton;

    /**
     * Button to cancel doing anything
     */
    private Button mbtnCancel;

    /**
     * Button to export the workflows
     */
    private Button mbtnExport;

    /**
     * All workflow
     */
    private List<AWorkflowModel> mlstWorkflow;
    
    /**
     * Help pane
     */
    private static PopOver mpopHelp;
    
    /**
     * All setup panel
     */
    private static List<ACorbitTransferableSetupPane<? extends TransferContainer>> mlstSetupPane;

    /**
     * Class constructor
     * 
     * @param lstWorkflow all workflows
     */
    public WorkflowExportDialog(ObservableList<AWorkflowModel> lstWorkflow)
    {
        super();
        // The setup pane list is static and shared, so it is cleared first; otherwise UID lookups
        // could still find panes from an earlier dialog.
        setupPanes().clear();
        // addAll copies the elements present now, so later changes to the observable list are not
        // reflected here.
        getWorkflows().addAll(lstWorkflow);
        // getContent lazily builds the workflow list pane and the button bar, so the list pane
        // exists before the loop below fills it.
        StageUtil.initStage(this, new AppScene(new AppMenuRoot(CorbitClientUtil.createMenuBarExportWorkflow(), getContent(), false, false)));
        initOwner(StageUtil.getPrimaryStage());
        setTitle(TextUtil.get("exportWorkflow"));
        PseudoClass PSEUDO_CLASS_EVEN = PseudoClass.getPseudoClass("even");
        PseudoClass PSEUDO_CLASS_ODD = PseudoClass.getPseudoClass("odd");
        // Starting at 1 makes the first pane odd, the second even, the third odd, and so on.
        int iIndex = 1;
        WorkflowExportPane pnlT = null;
        WorkflowSetupPane pnlWorkflowSetup = null;
        for (AWorkflowModel workflow : lstWorkflow)
        {
           // Each workflow gets its own setup pane bound to its model and registered so
           // getInputNode and highlightAndShowHelpPane can find it by pane UID.
           pnlWorkflowSetup = new WorkflowSetupPane();
           pnlWorkflowSetup.setDataModel(workflow);
           setupPanes().add(pnlWorkflowSetup);
           
            pnlT = new WorkflowExportPane(workflow);
            // With iIndex 1, 1 % 2 is 1, so the state is odd; the post-increment then makes the
            // next pane's check 2 % 2 == 0, which is even.
            pnlT.pseudoClassStateChanged(iIndex++ % 2 == 0 ? PSEUDO_CLASS_EVEN : PSEUDO_CLASS_ODD, true);
            getPaneWorkflowList().getChildren().add(pnlT);
        }
    }
    
    /**
     * Do export to XML
     */
    private void doExport()
    {
       // A null result means the folder choice was cancelled; nothing is written, yet the export
       // button still hides the dialog after this returns.
       File file = FXFileUtil.browseForFolder(getScene().getWindow(), TextUtil.get("exportFolder"), null);
       File fileExport = null;
       WorkflowTransferWizard wiz = null;
       int iIndex = 1;
       if (file != null)
       {
          for (Node pnl : getPaneWorkflowList().getChildren())
          {
             // The cast holds because the constructor adds only WorkflowExportPane children to
             // this list.
             wiz = ((WorkflowExportPane)pnl).getWizard();
             // The suffix counter restarts for each workflow, so every name first tries its plain
             // form.
             iIndex = 1;
             do
             {
                // For an escaped name "Daily", the first try is Daily.xml; if it exists,
                // Daily_2.xml, then Daily_3.xml, until a free name is found. There is no "_1"
                // form.
                fileExport = new File(file, StringUtil.fileNameEscape(wiz.getWorkflow().getName()) + (iIndex == 1 ? "" : "_" + iIndex) + ".xml");
                iIndex++;
             }
             while (fileExport.exists());
             try
             {
                wiz.export(fileExport);
             }
             catch (IOException | TransformerException e)
             {
                // Each failing workflow shows its own error alert, naming the workflow, the file
                // and the exception message, and the loop moves on to the next pane.
                AlertUtil.alert(Alert.AlertType.ERROR,  TextUtil.get("exportError"),
                      TextUtil.get("exportErrorMessage", new String[] {wiz.getWorkflow().getName(), fileExport.getName(), e.getMessage()}));
             }
          }
       }
       file = null;
       fileExport = null;
       wiz = null;
    }

    /**
     * Get the button to cancel doing anything
     * 
     * @return node
     */
    protected Button getButtonCancel()
    {
        if (mbtnCancel == null)
        {
            mbtnCancel = new Button();
            mbtnCancel.setText(TextUtil.get("cancel"));
            // Cancel only hides the stage; no file is written.
            mbtnCancel.setOnAction(event -> hide());
        }
        return mbtnCancel;
    }

    /**
     * Get the button to export workflow
     * 
     * @return node
     */
    protected Button getButtonExport()
    {
        if (mbtnExport == null)
        {
            mbtnExport = new Button();
            mbtnExport.setText(TextUtil.get("export"));
            mbtnExport.setOnAction(event ->
            {
                // Export runs to completion before hide(), so the dialog closes afterwards whether
                // files were written, failed or the folder choice was cancelled.
                doExport();
                hide();
            });
        }
        return mbtnExport;
    }

    /**
     * Get the main content node showing all workflows
     * 
     * @return node
     */
    protected Region getContent()
    {
        if (mpnlContent == null)
        {
            mpnlContent = new PelberaBorderPane();
            mpnlContent.setCenter(getPaneWorkflowList());
            mpnlContent.setBottom(getPaneBottomButton());
        }
        return mpnlContent;
    }
    
    /**
     * Locate the input text region 
     * 
     * @param strSetupPaneUID setup pane UID
     * @param strInputReferenceUID input reference UID
     * 
     * @return node reference or null if not found
     */
    public static InputNode getInputNode(String strSetupPaneUID, String strInputReferenceUID)
    {
       ACorbitTransferableSetupPane<? extends TransferContainer> pnlSetup = null;
       for (ACorbitTransferableSetupPane<? extends TransferContainer> pnlT : setupPanes())
       {
          // The first pane with a matching UID wins; any later pane with the same UID is never
          // reached.
          if (pnlT.getPaneUID().equals(strSetupPaneUID))
          {
             pnlSetup = pnlT;
             break;
          }
       }
       // Returns null when no registered pane has the UID; otherwise it returns whatever the
       // pane's own reference lookup gives.
       return pnlSetup == null ? null : pnlSetup.locateInputReferenceUID(strInputReferenceUID);
    }

    /**
     * Get the button pane at the bottom
     * 
     * @return pane
     */
    protected DialogButtonBox getPaneBottomButton()
    {
        if (mpnlButton == null)
        {
            mpnlButton = new DialogButtonBox();
            mpnlButton.getChildren().addAll(getButtonCancel());
            mpnlButton.getChildren().addAll(getButtonExport());
        }
        return mpnlButton;
    }

    /**
     * Get the workflow listing panel
     * 
     * @return pane
     */
    private VBox getPaneWorkflowList()
    {
        if (mpnlWorkflow == null)
        {
            mpnlWorkflow = new VBox();
            mpnlWorkflow.getStyleClass().add("workflow-export-list");
        }
        return mpnlWorkflow;
    }
    
    /**
     * Get/create the help pop over component
     * 
     * @return pop over
     */
    public static PopOver getPopOverHelp()
    {
       if (mpopHelp == null)
       {
          // Built once and reused by every dialog. Scaling the root by POP_HELP_SCALE shrinks the
          // shown setup pane, which the positioning in highlightAndShowHelpPane corrects for.
          mpopHelp = PelberaFXUtil.createPopOver(false);
          mpopHelp.getRoot().setScaleX(CorbitClientUtil.POP_HELP_SCALE);
          mpopHelp.getRoot().setScaleY(CorbitClientUtil.POP_HELP_SCALE);
       }
       return mpopHelp;
    }

    /**
     * Get all workflows
     * @return workflows
     */
    private List<AWorkflowModel> getWorkflows()
    {
        if (mlstWorkflow == null)
        {
            mlstWorkflow = new ArrayList<>();
        }
        return mlstWorkflow;
    }
    
    /**
     * Hide the help pane
     */
    public static void hideHelpPane()
    {
       getPopOverHelp().hide();
    }
    
    /**
     * Highlight and show the help pane for a special input field
     * 
     * @param strSetupPaneUID           setup pane UID
     * @param strInputReferenceUID      input UID
     * @param nodeOwner                 owner of the pane
     */
    public static void highlightAndShowHelpPane(String strSetupPaneUID, String strInputReferenceUID, Node nodeOwner)
    {
       ACorbitTransferableSetupPane<? extends TransferContainer> pnlSetup = null;
       for (ACorbitTransferableSetupPane<? extends TransferContainer> pnlT : setupPanes())
       {
          if (pnlT.getPaneUID().equals(strSetupPaneUID))
          {
             pnlSetup = pnlT;
             break;
          }
       }
       
       // Both UIDs must match a registered pane and one of its inputs, because pnlSetup and input
       // are dereferenced here without a null check.
       InputNode input = pnlSetup.locateInputReferenceUID(strInputReferenceUID);
       pnlSetup.highlight(input.getNode());
       Label lblTitle = new Label();
       lblTitle.getStyleClass().add("header");
       lblTitle.setText(input.getText());
       lblTitle.setMaxWidth(Double.MAX_VALUE);
       lblTitle.setAlignment(Pos.CENTER);
       VBox pnlC = new VBox();
       pnlC.setSpacing(8);
       pnlC.getChildren().add(lblTitle);
       // The registered setup pane itself becomes the popover content, so JavaFX removes it from
       // any parent it had before.
       pnlC.getChildren().add(pnlSetup);
       getPopOverHelp().setContentNode(pnlC);
       getPopOverHelp().sizeToScene();
       // The first show places the popover far off screen with no fade, so its content gets laid
       // out before the real position is computed.
       getPopOverHelp().show(nodeOwner ,-100000, -10000, Duration.ZERO);
       
       Bounds boundsButton = nodeOwner.localToScreen(nodeOwner.getBoundsInLocal()); 
       Bounds boundsSetupPane = pnlSetup.getLayoutBounds();
       Platform.runLater(() ->
       {
          // x = button maxX + button width − pane width × (1 − scale). For example, with maxX 500,
          // width 40, pane width 400 and a scale of 0.75, x is 540 − 100 = 440. y is computed the
          // same way from minY, height and pane height. The popover is shown again later on the FX
          // thread with a 100 ms fade.
          getPopOverHelp().show(nodeOwner, 
            (boundsButton.getMaxX() + boundsButton.getWidth()) - (boundsSetupPane.getWidth() * (1 - CorbitClientUtil.POP_HELP_SCALE)), 
            (boundsButton.getMinY() + boundsButton.getHeight()) - (boundsSetupPane.getHeight() * (1 - CorbitClientUtil.POP_HELP_SCALE)), 
            Duration.millis(100));
        });
    }
    
    /**
     * Get all setup panes
     * 
     * @return panes
     */
    public static List<ACorbitTransferableSetupPane<? extends TransferContainer>> setupPanes()
    {
       // This is a lazily created list shared by every dialog instance and every static helper.
       // The constructor clears it and then refills it.
       if (mlstSetupPane == null)
       {
          mlstSetupPane = new ArrayList<>();
       }
       return mlstSetupPane;
    }
}
