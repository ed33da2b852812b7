/*
 * Builds the server log settings section, which holds the log level slider and the number of days
 * for log folder cleanup, shown with a day unit.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.config.CorbitConfigValueInt;
import se.obmevo.corbit.client.config.CorbitConfigValueLogLevel;

public class ServerConfigSetupPaneLog  extends AServerConfigSetupTitledPane {
	public ServerConfigSetupPaneLog() {
		// Set to false, so edits in this section are marked as not requiring a restart.
		restartRequiredProperty().set(false);
		setText(TextUtil.get("serverConfig.log"));
		// Passed a null label; the log level pane shows its own tick labels on the slider.
		addConfig(null, new CorbitConfigValueLogLevel());
		final CorbitConfigValueInt configLogClean = new CorbitConfigValueInt("logFolderCleanupDays", 1, Integer.MAX_VALUE, 6);
		configLogClean.setUnit(TextUtil.get("timeUnitDay"));
		addConfig(TextUtil.get("logFolderCleanupDays"), configLogClean);
	}

}
