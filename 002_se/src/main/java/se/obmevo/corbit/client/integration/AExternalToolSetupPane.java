package se.obmevo.corbit.client.integration;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.BrowseTextField;
import com.pelbera.fx.RoundButton;
import com.pelbera.util.FXIconUtil;
import com.pelbera.util.TextUtil;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.external.IExternalTool;

/**
 * Base pane for one external tool: logo, name, version, status and an edit button that opens a
 * setup popover. All child nodes are built lazily by their getters and then reused.
 */
public abstract class AExternalToolSetupPane<T extends IExternalTool> extends AChangePane
{
  /**
   * Set on the whole pane while the tool reports its version as "[]", so styles can mark the tool
   * as unavailable.
   */
  private static final PseudoClass PSEUDO_CLASS_UNAVAILABLE = PseudoClass.getPseudoClass("unavailable");
  private ChangeListener<String> mlistenerVersion;
  private ChangeListener<String> mlistenerExePath;
  private ObjectProperty<T> mpropTool;
  private HBox mpnlMainContent;
  private StackPane mpnlLogo;
  private ImageView mimgLogo;
  private VBox mpnlSubContent;
  private Label mlblName;
  private Label mlblVersion;
  private StackPane mpnlVersionGraphic;
  private Label mlblStatus;
  private RoundButton mbtnSetup;
  private PopOver mpopSetup;
  private Pane mpnlSetup;
  private BrowseTextField mtfSetupExecutable;

  /**************************************************************************************************
   * Create a AExternalToolSetupPane
   */
  public AExternalToolSetupPane()
  {
    super();
    getStyleClass().add("integration-item-container");
    // Building the main pane here also builds the logo, sub pane and edit button through their
    // lazy getters.
    getChildren().add(getPaneMain());
  }

  /**************************************************************************************************
   * @see com.pelbera.fx.AChangePane#clearImpl()
   */
  @Override
  protected void clearImpl()
  {
    getImageLogo().setImage(null);
    getLabelName().setText("");
    getLabelStatus().setText("");
    getLabelVersion().setText("");
    // Clearing the text field fires its text listener; saving depends on the invalidation listener
    // being disabled during clear.
    getTextFieldSetupExecutable().clear();
  }

  /**************************************************************************************************
   * Create a pane containing possible setup info for the external tool.
   * @return a pane
   */
  protected Pane createPaneSetup()
  {
    HBox pnl = new HBox();
    Label lblSetupExecutable = new Label(TextUtil.get("integrationSetupExecutable"));
    pnl.getChildren().add(lblSetupExecutable);
    pnl.getChildren().add(getTextFieldSetupExecutable());
    return pnl;
  }

  /**************************************************************************************************
   * Show the popover.
   */
  protected void editSetup()
  {
    // The popover is detached right after showing so it stays as a free window instead of pointing
    // at the button.
    getPopOverSetup().show(getButtonEdit());
    getPopOverSetup().detach();
  }

  /**************************************************************************************************
   * Get the edit button.
   * @return edit button
   */
  protected RoundButton getButtonEdit()
  {
    if (mbtnSetup == null)
    {
      mbtnSetup = new RoundButton(22);
      mbtnSetup.setGraphic(PelberaFXUtil.createCircleIconPane(16, "edit"));
      // Only a mouse click opens the setup; keyboard activation of the button does not.
      mbtnSetup.setOnMouseClicked(e -> editSetup());
    }
    return mbtnSetup;
  }

  /**************************************************************************************************
   * Get the logo image.
   * @return image view
   */
  protected ImageView getImageLogo()
  {
    if (mimgLogo == null)
    {
      mimgLogo = new ImageView();
      mimgLogo.setPreserveRatio(true);
      // With the preserved ratio the logo fits inside a 64 by 64 box, so a 128 by 64 image is
      // shown at 64 by 32.
      mimgLogo.setFitWidth(64);
      mimgLogo.setFitHeight(64);
      mimgLogo.getStyleClass().add("integration-logo");
    }
    return mimgLogo;
  }

  /**************************************************************************************************
   * Get the name label.
   * @return label
   */
  protected Label getLabelName()
  {
    if (mlblName == null)
    {
      mlblName = new Label();
      mlblName.getStyleClass().add("integration-name");
    }
    return mlblName;
  }

