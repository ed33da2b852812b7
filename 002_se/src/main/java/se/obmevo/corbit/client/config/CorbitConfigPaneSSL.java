package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValue;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.TooltipBinding;
import com.pelbera.util.TextUtil;

import java.util.Map;
import java.util.Objects;

import javafx.geometry.HPos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.controlsfx.control.textfield.CustomPasswordField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.CorbitDefaultBrowseTextField;
import se.obmevo.corbit.client.CorbitDefaultTextField;
import se.obmevo.corbit.client.manager.ClientServerConfigurationManager;

public class CorbitConfigPaneSSL extends ACorbitConfigPane
{
  /**
   * These controls stay null until their getter first runs, so other code must reach them through
   * the getters rather than the fields.
   */
  private BToggleSwitch              mtoggleSSL;
  private CorbitDefaultBrowseTextField mtfFile;
  private CorbitDefaultTextField       mtfKeyType;
  private CorbitDefaultTextField       mtfKeyAlias;
  private CustomPasswordField        mtfKeyPassword;
  private CorbitDefaultTextField       mtfPort;

  public CorbitConfigPaneSSL (final ConfigValue configValue)
  {
    super (configValue);
  }

  /**
   * The switch is turned off, so the disable bindings grey out every text field. The listener is
   * not paused here, so each cleared field reports a change.
   */
  protected void clearImpl ()
  {
    getToggleSSL ().setSelected (false);
    getTextFieldPort ().clear ();
    getTextFieldFile ().clear ();
    getTextFieldAlias ().clear ();
    getTextFieldPassword ().clear ();
    getTextFieldType ().clear ();
  }

  @Override
  public CorbitConfigValueSSL getConfigValue ()
  {
    return (CorbitConfigValueSSL) super.getConfigValue ();
  }

  @Override
  protected String getCurrentValue ()
  {
    return null;
  }

  @Override
  protected CorbitDefaultTextField getInput ()
  {
    return null;
  }

  /**
   * The grid is built once and cached in mpnlMain, and later calls return the same instance.
   */
  @Override
  protected Pane getPaneMain ()
  {
    if (mpnlMain == null)
    {
      mpnlMain = new GridPane ();
      ((GridPane) mpnlMain).setHgap (8);
      ((GridPane) mpnlMain).setVgap (8);
      mpnlMain.getStyleClass ().add ("content");

      // Row 0 holds the switch across both columns. Rows 1 to 5 each put a title label in column 0
      // and its field in column 1. A label call reads iRow without advancing it, and the field's
      // iRow++ then moves on, so each label and its field share a row.
      int iRow = 0;
      ((GridPane) mpnlMain).add (getToggleSSL (), 0, iRow++, 2, 1);
      ((GridPane) mpnlMain).add (CorbitClientUtil.createTitleLabel (TextUtil.get ("port")), 0, iRow, 1, 1);
      ((GridPane) mpnlMain).add (getTextFieldPort (), 1, iRow++, 1, 1);
      ((GridPane) mpnlMain).add (CorbitClientUtil.createTitleLabel (TextUtil.get ("keystore.file")), 0, iRow, 1, 1);
      ((GridPane) mpnlMain).add (getTextFieldFile (), 1, iRow++, 1, 1);
      ((GridPane) mpnlMain).add (CorbitClientUtil.createTitleLabel (TextUtil.get ("keystore.alias")), 0, iRow, 1, 1);
      ((GridPane) mpnlMain).add (getTextFieldAlias (), 1, iRow++, 1, 1);
      ((GridPane) mpnlMain).add (CorbitClientUtil.createTitleLabel (TextUtil.get ("keystore.password")), 0, iRow, 1, 1);
      ((GridPane) mpnlMain).add (getTextFieldPassword (), 1, iRow++, 1, 1);
      ((GridPane) mpnlMain).add (CorbitClientUtil.createTitleLabel (TextUtil.get ("keystore.type")), 0, iRow, 1, 1);
      ((GridPane) mpnlMain).add (getTextFieldType (), 1, iRow++, 1, 1);
    }
    return mpnlMain;
  }

