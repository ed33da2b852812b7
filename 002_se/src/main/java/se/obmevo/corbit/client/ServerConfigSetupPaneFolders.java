/*
 * Builds the server settings section for folder locations: one folder entry each for cache, log,
 * temp, system backup and version backup folders. Every label comes from TextUtil, and every value
 * is tied to its own server key through CorbitConfigValueFolder.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.config.CorbitConfigValueFolder;

public class ServerConfigSetupPaneFolders extends AServerConfigSetupTitledPane {
    public ServerConfigSetupPaneFolders() {
        setText(TextUtil.get("serverConfig.folders"));
        addConfig(TextUtil.get("folder.cache"), new CorbitConfigValueFolder("cacheFolder", true));
        addConfig(TextUtil.get("folder.log"), new CorbitConfigValueFolder("logFolder", true));
        addConfig(TextUtil.get("folder.temp"), new CorbitConfigValueFolder("tempFolder", true));
        addConfig(TextUtil.get("folder.systemBackup"), new CorbitConfigValueFolder("systemBackupFolder", true));
        addConfig(TextUtil.get("folder.versionBackup"), new CorbitConfigValueFolder("versionBackupFolder", true));
    }
}
