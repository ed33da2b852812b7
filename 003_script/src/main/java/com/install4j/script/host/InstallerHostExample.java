package com.install4j.script.host;

import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.script.I4jScript_Internal_0;
import com.install4j.script.I4jScript_Internal_687;
import com.install4j.script.I4jScript_Internal_688;
import com.install4j.script.I4jScript_Internal_689;
import com.install4j.script.I4jScript_Internal_690;
import com.install4j.script.I4jScript_Internal_691;
import com.install4j.script.I4jScript_Internal_692;
import com.install4j.script.I4jScript_Internal_693;
import com.install4j.script.I4jScript_Internal_694;
import com.install4j.script.I4jScript_Internal_695;
import com.install4j.script.I4jScript_Internal_696;
import com.install4j.script.I4jScript_Internal_697;
import com.install4j.script.I4jScript_Internal_698;
import com.install4j.script.I4jScript_Internal_699;
import com.install4j.script.I4jScript_Internal_700;
import com.install4j.script.I4jScript_Internal_701;
import com.install4j.script.I4jScript_Internal_702;
import com.install4j.script.I4jScript_Internal_703;
import com.install4j.script.I4jScript_Internal_704;
import com.install4j.script.I4jScript_Internal_705;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * EXAMPLE OF THE INSTALLER HOST, a plain stand-in of the install4j installer that runs the scripts
 * of 003_script; it is not the product's installer and installs no files. It does the host's part
 * and no more: it gives each script a context (installation folder, installer variables, console
 * answers) and calls it in the order of the installer project, as the installer calls it
 * (Script.evaluate(context, bean, parameters)); it reads the settings file of an earlier
 * installation into the variable currentConfig and writes the variable newConfig to the settings
 * file, CorbitServer.properties in the installation folder, which the server reads.
 * The contexts and the console answer only the calls the scripts make.
 * <p>
 * Arguments: {@code <installation folder> [-uninstall] [-Vname=value ...]}. The -V values are the
 * entries made on the installer's screens (for example -Vwww.port=1977,
 * -Vservice.startAfterInstallation=true, -Vinit-license=), the console answers come from standard
 * input (an empty line takes the default). The working folder is the installer's media folder:
 * the install4j runtime reads the media configuration i4jparams.conf there; a minimal one (media
 * for this platform) is written when there is none.
 */
public class InstallerHostExample {
	public final static String SETTINGS_FILE_NAME = "CorbitServer.properties";

	public final static String APPLICATION_NAME = "Corbit Server";

	public final static String MEDIA_CONFIG_FILE_NAME = "i4jparams.conf";

	/**
	 * The host's texts of the message keys the scripts ask for.
	 */
	private final static Map<String, String> MESSAGES = Map.of("ConsoleWelcomeLabel", "This will install {0} on your computer.",
			"ConfirmUninstall", "Are you sure you want to remove {0} and all of its components?");

	private final File mfileInstallDir;

	private final boolean mfUpdate;

	private final Map<String, Object> mmapVariables = new HashMap<String, Object>();

	private final BufferedReader mreaderConsole;

	private final PrintStream mout;