  private CorbitDefaultTextField getTextFieldAlias ()
  {
    if (mtfKeyAlias == null)
    {
      mtfKeyAlias = new CorbitDefaultTextField ();
      mtfKeyAlias.setPrefColumnCount (35);
      mtfKeyAlias.defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty ("www.ssl.keyAlias"));
      mtfKeyAlias.textProperty ().addListener (getInvalidationListener ());
      // The field is editable only while the switch is selected. getToggleSSL creates the switch
      // when needed, so this binding works whichever getter runs first.
      mtfKeyAlias.disableProperty ().bind (getToggleSSL ().selectedProperty ().not ());
    }
    return mtfKeyAlias;
  }

  private CorbitDefaultBrowseTextField getTextFieldFile ()
  {
    if (mtfFile == null)
    {
      // The label text is passed to the browse field, which adds a way to pick the keystore file.
      // The field is still stored as plain text.
      mtfFile = new CorbitDefaultBrowseTextField (TextUtil.get ("keystore.file"));
      mtfFile.setPrefColumnCount (35);
      mtfFile.defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty ("www.ssl.keystoreFile"));
      mtfFile.textProperty ().addListener (getInvalidationListener ());
      mtfFile.disableProperty ().bind (getToggleSSL ().selectedProperty ().not ());
    }
    return mtfFile;
  }

  private CustomPasswordField getTextFieldPassword ()
  {
    if (mtfKeyPassword == null)
    {
      mtfKeyPassword = new CustomPasswordField ();
      // Unlike the other fields, the password field binds no default value. When it is empty, it
      // shows the localized prompt text, and its tooltip mirrors that prompt.
      mtfKeyPassword.setLeft (PelberaFXUtil.createCircleIconPane (16, "icon-decoration", "password"));
      mtfKeyPassword.setPromptText (TextUtil.get ("password"));
      mtfKeyPassword.tooltipProperty ().bind (new TooltipBinding (mtfKeyPassword.promptTextProperty ()));
      mtfKeyPassword.textProperty ().addListener (getInvalidationListener ());
      mtfKeyPassword.disableProperty ().bind (getToggleSSL ().selectedProperty ().not ());
    }
    return mtfKeyPassword;
  }

  private CorbitDefaultTextField getTextFieldPort ()
  {
    if (mtfPort == null)
    {
      mtfPort = new CorbitDefaultTextField ();
      // The port and type fields are narrow, at 6 columns. Setting fill width to false stops the
      // grid from stretching them to the full column.
      GridPane.setFillWidth (mtfPort, false);
      mtfPort.setPrefColumnCount (6);
      mtfPort.defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty ("www.ssl.port"));
      mtfPort.textProperty ().addListener (getInvalidationListener ());
      mtfPort.disableProperty ().bind (getToggleSSL ().selectedProperty ().not ());
    }
    return mtfPort;
  }

  private CorbitDefaultTextField getTextFieldType ()
  {
    if (mtfKeyType == null)
    {
      mtfKeyType = new CorbitDefaultTextField ();
      GridPane.setFillWidth (mtfKeyType, false);
      mtfKeyType.setPrefColumnCount (6);
      mtfKeyType.defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty ("www.ssl.keystoreType"));
      mtfKeyType.textProperty ().addListener (getInvalidationListener ());
      mtfKeyType.disableProperty ().bind (getToggleSSL ().selectedProperty ().not ());
    }
    return mtfKeyType;
  }

  private BToggleSwitch getToggleSSL ()
  {
    if (mtoggleSSL == null)
    {
      mtoggleSSL = new BToggleSwitch ();
      mtoggleSSL.setText (TextUtil.get ("ssl"));
      // Flipping the switch counts as an edit, just like typing in a field.
      mtoggleSSL.selectedProperty ().addListener (getInvalidationListener ());

      // Force to be left aligned
      GridPane.setFillWidth (mtoggleSSL, false);
      GridPane.setHalignment (mtoggleSSL, HPos.LEFT);
    }
    return mtoggleSSL;
  }

  /**
   * Each of these reads the server's current value on every call, so they never return a cached
   * snapshot. The value can be null when the key is unset, which is why callers compare with
   * Objects.equals.
   */
  public String getValueServerAlias ()
  {
    return ClientServerConfigurationManager.valueProperty ("www.ssl.keyAlias").get ();
  }

  public String getValueServerFile ()
  {
    return ClientServerConfigurationManager.valueProperty ("www.ssl.keystoreFile").get ();
  }

  public String getValueServerPassword ()
  {
    return ClientServerConfigurationManager.valueProperty ("www.ssl.keystorePass").get ();
  }

  public String getValueServerPort ()
  {
    return ClientServerConfigurationManager.valueProperty ("www.ssl.port").get ();
  }

  public String getValueServerType ()
  {
    return ClientServerConfigurationManager.valueProperty ("www.ssl.keystoreType").get ();
  }

  @Override
  public boolean isDirty ()
  {
    // The pane is clean only when all six checks match. For example, if the server has port "8443"
    // and the field shows "8443", and everything else also matches, this returns false. Editing
    // the field to "8444" makes it return true.
    if (getToggleSSL ().isSelected () == isServerSSLEnabled () &&
        Objects.equals (getValueServerPort (), getTextFieldPort ().getText ()) &&
        Objects.equals (getValueServerPassword (), getTextFieldPassword ().getText ()) &&
        Objects.equals (getValueServerFile (), getTextFieldFile ().getText ()) &&
        Objects.equals (getValueServerAlias (), getTextFieldAlias ().getText ()) &&
        Objects.equals (getValueServerType (), getTextFieldType ().getText ()))
      return false;
    return true;
  }

  private boolean isServerSSLEnabled ()
  {
    // Without an explicit flag, SSL counts as enabled when a keystore file is set
    final String sEnabled = ClientServerConfigurationManager.valueProperty ("www.ssl.enabled").get ();
    final String sFile = ClientServerConfigurationManager.valueProperty ("www.ssl.keystoreFile").get ();
    // An explicit flag wins, and it must be exactly "true". For example, "TRUE" or "yes" reads as
    // disabled even when a keystore file is set. With no flag, a file of "server.jks" means
    // enabled and an empty file means disabled.
    return sEnabled == null ? (sFile != null && !sFile.isEmpty ()) : "true".equals (sEnabled);
  }

  @Override
  public void saveToBackend (final Map <String, String> mapIDValue)
  {
    final boolean bEnabled = getToggleSSL ().isSelected ();
    final boolean bServerEnabled = isServerSSLEnabled ();
    // The flag is written only when the switch differs from the server state. A server that relies
    // on the derived rule therefore keeps no explicit flag until the switch is flipped.
    if (bEnabled != bServerEnabled)
      mapIDValue.put ("www.ssl.enabled", bEnabled ? "true" : "false");
    // When the switch state changes, all five fields are written, changed or not. For example, if
    // there is no flag and the file is "a.jks", turning the switch off puts enabled "false" plus
    // the current port, password, file, alias and type. Otherwise only fields whose text differs
    // from the server are written.
    if (bEnabled != bServerEnabled || !Objects.equals (getValueServerPort (), getTextFieldPort ().getText ()))
      mapIDValue.put ("www.ssl.port", getTextFieldPort ().getText ());
    if (bEnabled != bServerEnabled || !Objects.equals (getValueServerPassword (), getTextFieldPassword ().getText ()))
      mapIDValue.put ("www.ssl.keystorePass", getTextFieldPassword ().getText ());
    if (bEnabled != bServerEnabled || !Objects.equals (getValueServerFile (), getTextFieldFile ().getText ()))
      mapIDValue.put ("www.ssl.keystoreFile", getTextFieldFile ().getText ());
    if (bEnabled != bServerEnabled || !Objects.equals (getValueServerAlias (), getTextFieldAlias ().getText ()))
      mapIDValue.put ("www.ssl.keyAlias", getTextFieldAlias ().getText ());
    if (bEnabled != bServerEnabled || !Objects.equals (getValueServerType (), getTextFieldType ().getText ()))
      mapIDValue.put ("www.ssl.keystoreType", getTextFieldType ().getText ());
  }

  @Override
  protected void updateValueFromServer ()
  {
    // The listener is paused while server values are loaded, so filling the controls does not
    // count as a user edit. It is turned back on after the last field.
    getInvalidationListener ().setEnabled (false);
    getToggleSSL ().setSelected (isServerSSLEnabled ());
    getTextFieldPort ().setText (getValueServerPort ());
    getTextFieldFile ().setText (getValueServerFile ());
    getTextFieldAlias ().setText (getValueServerAlias ());
    getTextFieldPassword ().setText (getValueServerPassword ());
    getTextFieldType ().setText (getValueServerType ());
    getInvalidationListener ().setEnabled (true);
  }
}
