/*
 * Ties a string config value to the server entry with the same ID. Both its value and its default
 * are bound one way to ClientServerConfigurationManager. It is shown through a folder pane. Each
 * constructor repeats the two bindings, so any new constructor needs them too. Because JavaFX
 * rejects set on a bound property, edits must reach the server another way.
 */
package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValueString;

import se.obmevo.corbit.client.manager.ClientServerConfigurationManager;

public class CorbitConfigValueFolder extends ConfigValueString implements ConfigUI
{
  public CorbitConfigValueFolder (final String sID, final boolean bCompulsory)
  {
    super (sID, bCompulsory);

    // Connect
    valueProperty ().bind (ClientServerConfigurationManager.valueProperty (sID));
    defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty (sID));
  }

  public CorbitConfigValueFolder (final String sID, final boolean bCompulsory, final int iPrefColCount)
  {
    super (sID, bCompulsory, iPrefColCount);

    // Connect
    valueProperty ().bind (ClientServerConfigurationManager.valueProperty (sID));
    defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty (sID));
  }

  @Override
  public ACorbitConfigPane createConfigValueComponent ()
  {
    return new CorbitConfigPaneFolder (this);
  }
}
