/*
 * Connection setup pane whose changes need a server restart; it edits the HTTP port, from 1 to
 * Integer.MAX_VALUE, plus an SSL config entry added without a label.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.config.CorbitConfigValueInt;
import se.obmevo.corbit.client.config.CorbitConfigValueSSL;

public class ServerConfigSetupPaneConnection extends AServerConfigSetupTitledPane 
{
	public ServerConfigSetupPaneConnection() 
	{
		restartRequiredProperty().set(true);
		
		setText(TextUtil.get("serverConfig.connection"));
		
		addConfig(TextUtil.get("httpPort"), new CorbitConfigValueInt("www.port", 1, Integer.MAX_VALUE, 6));
		addConfig(null, new CorbitConfigValueSSL());
	}
}
