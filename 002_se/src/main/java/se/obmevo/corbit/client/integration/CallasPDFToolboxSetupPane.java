/*
 * Setup pane for the Callas PDF Toolbox. It adds profile-folder and temp-folder fields beside the
 * base executable field, laid out as a three-row label and field grid inside the setup pop-over.
 * Syncing runs both ways: the tool's path properties push into the fields through lazily built
 * listeners, and edits in the fields write back to the tool and queue it for saving, but only
 * while the invalidation listener is enabled. toolSet moves the path listeners from the old tool
 * to the new one around the base class's own switch, and clearImpl also empties both extra fields.
 */
package se.obmevo.corbit.client.integration;

import com.pelbera.fx.BrowseTextField;
import com.pelbera.util.TextUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.external.pdftoolbox.CallasPDFToolbox;

public class CallasPDFToolboxSetupPane extends AExternalToolSetupPane<CallasPDFToolbox>
{
  /**
   * Each listener is kept as a single instance so the exact listener added to a tool's property
   * can later be removed from it in toolSet.
   */
  private ChangeListener<String> mlistenerProfilePath;
  private ChangeListener<String> mlistenerTempPath;
  private BrowseTextField mtfSetupProfileFolder;
  private BrowseTextField mtfSetupTempFolder;

  /**************************************************************************************************
   * @see se.obmevo.corbit.client.integration.AExternalToolSetupPane#clearImpl()
   */
  @Override
  protected void clearImpl()
  {
    // The base fields are cleared first, then the two folder fields, which the base class does not
    // know about.
    super.clearImpl();

    getTextFieldSetupProfileFolder().clear();
    getTextFieldSetupTempFolder().clear();
  }

  /**************************************************************************************************
   * @see se.obmevo.corbit.client.integration.AExternalToolSetupPane#createPaneSetup()
   */
  @Override
  protected Pane createPaneSetup()
  {
    // Column 0 holds the labels and column 1 the fields: row 0 is the executable, row 1 the
    // profile folder, row 2 the temp folder. The executable field is the same instance the base
    // class builds.
    GridPane pnl = new GridPane();
    pnl.setVgap(8);
    pnl.setHgap(8);
    Label lblSetupExecutable = new Label(TextUtil.get("integrationSetupExecutable"));
    Label lblSetupProfile = new Label(TextUtil.get("integrationSetupPDFToolboxProfileFolder"));
    Label lblSetupTemp = new Label(TextUtil.get("integrationSetupTempFolder"));
    pnl.add(lblSetupExecutable, 0, 0);
    pnl.add(getTextFieldSetupExecutable(), 1, 0);
    pnl.add(lblSetupProfile, 0, 1);
    pnl.add(getTextFieldSetupProfileFolder(), 1, 1);
    pnl.add(lblSetupTemp, 0, 2);
    pnl.add(getTextFieldSetupTempFolder(), 1, 2);
    return pnl;
  }

  /**************************************************************************************************
   * Listener that copies profile path changes into the text field.
   * @return listener
   */
  protected ChangeListener<String> getListenerProfilePath()
  {
    if (mlistenerProfilePath == null)
    {
      mlistenerProfilePath = new ChangeListener<String>()
      {
        @Override
        public void changed(ObservableValue<? extends String> o , String oldV , String newV)
        {
          // Setting the text fires the field's own text listener, which writes back to the tool
          // only while the invalidation listener is enabled.
          CallasPDFToolboxSetupPane.this.getTextFieldSetupProfileFolder().setText(newV);
        }
      };
    }
    return mlistenerProfilePath;
  }

  /**************************************************************************************************
   * Listener that copies temp path changes into the text field.
   * @return listener
   */
  protected ChangeListener<String> getListenerTempPath()
  {
    if (mlistenerTempPath == null)
    {
      mlistenerTempPath = new ChangeListener<String>()
      {
        @Override
        public void changed(ObservableValue<? extends String> o , String oldV , String newV)
        {
          CallasPDFToolboxSetupPane.this.getTextFieldSetupTempFolder().setText(newV);
        }
      };
    }
    return mlistenerTempPath;
  }