	public InstallerHostExample(File fileInstallDir, BufferedReader readerConsole, PrintStream out) throws IOException {
		writeMediaConfig();
		mfileInstallDir = fileInstallDir.getAbsoluteFile().toPath().normalize().toFile();
		mfUpdate = getSettingsFile().isFile();
		mreaderConsole = readerConsole;
		mout = out;
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: InstallerHostExample <installation folder> [-uninstall] [-Vname=value ...]");
			System.exit(1);
		}
		InstallerHostExample host = new InstallerHostExample(new File(args[0]), new BufferedReader(new InputStreamReader(System.in)), System.out);
		Map<String, String> mapEntries = new LinkedHashMap<String, String>();
		boolean fUninstall = false;
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("-uninstall"))
				fUninstall = true;
			else if (args[i].startsWith("-V") && args[i].contains("="))
				mapEntries.put(args[i].substring(2, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		if (fUninstall)
			host.uninstall();
		else
			host.install(mapEntries);
	}

	public File getSettingsFile() {
		return new File(mfileInstallDir, SETTINGS_FILE_NAME);
	}

	/**
	 * Runs the installer's scripts; the entries are what the user enters on the screens, taken
	 * over after the configuration screen has been filled by fixConfiguration.
	 * @return false when the user canceled
	 */
	public boolean install(Map<String, String> mapEntries) throws Exception {
		InstallerContext context = getContext(InstallerContext.class);
		mout.println("Installing " + APPLICATION_NAME + " into " + mfileInstallDir + (mfUpdate ? " (update)" : " (new installation)"));
		if (mfUpdate) {
			Map<String, Object> mapCurrentConfig = new HashMap<String, Object>();
			Properties prop = new Properties();
			try (FileInputStream in = new FileInputStream(getSettingsFile())) {
				prop.load(in);
			}
			for (String strKey : prop.stringPropertyNames())
				mapCurrentConfig.put(strKey, prop.getProperty(strKey));
			context.setVariable("currentConfig", mapCurrentConfig);
			context.setVariable("sys.confirmedUpdateInstallation", Boolean.TRUE);
		}

		if (!report("689 welcome, console", run(new I4jScript_Internal_689(), context, null, getConsole()))) {
			mout.println("Installation canceled");
			return false;
		}
		report("688 licence text area shown", run(new I4jScript_Internal_688(), context, null, null));
		report("692 banner text area shown", run(new I4jScript_Internal_692(), context, null, null));
		report("690 installation folder screen (no confirmed update)", run(new I4jScript_Internal_690(), context));
		run(new I4jScript_Internal_693(), context, (Object) null);
		for (String strVar : I4jScript_Internal_0.getConfigVariables())
			report("693 settings screen, " + strVar, context.getVariable(strVar));
		for (Map.Entry<String, String> entry : mapEntries.entrySet())
			context.setVariable(entry.getKey(), entry.getValue());
		report("694 service screen (not Windows)", run(new I4jScript_Internal_694(), context));
		if (report("695 licence key screen (no lic in the installation folder)", run(new I4jScript_Internal_695(), context))
				&& context.getVariable("init-license") == null)
			context.setVariable("init-license", "");
		run(new I4jScript_Internal_696(), context, (Object) null);
		report("696 service.osx.plistExtra", context.getVariable("service.osx.plistExtra"));
		report("687 action on a confirmed update", run(new I4jScript_Internal_687(), context));
		report("697 action on an update", run(new I4jScript_Internal_697(), context));
		report("698 action on a new installation", run(new I4jScript_Internal_698(), context));
		report("691 action without response file", run(new I4jScript_Internal_691(), context));
		report("700 program group", run(new I4jScript_Internal_700(), context));
		if (report("699 settings written", run(new I4jScript_Internal_699(), context)))
			writeSettings((Map<?, ?>) context.getVariable("newConfig"));
		report("701 start the service (Windows)", run(new I4jScript_Internal_701(), context));
		report("702 not Windows", run(new I4jScript_Internal_702(), context));
		report("703 start the service (not Windows)", run(new I4jScript_Internal_703(), context));
		mout.println("Settings in " + getSettingsFile() + ":");
		mout.print(new String(Files.readAllBytes(getSettingsFile().toPath()), StandardCharsets.ISO_8859_1));
		return true;
	}

	/**
	 * Runs the uninstaller's scripts.
	 * @return true when the user confirmed
	 */
	public boolean uninstall() throws Exception {
		UninstallerContext context = getContext(UninstallerContext.class);
		report("704 banner text area shown", run(new I4jScript_Internal_704(), context, null, null));
		return report("705 uninstall confirmed, console", run(new I4jScript_Internal_705(), context, null, getConsole()));
	}

	/**
	 * Calls the script as the installer does: the context, the bean the script belongs to (the
	 * scripts use none: null) and the further parameters of its kind.
	 */
	public Object run(Script script, Context context, Object... rgParameters) throws Exception {
		return script.evaluate(context, null, rgParameters);
	}

	/**
	 * The context the host hands to the scripts (InstallerContext or UninstallerContext); it
	 * answers the calls the scripts make.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Context> T getContext(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getVariable":
				return mmapVariables.get(args[0]);
			case "setVariable":
				mmapVariables.put((String) args[0], args[1]);
				return null;
			case "getBooleanVariable":
				return Boolean.parseBoolean(String.valueOf(mmapVariables.get(args[0])));
			case "getInstallationDirectory":
				return mfileInstallDir;
			case "isUpdateInstallation":
				return mfUpdate;
			case "isConsole":
				return true;
			case "getApplicationName":
				return APPLICATION_NAME;
			case "getMessage":
				return MessageFormat.format(MESSAGES.get(args[0]), args.length > 1 ? (Object[]) args[1] : new Object[0]);
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}

	/**
	 * The console of the host: prints the question, reads the answer line (empty or none: the
	 * default; y or o: yes or OK).
	 */
	public Console getConsole() {
		return (Console) Proxy.newProxyInstance(Console.class.getClassLoader(), new Class<?>[] { Console.class }, (proxy, method, args) -> {
			if (method.getName().equals("askOkCancel") || method.getName().equals("askYesNo")) {
				boolean fOk = method.getName().equals("askOkCancel");
				boolean fDefault = args.length > 1 && (Boolean) args[1];
				mout.println(args[0]);
				mout.print((fOk ? "OK [o], Cancel [c]" : "Yes [y], No [n]") + (fDefault ? " (default: " + (fOk ? "o" : "y") + ")" : "") + ": ");
				String strAnswer = mreaderConsole.readLine();
				mout.println();
				return strAnswer == null || strAnswer.trim().isEmpty() ? fDefault : strAnswer.trim().toLowerCase().startsWith(fOk ? "o" : "y");
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}

	/**
	 * Prints what the script gave.
	 * @return true when it gave true
	 */
	private boolean report(String strWhat, Object value) {
		mout.println("[" + strWhat + "] " + value);
		return Boolean.TRUE.equals(value);
	}

	/**
	 * The settings of newConfig that have a value, in the server's settings file.
	 */
	private void writeSettings(Map<?, ?> mapNewConfig) throws IOException {
		Properties prop = new Properties();
		for (Map.Entry<?, ?> entry : mapNewConfig.entrySet()) {
			if (entry.getValue() != null)
				prop.setProperty(entry.getKey() + "", entry.getValue() + "");
		}
		mfileInstallDir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(getSettingsFile())) {
			prop.store(out, "Corbit Server Properties");
		}
	}

	/**
	 * The media configuration the install4j runtime reads from the working folder (the media
	 * folder); the media platform is this platform when the file names none.
	 */
	private void writeMediaConfig() throws IOException {
		File file = new File(MEDIA_CONFIG_FILE_NAME);
		if (!file.exists())
			Files.write(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config />\n".getBytes(StandardCharsets.UTF_8));
	}
}
