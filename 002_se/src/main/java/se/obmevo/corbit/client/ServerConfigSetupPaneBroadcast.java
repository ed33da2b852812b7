/*
 * Broadcast setup pane whose changes need a server restart; it edits the broadcast host string and
 * TCP port, allowing ports from 1 to Integer.MAX_VALUE.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.config.CorbitConfigValueInt;
import se.obmevo.corbit.client.config.CorbitConfigValueString;

public class ServerConfigSetupPaneBroadcast extends AServerConfigSetupTitledPane 
{
	public ServerConfigSetupPaneBroadcast() 
	{
		restartRequiredProperty().set(true);
		
		setText(TextUtil.get("serverConfig.broadcast"));
		
		addConfig(TextUtil.get("serverAddress"), new CorbitConfigValueString("broadcast.host", true));
		addConfig(TextUtil.get("port"), new CorbitConfigValueInt("broadcast.port.tcp", 1, Integer.MAX_VALUE, 6));
	}

}