  /**************************************************************************************************
   * Get the status label.
   * @return label
   */
  protected Label getLabelStatus()
  {
    if (mlblStatus == null)
    {
      mlblStatus = new Label();
      mlblStatus.getStyleClass().add("integration-status");
    }
    return mlblStatus;
  }

  /**************************************************************************************************
   * Get the version label.
   * @return label
   */
  protected Label getLabelVersion()
  {
    if (mlblVersion == null)
    {
      mlblVersion = new Label();
      mlblVersion.getStyleClass().add("integration-version");
      mlblVersion.setGraphic(getPaneVersionGraphic());
    }
    return mlblVersion;
  }

  /**************************************************************************************************
   * Listener that copies executable path changes into the text field.
   * @return listener
   */
  protected ChangeListener<String> getListenerExePath()
  {
    if (mlistenerExePath == null)
    {
      mlistenerExePath = new ChangeListener<String>()
      {
        @Override
        public void changed(ObservableValue<? extends String> o , String oldV , String newV)
        {
          // Keeps the field in step with the tool's executable path; the field's own listener then
          // writes it back only if the invalidation listener is enabled.
          AExternalToolSetupPane.this.getTextFieldSetupExecutable().setText(newV);
        }
      };
    }
    return mlistenerExePath;
  }

  /**************************************************************************************************
   * Listener to version changes.
   * @return listener
   */
  protected ChangeListener<String> getListenerVersion()
  {
    if (mlistenerVersion == null)
    {
      // Created once so the same instance can later be removed from an old tool's version
      // property.
      mlistenerVersion = new ChangeListener<String>()
      {
        @Override
        public void changed(ObservableValue<? extends String> o , String oldV , String newV)
        {
          // A version of "[]" means the tool was not found; any other value is shown after the
          // localized word for version.
          AExternalToolSetupPane.this.getLabelVersion().setText("[]".equals(newV) ? TextUtil.get("integrationToolNotFound") : TextUtil.get("version") + " " + newV);
          AExternalToolSetupPane.this.pseudoClassStateChanged(PSEUDO_CLASS_UNAVAILABLE , "[]".equals(newV));
          // Icon state: empty string gives "empty", "[]" gives "error", anything else gives "ok".
          PelberaFXUtil.resetIconPane(AExternalToolSetupPane.this.getPaneVersionGraphic() ,
              ("".equals(newV) ? "empty" : ("[]".equals(newV) ? "error" : "ok")));
        }
      };
    }
    return mlistenerVersion;
  }

  /**************************************************************************************************
   * Get the logo of the tool.
   * @return pane containet
   */
  protected StackPane getPaneLogo()
  {
    if (mpnlLogo == null)
    {
      mpnlLogo = new StackPane();
      mpnlLogo.getStyleClass().add("integration-logo-container");
      mpnlLogo.getChildren().add(getImageLogo());
    }
    return mpnlLogo;
  }

  /**************************************************************************************************
   * Get the main big pannel.
   * @return pane
   */
  protected HBox getPaneMain()
  {
    if (mpnlMainContent == null)
    {
      mpnlMainContent = new HBox();
      mpnlMainContent.getStyleClass().add("integration-item-content");
      mpnlMainContent.getChildren().add(getPaneLogo());
      mpnlMainContent.getChildren().add(getPaneSub());
      mpnlMainContent.getChildren().add(getButtonEdit());
      // The sub pane takes all spare width, which pushes the edit button to the right edge.
      HBox.setHgrow(getPaneSub() , Priority.ALWAYS);
    }
    return mpnlMainContent;
  }

  /**************************************************************************************************
   * Pane with setup info.
   * @return pane
   */
  protected Pane getPaneSetup()
  {
    if (mpnlSetup == null)
    {
      // Subclasses change the setup content by overriding createPaneSetup; this getter only adds
      // the container style once.
      mpnlSetup = createPaneSetup();
      mpnlSetup.getStyleClass().add("integration-setup-container");
    }
    return mpnlSetup;
  }

  /**************************************************************************************************
   * Get sub pane. Name and info is placed in here.
   * @return pannel
   */
  protected VBox getPaneSub()
  {
    if (mpnlSubContent == null)
    {
      mpnlSubContent = new VBox();
      mpnlSubContent.getStyleClass().add("integration-item-sub-content");
      mpnlSubContent.getChildren().add(getLabelName());
      mpnlSubContent.getChildren().add(getLabelVersion());
      mpnlSubContent.getChildren().add(getLabelStatus());
    }
    return mpnlSubContent;
  }

