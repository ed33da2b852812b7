package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValue;
import com.pelbera.config.ConfigValueType;

public class CorbitConfigValueSSL extends ConfigValue implements ConfigUI
{
  // Dummy ConfigValue only for the UI
  public CorbitConfigValueSSL ()
  {
    super (ConfigValueType.CUSTOM, "SSL");
  }

  @Override
  public ACorbitConfigPane createConfigValueComponent ()
  {
    return new CorbitConfigPaneSSL (this);
  }
}
