/*
 * Ties an integer config value to the server entry with the same ID by binding its value and
 * default one way. nMin, nMax and the column count go to ConfigValueInt, and an int pane edits it.
 */
package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValueInt;

import se.obmevo.corbit.client.manager.ClientServerConfigurationManager;

/**
 * An integer config value bound to the server configuration
 */
public class CorbitConfigValueInt extends ConfigValueInt implements ConfigUI
{
  public CorbitConfigValueInt (final String sID, final int nMin, final int nMax, final int iPrefColCount)
  {
    super (sID, nMin, nMax, iPrefColCount);
    // Connect
    valueProperty ().bind (ClientServerConfigurationManager.valueProperty (sID));
    defaultValueProperty ().bind (ClientServerConfigurationManager.defaultValueProperty (sID));
  }

  @Override
  public ACorbitConfigPane createConfigValueComponent ()
  {
    return new CorbitConfigPaneInt (this);
  }
}
