/*
 * Custom config value with the fixed ID "logLevel" and no bindings to the server. Its only job
 * here is to create the log-level pane.
 */
package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValue;
import com.pelbera.config.ConfigValueType;

/**
 * Configuration value for the logging level
 */
public class CorbitConfigValueLogLevel extends ConfigValue implements ConfigUI
{
  public CorbitConfigValueLogLevel ()
  {
    super (ConfigValueType.CUSTOM, "logLevel");
  }

  @Override
  public ACorbitConfigPane createConfigValueComponent ()
  {
    return new CorbitConfigPaneLogLevel (this);
  }
}
