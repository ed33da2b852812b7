/*
 * Shows a single string config value as a text field. The field's width, default text, formatter
 * and unit label come from the ConfigValueString. Its text is compared with, and loaded from, the
 * server value the base pane provides.
 */
package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValue;
import com.pelbera.config.ConfigValueString;

import javafx.scene.control.Label;
import javafx.scene.control.TextFormatter;

import se.obmevo.corbit.client.CorbitDefaultTextField;

public class CorbitConfigPaneString extends ACorbitConfigPane
{
  private CorbitDefaultTextField mtf;

  public CorbitConfigPaneString (final ConfigValue configValue)
  {
    super (configValue);
  }

  public CorbitConfigPaneString (final ConfigValue configValue, final int iPrefColCount)
  {
    super (configValue);
    // The count is stored on the config value, not the field. getInput later binds the field's
    // prefColumnCount to it, so setting it here before the field exists still takes effect.
    getConfigValue ().prefColCountProperty ().set (iPrefColCount);
  }

  protected void clearImpl ()
  {
    getInput ().clear ();
  }

  @Override
  public ConfigValueString getConfigValue ()
  {
    return (ConfigValueString) super.getConfigValue ();
  }

  @Override
  protected String getCurrentValue ()
  {
    return getInput ().getText ();
  }

  @Override
  protected CorbitDefaultTextField getInput ()
  {
    if (mtf == null)
    {
      mtf = new CorbitDefaultTextField ();
      mtf.prefColumnCountProperty ().bind (getConfigValue ().prefColCountProperty ());
      mtf.defaultValueProperty ().bind (getConfigValue ().defaultValueProperty ());
      // The formatter from the config value applies first. setTextFormatter can replace it later
      // on the same field.
      mtf.setTextFormatter (getConfigValue ().getTextFormatter ());

      // Unit label on the right
      final Label lblUnit = new Label ();
      lblUnit.textProperty ().bind (getConfigValue ().unitProperty ());
      lblUnit.getStyleClass ().add ("label-unit");
      mtf.setRight (lblUnit);

      mtf.textProperty ().addListener (getInvalidationListener ());
    }
    return mtf;
  }

  @Override
  public boolean isDirty ()
  {
    // This is an exact, case-sensitive match. For example, "abc" against "abc " is dirty, and so
    // is any text against a null server value, because String.equals(null) is false.
    return !getInput ().getText ().equals (getServerValue ());
  }

  public void setTextFormatter (final TextFormatter <String> tf)
  {
    getInput ().setTextFormatter (tf);
  }

  @Override
  protected void updateValueFromServer ()
  {
    getInput ().setText (getServerValue ());
  }
}
