/*
 * Edits the advanced settings of an email source: a TLS switch, a reset-read-flag switch, a port
 * field and a mail folder field. Callers read and write each value through its getter and setter.
 * Each control is created on first use and reports its changes to the pane's invalidation
 * listener. The port falls back to the default port of the protocol chosen in the parent email
 * pane. That happens when the port field is emptied, when its text is not a number, and when the
 * default-port button is pressed.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class SourceEmailAdvancedPane
       extends AChangePane
{

/**
 * The owning email pane, which supplies the current protocol for default port lookups.
 */
private SourceEmailPane mpnlParent;
private GridPane mpnlMain;
private BToggleSwitch mchbTLS;
private BToggleSwitch mchbResetReadFlag;
private Label mlblPort;
private TextField mtfPort;
private Button mbtnSetDefaultPort;
private Label mlblFolder;
private TextField mtfFolder;


public SourceEmailAdvancedPane(SourceEmailPane parent)
{
   super();
   mpnlParent = parent;

   getChildren().add(getPaneMain());
}

/**
 * Only the folder text is reset here; the switches and the port keep their values.
 */
protected void clearImpl()
{
   getTextFieldFolder().setText("");
}

private Button getButtonSetDefaultPort()
{
   if (mbtnSetDefaultPort == null)
   {
      mbtnSetDefaultPort = new Button(TextUtil.get("setDefaultPort"));
      // Reads the parent's protocol at click time, so the button always fills in the default for
      // the protocol selected at that moment.
      mbtnSetDefaultPort.setOnAction(evt ->
         getTextFieldPort().setText("" + getEmailPane().getProtocol().getDefaultPort()));
   }
   return mbtnSetDefaultPort;
}

public SourceEmailPane getEmailPane()
{
   return mpnlParent;
}

public String getFolder()
{
   return getTextFieldFolder().getText();
}

private Label getLabelFolder()
{
   if (mlblFolder == null)
   {
      mlblFolder = new Label(TextUtil.get("folder"));
   }
   return mlblFolder;
}

private Label getLabelPort()
{
   if (mlblPort == null)
   {
      mlblPort = new Label(TextUtil.get("port"));
   }
   return mlblPort;
}

/**
 * Builds a grid with four rows. Rows 0 and 1 hold the two switches, each spanning both columns.
 * Row 2 holds the port label, plus the port field and button side by side. Row 3 holds the folder
 * label and a folder field that grows with the pane.
 */
private GridPane getPaneMain()
{
   if (mpnlMain == null)
   {
      mpnlMain = new GridPane();
      mpnlMain.setHgap(0);
      mpnlMain.setVgap(8);

      int iRow = 0;

      // The toggle containers and the two labels all use the same width key, built from the class
      // name plus "main".
      mpnlMain.add(CommonFXUIUtil.createToggleContainer(getToggleTLS(),
         getClass().getName() + "main"), 0, iRow++, 2, 1);
      mpnlMain.add(CommonFXUIUtil.createToggleContainer(getToggleResetReadFlag(),
         getClass().getName() + "main"), 0, iRow++, 2, 1);

      CommonFXUIUtil.bindWidth(getLabelPort(), getClass().getName() + "main");
      mpnlMain.add(getLabelPort(), 0, iRow, 1, 1);
      HBox pnlPort = new HBox();
      pnlPort.setSpacing(13);
      pnlPort.getChildren().addAll(getTextFieldPort(), getButtonSetDefaultPort());
      mpnlMain.add(pnlPort, 1, iRow++, 1, 1);

      CommonFXUIUtil.bindWidth(getLabelFolder(), getClass().getName() + "main");
      mpnlMain.add(getLabelFolder(), 0, iRow, 1, 1);
      GridPane.setHgrow(getTextFieldFolder(), Priority.ALWAYS);
      GridPane.setFillWidth(getTextFieldFolder(), true);
      mpnlMain.add(getTextFieldFolder(), 1, iRow++, 1, 1);
   }
   return mpnlMain;
}

/**
 * Any parse failure returns the protocol default instead of throwing. For example, empty text or
 * "abc" yields the default port, while "993" yields 993.
 */
public int getPort()
{
   try
   {
      return Integer.parseInt(getTextFieldPort().getText());
   }
   catch (Exception e)
   {
      return getEmailPane().getProtocol().getDefaultPort();
   }
}

private TextField getTextFieldFolder()
{
   if (mtfFolder == null)
   {
      mtfFolder = new TextField();
      mtfFolder.setMaxWidth(Double.MAX_VALUE);
      mtfFolder.setPromptText(TextUtil.get("emailFolderPrompt"));
      mtfFolder.textProperty().addListener(getInvalidationListener());
   }
   return mtfFolder;
}

private TextField getTextFieldPort()
{
   if (mtfPort == null)
   {
      mtfPort = new TextField();
      // Five columns are enough for any port number up to 65535.
      mtfPort.setPrefColumnCount(5);
      mtfPort.setPromptText(TextUtil.get("port"));
      mtfPort.textProperty().addListener(getInvalidationListener());
   }
   return mtfPort;
}

private BToggleSwitch getToggleResetReadFlag()
{
   if (mchbResetReadFlag == null)
   {
      mchbResetReadFlag = new BToggleSwitch();
      mchbResetReadFlag.setText(TextUtil.get("resetReadFlag"));
      mchbResetReadFlag.selectedProperty().addListener(getInvalidationListener());
   }
   return mchbResetReadFlag;
}

private BToggleSwitch getToggleTLS()
{
   if (mchbTLS == null)
   {
      mchbTLS = new BToggleSwitch();
      mchbTLS.setText(TextUtil.get("useTLS"));
      mchbTLS.selectedProperty().addListener(getInvalidationListener());
   }
   return mchbTLS;
}

public boolean isResetReadFlag()
{
   return getToggleResetReadFlag().isSelected();
}

public boolean isTLS()
{
   return getToggleTLS().isSelected();
}

public void setFolder(String folder)
{
   getTextFieldFolder().setText(folder);
}

/**
 * Zero and negative ports show as an empty field, so a later getPort returns the protocol default.
 * For example, setPort(0) followed by getPort() returns the default port.
 */
public void setPort(int iPort)
{
   getTextFieldPort().setText(iPort <= 0 ? "" : "" + iPort);
}

public void setResetReadFlag(boolean resetReadFlag)
{
   getToggleResetReadFlag().setSelected(resetReadFlag);
}

public void setTLS(boolean fTLS)
{
   getToggleTLS().setSelected(fTLS);
}


}