  /**************************************************************************************************
   * Get the text field holding the profile folder.
   * @return text field
   */
  protected BrowseTextField getTextFieldSetupProfileFolder()
  {
    if (mtfSetupProfileFolder == null)
    {
      mtfSetupProfileFolder = new BrowseTextField(TextUtil.get("browseIntegrationPDFToolboxProfileFolder"));
      mtfSetupProfileFolder.setFileSelector(false);
      mtfSetupProfileFolder.setPrefColumnCount(45);
      mtfSetupProfileFolder.setPromptText(TextUtil.get("prompt-integrationSetupPDFToolboxProfileFolder"));
      mtfSetupProfileFolder.setTooltip(new Tooltip(mtfSetupProfileFolder.getPromptText()));
      // Every text change, whether typed or set by code, writes the path to the tool and queues
      // the tool for saving while the invalidation listener is enabled. When it is disabled, the
      // change stays in the field only.
      mtfSetupProfileFolder.textProperty().addListener((ChangeListener<String>) (o, oldV, newV) -> {
        if (getInvalidationListener().isEnabled())
        {
          getTool().setUserProfilePath(newV);
          CorbitClientUtil.addForSave(getTool());
        }
      });
    }
    return mtfSetupProfileFolder;
  }

  /**************************************************************************************************
   * Get the text field holding the temp folder.
   * @return text field
   */
  protected BrowseTextField getTextFieldSetupTempFolder()
  {
    if (mtfSetupTempFolder == null)
    {
      mtfSetupTempFolder = new BrowseTextField(TextUtil.get("browseIntegrationTempFolder"));
      mtfSetupTempFolder.setFileSelector(false);
      mtfSetupTempFolder.setPrefColumnCount(45);
      mtfSetupTempFolder.setPromptText(TextUtil.get("prompt-integrationSetupTempFolder"));
      mtfSetupTempFolder.setTooltip(new Tooltip(mtfSetupTempFolder.getPromptText()));
      // This is the same write-back as the profile field, but into the tool's temp folder.
      mtfSetupTempFolder.textProperty().addListener((ChangeListener<String>) (o, oldV, newV) -> {
        if (getInvalidationListener().isEnabled())
        {
          getTool().setTempFolder(newV);
          CorbitClientUtil.addForSave(getTool());
        }
      });
    }
    return mtfSetupTempFolder;
  }

  /**************************************************************************************************
   * @see se.obmevo.corbit.client.integration.AExternalToolSetupPane#toolSet(se.obmevo.external.IExternalTool, se.obmevo.external.IExternalTool)
   */
  @Override
  protected void toolSet(CallasPDFToolbox oldTool, CallasPDFToolbox tool)
  {
    if (oldTool != null)
    {
      // The listeners are detached before the base switch so the previous tool's path changes no
      // longer reach these fields.
      oldTool.userProfilePathProperty().removeListener(getListenerProfilePath());
      oldTool.tempPathProperty().removeListener(getListenerTempPath());
    }
    // The base call handles the version listener, the status binding and the shared fields before
    // the folder fields are filled here.
    super.toolSet(oldTool, tool);
    if (tool != null)
    {
      // The path listeners only react to later changes, so the current folder values are copied
      // into the fields here.
      getTextFieldSetupProfileFolder().setText(tool.userProfilePathProperty().getValue());
      getTextFieldSetupTempFolder().setText(tool.tempPathProperty().getValue());
      // Each tool gets the same listener instances that the next toolSet call removes from it.
      tool.userProfilePathProperty().addListener(getListenerProfilePath());
      tool.tempPathProperty().addListener(getListenerTempPath());
    }
  }
}
