/*
 * Reinstalls the service as a launchd daemon. main unloads any loaded job, rewrites the plist at
 * the fixed LaunchDaemons path, then loads it again through sudo launchctl, and exits. A failure
 * in either launchctl call is logged and the next step still runs, so a first install whose unload
 * fails still gets its file written and loaded. The plist's program path and working directory are
 * taken from the installer's own current directory, so it has to be started from the folder that
 * holds Contents/bin/Corbit.sh.
 */
package se.obmevo.corbit.service;

import com.pelbera.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.core.LUtil;

public class CorbitXServiceInstaller {
	private static Logger mlogger;

	public static File getLaunchDaemonFile(){
		return new File("/Library/LaunchDaemons/se.obmevo.filetrain.service.plist");
	}

	/**
	 * Looked up on first use only, then reused as the logger given to each launchctl command.
	 */
	private static Logger getLogger() {
		if(mlogger == null) {
			mlogger = Logger.getGlobal();
		}
		return mlogger;
	}
	
	private static void installServiceFile() {
		File fileDaemon = getLaunchDaemonFile();
		StringBuffer strPList = new StringBuffer();
		strPList.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		strPList.append("\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
		strPList.append("\n<plist version=\"1.0\">");
		strPList.append("\n\t<dict>");
		strPList.append("\n\t\t<key>Label</key><string>se.obmevo.filetrain.service</string>");
		strPList.append("\n\t\t<key>MajorVersion</key><string>").append(ServiceConstants.MAJOR_VERSION).append("</string>");
		strPList.append("\n\t\t<key>VersionName</key><string>").append(ServiceConstants.VERSION_NAME).append("</string>");
		strPList.append("\n\t\t<key>ProgramArguments</key>");
		strPList.append("\n\t\t<array>");
		// A relative path resolves against the process working directory, so the launched script
		// is the one beside the installer at install time.
		strPList.append("\n\t\t\t<string>").append(new File("Contents/bin/Corbit.sh").getAbsolutePath()).append("</string>");
		strPList.append("\n\t\t</array>");
		strPList.append("\n\t\t<key>WorkingDirectory</key><string>").append(new File("").getAbsolutePath()).append("</string>");
		strPList.append("\n\t\t<key>RunAtLoad</key><true/>");
		// This KeepAlive setting makes launchd start the job again after it exits with status
		// zero.
		strPList.append("\n\t\t<key>KeepAlive</key><dict><key>SuccessfulExit</key><true/></dict>");
		strPList.append("\n\t\t<key>StandardErrorPath</key><string>error.txt</string>");
		strPList.append("\n\t\t<key>StandardOutPath</key><string>out.txt</string>");
		strPList.append("\n\t</dict>");
		strPList.append("\n</plist>");
		try {
			LUtil.writeFile(fileDaemon, strPList.toString(), "UTF-8", false);
		} catch (IOException e) {
			// A write failure is only printed: main still goes on to load whatever file is already
			// at that path.
			e.printStackTrace();
		}
		fileDaemon = null;
		strPList = null;
	}
	
	public static void main(String[] args) {
		LUtil.init("Corbit Service Installer");
		try {
			stopService();
		} catch (IOException | InterruptedException e) {
			LUtil.log(Level.SEVERE, "Unable to stop the Corbit service", e);
		}
		installServiceFile();
		try {
			startService();
		} catch (IOException | InterruptedException e) {
			LUtil.log(Level.SEVERE, "Unable to start the Corbit service", e);
		}
		// Exits explicitly so the process ends at once once both commands have finished.
		System.exit(0);
	}
	
	private static void startService() throws IOException, InterruptedException {
		CommonUtil.runCommand(getLogger(), "sudo", "launchctl", "load", getLaunchDaemonFile().getPath());
	}

	private static void stopService() throws IOException, InterruptedException {
		CommonUtil.runCommand(getLogger(), "sudo", "launchctl", "unload", getLaunchDaemonFile().getPath());
	}

}
