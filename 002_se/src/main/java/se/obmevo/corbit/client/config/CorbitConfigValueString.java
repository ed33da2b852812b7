/*
 * Ties a plain string config value to the server entry with the same ID. Its value and default are
 * bound one way to ClientServerConfigurationManager, and a text field pane edits it. Both
 * constructors must repeat the bindings.
 */
package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValueString;

import se.obmevo.corbit.client.manager.ClientServerConfigurationManager;

public class CorbitConfigValueString extends ConfigValueString implements ConfigUI
{
  public CorbitConfigValueString (final String sID, final boolean bCompulsory)
  {
    super (sID, bCompulsory);

    // Connect
    valueProperty ().bind (ClientServerConfigurationManager.valueProperty (sID));
    defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty (sID));
  }

  /**
   * The column count goes to ConfigValueString, and the pane's text field binds its width to
   * prefColCountProperty.
   */
  public CorbitConfigValueString (final String sID, final boolean bCompulsory, final int iPrefColCount)
  {
    super (sID, bCompulsory, iPrefColCount);

    // Connect
    valueProperty ().bind (ClientServerConfigurationManager.valueProperty (sID));
    defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty (sID));
  }

  @Override
  public ACorbitConfigPane createConfigValueComponent ()
  {
    return new CorbitConfigPaneString (this);
  }
}
