/*
 * Displays one workflow station as a row with three parts: a title label that follows the
 * station's "name" property, a button that opens the import wizard editor in its own window, and a
 * button that previews an import from the wizard's XML document. The row owns one
 * WorkflowTransferWizard, created on first use with an empty CorbitLayoutGridModel and given the
 * station in the constructor. The editor pane and its window are built lazily around that same
 * wizard the first time they are needed.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.StageUtil;
import com.pelbera.fx.util.AlertUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.UUID;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.client.AppMenuRoot;
import se.obmevo.corbit.client.AppScene;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.layout.model.CorbitLayoutGridModel;
import se.obmevo.corbit.common.AWorkflowModel;

public class WorkflowExportPane extends HBox
{
    private String                        mstrUID                           = null;
    private Label                         mlblTitle                         = null;
    private Button			              mbtnEditWizard                    = null;
    private Button			              mbtnPreviewWizard                 = null;
    private Stage                         mpopWizardSetup                   = null;
    private WorkflowTransferWizard        mwiz                              = null;
    private WorkflowExportWizardPane      mpnlWizard                        = null;

    public WorkflowExportPane(AWorkflowModel station)
    {
        getStyleClass().add("workflow-export-item");
        
        getWizard().setStation(station);

        // Bound one way, so the title follows renames of the station.
        getLabelTitle().textProperty().bind(station.getModelRealProperty("name"));

        getChildren().add(getLabelTitle());

        getChildren().add(getButtonEditWizard());
        getChildren().add(getButtonPreviewWizard());
        
        // Insets run top, right, bottom, left, so this adds a 34-pixel gap only to the left of the
        // edit button; the label grows to take all free width, which pushes both buttons to the
        // right.
        HBox.setMargin(getButtonEditWizard(), new Insets(0, 0, 0, 34));
        HBox.setHgrow(getLabelTitle(), Priority.ALWAYS);

        getWizard().addListener(observable -> updateInformation());
        
        updateInformation();
    }
    
    private Button getButtonEditWizard()
    {
        if(mbtnEditWizard == null)
        {
            mbtnEditWizard = new Button();
            mbtnEditWizard.setText(TextUtil.get("editImportWizard") + "\u2026");
            
            // The window is created on the first click and then reused, so it is refitted to its
            // scene before each showing.
            mbtnEditWizard.setOnAction(evt ->
            {
                getPopOverWizardSetup().sizeToScene();
                getPopOverWizardSetup().show();
            });
        }
        return mbtnEditWizard;
    }
    
    private Button getButtonPreviewWizard()
    {
        if(mbtnPreviewWizard == null)
        {
            mbtnPreviewWizard = new Button();
            mbtnPreviewWizard.setText(TextUtil.get("previewImportWizard"));
            
            mbtnPreviewWizard.setOnAction(evt ->
            {
                // Fetches the wizard's XML on each click; XPath, argument and I/O errors are shown
                // in an error notification with the exception's localized message instead of
                // propagating.
                try
                {
                    CorbitClientUtil.doImport(TextUtil.get("previewImportWizard"), getWizard().getXMLDoc(), true);
                }
                catch (XPathExpressionException | IllegalArgumentException | IOException e)
                {
                    AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextPreviewImportError", e.getLocalizedMessage())).showError();
                }
            });
        }
        return mbtnPreviewWizard;
    }

    private Label getLabelTitle()
    {
        if (mlblTitle == null)
        {
            mlblTitle = new Label();
            // An unbounded max width lets the ALWAYS horizontal grow set in the constructor
            // actually stretch the label.
            mlblTitle.setMaxWidth(Double.MAX_VALUE);
            mlblTitle.getStyleClass().add("header");
        }
        return mlblTitle;
    }
    
    private WorkflowExportWizardPane getPaneWizardSetup()
    {
        if(mpnlWizard == null)
        {
            mpnlWizard = new WorkflowExportWizardPane(getWizard());
        }
        return mpnlWizard;
    }
    
    private Stage getPopOverWizardSetup()
    {
        if(mpopWizardSetup == null)
        {
            // initOwner needs this pane to be in a scene with a window, which holds because this
            // is only reached from the edit button's action; the title takes the workflow name
            // once, at creation.
            mpopWizardSetup = StageUtil.getStage(getUID(), true, new AppScene(new AppMenuRoot(CorbitClientUtil.createMenuBarExportWorkflowWizard(), getPaneWizardSetup(), false, false) ));
            mpopWizardSetup.initOwner(getScene().getWindow());
            mpopWizardSetup.setTitle(TextUtil.get("importWizard") + " - " + getWizard().getWorkflow().getName());
        }
        return mpopWizardSetup;
    }
    
    private String getUID()
    {
        // A random identifier made once per pane, so every window request from this pane passes
        // the same value to StageUtil.getStage.
        if(mstrUID == null)
        {
            mstrUID = UUID.randomUUID().toString();
        }
        return mstrUID;
    }
    
    public WorkflowTransferWizard getWizard()
    {
        if(mwiz == null)
        {
            // Created once; the same instance serves the station set in the constructor, the
            // editor pane and the preview.
            mwiz = new WorkflowTransferWizard(new CorbitLayoutGridModel());
        }
        return mwiz;
    }
        
    private void updateInformation()
    {
    }
}