  /**************************************************************************************************
   * Get the version icon pane.
   * @return container
   */
  protected StackPane getPaneVersionGraphic()
  {
    if (mpnlVersionGraphic == null)
    {
      mpnlVersionGraphic = PelberaFXUtil.createCircleIconPane(16, "icon-bordered");
    }
    return mpnlVersionGraphic;
  }

  /**************************************************************************************************
   * Get the pop over popup.
   * @return The pop over
   */
  private PopOver getPopOverSetup()
  {
    if (mpopSetup == null)
    {
      mpopSetup = PelberaFXUtil.createPopOver(true);
      mpopSetup.setAutoHide(true);
      // The title follows the tool property; getTool() is read inside the binding, so a null tool
      // makes the title computation fail.
      mpopSetup.titleProperty().bind(Bindings.createStringBinding(() -> getTool().getExternalToolName() , toolProperty()));
      mpopSetup.setContentNode(getPaneSetup());
    }
    return mpopSetup;
  }

  /**************************************************************************************************
   * Get the text field holding the executable path.
   * @return text field
   */
  protected BrowseTextField getTextFieldSetupExecutable()
  {
    if (mtfSetupExecutable == null)
    {
      mtfSetupExecutable = new BrowseTextField(TextUtil.get("browseIntegrationExecutable"));
      mtfSetupExecutable.setFileSelector(true);
      mtfSetupExecutable.setPrefColumnCount(45);
      mtfSetupExecutable.setPromptText(TextUtil.get("prompt-integrationSetupExecutable"));
      mtfSetupExecutable.setTooltip(new Tooltip(mtfSetupExecutable.getPromptText()));
      mtfSetupExecutable.textProperty().addListener((ChangeListener<String>) (o, oldV, newV) -> {
        // User edits are written to the tool and queued for saving only while the invalidation
        // listener is enabled, so programmatic fills do not count as changes.
        if (getInvalidationListener().isEnabled())
        {
          getTool().setUserExecutablePath(newV);
          CorbitClientUtil.addForSave(getTool());
        }
      });
    }
    return mtfSetupExecutable;
  }

  /**************************************************************************************************
   * Get the tool object holding info about this tool.
   * @return tool
   */
  public T getTool()
  {
    return toolProperty().get();
  }

  /**************************************************************************************************
   * Set the tool object holding info about this tool.
   * @param pTool the tool
   */
  @SuppressWarnings("unchecked")
  public void setTool(IExternalTool pTool)
  {
    // Unchecked cast: passing a tool of another type than T is not caught here.
    toolProperty().set((T) pTool);
  }

  /**************************************************************************************************
   * Property holding the tool.
   * @return property
   */
  public ObjectProperty<T> toolProperty()
  {
    if (mpropTool == null)
    {
      mpropTool = new SimpleObjectProperty<>(this , "tool");
      // Every change of the tool, including to or from null, goes through toolSet.
      mpropTool.addListener((ChangeListener<T>) (o, oldV, newV) -> toolSet(oldV, newV));
    }
    return mpropTool;
  }

  /**************************************************************************************************
   * Take actions when the tool property changes.
   * @param oldTool Old tool object
   * @param tool New tool object
   */
  protected void toolSet(T oldTool, T tool)
  {
    if (oldTool != null)
    {
      // The shared version listener must be removed from the old tool, otherwise that tool would
      // keep updating this pane.
      oldTool.versionProperty().removeListener(getListenerVersion());
    }

    // Clear comes before filling so nothing from the previous tool remains when the new tool is
    // null.
    // The status label is unbound before clear-and-rebind so it can follow the new tool's status.
    getLabelStatus().textProperty().unbind();
    getTextFieldSetupExecutable().textProperty().unbind();

    clear();

    if (tool != null)
    {
      getTextFieldSetupExecutable().setText(tool.getExecutablePath());
      getImageLogo().setImage(FXIconUtil.getImage("integration-logo-" + tool.getExternalToolID()));
      getLabelName().setText(tool.getExternalToolName());
      getLabelStatus().textProperty().bind(tool.statusProperty());
    }

    if (tool != null)
    {
      // Added after the fields are filled; the current value is applied once, then later version
      // changes update the label.
      tool.versionProperty().addListener(getListenerVersion());
      getListenerVersion().changed(tool.versionProperty(), null, tool.versionProperty().getValue());
    }
  }
}
