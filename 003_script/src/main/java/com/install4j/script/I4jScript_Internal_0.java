/*
 * Turns a fixed list of server setting names into installer variables, and later gathers them back
 * into a map. fixConfiguration gives each name one installer variable. On an update the value
 * comes from the currentConfig map, then user preferences, then system preferences; broadcast.host
 * can fall back to a detected local IPv4 address. setNewConfig reads the same variables into a map
 * stored as newConfig, so both depend on getConfigVariables returning the same names.
 */
package com.install4j.script;

import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

public class I4jScript_Internal_0 {
    private static final long serialVersionUID = 1;

    /**
     * One list drives both fixConfiguration and setNewConfig, so a name added here is both filled
     * and collected.
     */
    public static List<String> getConfigVariables() {
        return Arrays.asList("www.port", "broadcast.host", "broadcast.port.tcp", "initial-admin.login",
                "initial-admin.password", "LogCacheDays", "www.ssl.port", "logLevel", "autoBackupFolder", "cacheFolder",
                "versionBackupFolder", "www.ssl.keystoreType", "logFolderCleanupDays", "portfolio.pageSize",
                "www.ssl.keystorePass", "www.ssl.keyAlias", "logFolder");
    }

    public static void fixConfiguration(InstallerContext context) {
        List<String> configvars = getConfigVariables();
        String currentConfigData = null;
        String currentLicenseData = null;
        String newLicenseData = null;
        String newConfigData = null;

        // A missing currentConfig counts as an empty map, so only the preferences can supply
        // values.
        Map<String, Object> currentConfig = (Map) context.getVariable("currentConfig");
        if (currentConfig == null)
            currentConfig = new HashMap<String, Object>();
        try {
            // Imports the XML file from the config directory into the preferences tree before the
            // reads below; if the file is missing or unreadable, the preferences stay as they
            // were.
            Preferences.importPreferences(new FileInputStream(new File("config", "CorbitServerSetup.xml")));
        } catch (Exception e) {

        }
        Preferences preferences = java.util.prefs.Preferences.userRoot().node("se/obmevo/corbit/core");
        Preferences systemPreferences = java.util.prefs.Preferences.systemRoot().node("se/obmevo/corbit/core");
        for (String var : configvars) {
            // Values become text by concatenation, e.g. an Integer 8080 becomes "8080".
            String newSetting = currentConfig.get(var) != null ? currentConfig.get(var) + "" : null;
            String currentSetting = preferences.get(var, null);
            String systemSetting = systemPreferences.get(var, null);

            String result = null;
            // On a fresh install every setting is null apart from broadcast.host; on an update the
            // first non-null of map, user and system value wins.
            if (context.isUpdateInstallation()) {
                result = newSetting != null ? newSetting : currentSetting != null ? currentSetting :
                        systemSetting != null ? systemSetting : null;
            }

            if (var.equals("broadcast.host")) {
                // An empty value also triggers detection; if nothing qualifies the variable is ""
                // rather than null.
                if (result == null || result.isEmpty())
                    result = getNetworkHost();
            }

            context.setVariable(var, result);
        }

    }


    public static void setNewConfig(Context context) {
        List<String> configvars = getConfigVariables();
        Map<String, Object> newConfig = (Map) context.getVariable("currentConfig");
        if (newConfig == null)
            newConfig = new HashMap();
        for (String var : configvars) {
            // An unset variable maps to null, so every listed key is present in the map.
            newConfig.put(var, context.getVariable(var) == null ? null : context.getVariable(var) + "");
        }
        if (context.getVariable("init-license") != null) {
            newConfig.put("init-license", context.getVariable("init-license"));
        }
        context.setVariable("newConfig", newConfig);
    }

    public static String getNetworkHost() {
        List<String> ips = getAllLocalIP();
        String result = selectPreferredPublicIP(ips);
        return result == null ? "" : result;
    }

    public static List<String> getAllLocalIP() {
        List<String> ips = new ArrayList<String>();
        try {
            // Gathers IPv4 and IPv6 text forms in interface order; a SocketException returns what
            // was gathered so far, possibly an empty list.
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> adresses = networkInterfaces.nextElement().getInetAddresses();
                while (adresses.hasMoreElements()) {
                    ips.add(adresses.nextElement().getHostAddress());
                }
            }
        } catch (SocketException e) {

        }
        return ips;
    }


    public static String selectPreferredPublicIP(List<String> ips) {
        String best = null;
        for (String ip : ips) {
            if (ip.indexOf(":") > 0)
                continue;
            if (ip.startsWith("127") || ip.startsWith("192.168") || ip.startsWith("169.254"))
                continue;
            best = ip;
        }
        return best;
    }
}
