package com.install4j.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.script.host.InstallerHostExample;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.corbit.core.util.ServerPropertiesManager;

/**
 * The installer scripts as the installer host calls them (through the host example): the settings
 * a new installation and an update write for the server, and the conditions of the screens and
 * actions.
 */
class InstallerScriptTest {

	@TempDir
	Path mdir;

	private static InstallerHostExample host(File fileInstallDir, String strConsoleAnswers) throws IOException {
		return new InstallerHostExample(fileInstallDir, new BufferedReader(new StringReader(strConsoleAnswers)),
				new PrintStream(new ByteArrayOutputStream()));
	}

	private static Properties read(File file) throws IOException {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			prop.load(in);
		}
		return prop;
	}

	/**
	 * A new installation writes the entered port, the host address and an empty init-license (the
	 * demo), each a key the server keeps; an update keeps the old values, the server's own keys
	 * too, takes the new entry and sets no init-license once the server has its licence file.
	 */
	@Test
	void settingsOfNewInstallationAndUpdate() throws Exception {
		File fileInstallDir = mdir.resolve("Corbit Server").toFile();
		assertTrue(host(fileInstallDir, "").install(Map.of("www.port", "19762")));

		File fileSettings = new File(fileInstallDir, ServerPropertiesManager.PROPERTIES_FILE_NAME);
		Properties prop = read(fileSettings);
		assertEquals(Set.of("www.port", "broadcast.host", "init-license"), prop.stringPropertyNames());
		assertEquals("19762", prop.getProperty("www.port"));
		assertEquals(I4jScript_Internal_0.getNetworkHost(), prop.getProperty("broadcast.host"));
		assertEquals("", prop.getProperty("init-license"));
		var server = new ServerPropertiesManager() {
			Set<String> keys() {
				return getAllowedKeys().keySet();
			}
		};
		assertTrue(server.keys().containsAll(prop.stringPropertyNames()), "server keeps " + prop.stringPropertyNames());

		// the server has started once: licence file written, init-license taken away, a setting of its own added
		new File(fileInstallDir, "lic").createNewFile();
		prop.remove("init-license");
		prop.setProperty("www.ssl.keystoreFile", "/srv/keystore.p12");
		prop.setProperty("logLevel", "FINE");
		try (FileOutputStream out = new FileOutputStream(fileSettings)) {
			prop.store(out, null);
		}
		assertTrue(host(fileInstallDir, "").install(Map.of("www.ssl.port", "3444")));

		Properties propUpdate = read(fileSettings);
		assertEquals("19762", propUpdate.getProperty("www.port"));
		assertEquals(prop.getProperty("broadcast.host"), propUpdate.getProperty("broadcast.host"));
		assertEquals("FINE", propUpdate.getProperty("logLevel"));
		assertEquals("/srv/keystore.p12", propUpdate.getProperty("www.ssl.keystoreFile"));
		assertEquals("3444", propUpdate.getProperty("www.ssl.port"));
		assertFalse(propUpdate.containsKey("init-license"));
	}

	/**
	 * The broadcast host address is an IPv4 address of this machine that is no loopback,
	 * 192.168 or link-local address; none: no address.
	 */
	@Test
	void broadcastHostAddress() {
		assertEquals("10.1.2.3", I4jScript_Internal_0.selectPreferredPublicIP(
				List.of("fe80:0:0:0:1%eth0", "127.0.0.1", "10.1.2.3", "192.168.1.5", "169.254.0.7", "0:0:0:0:0:0:0:1%lo")));
		assertEquals(null, I4jScript_Internal_0.selectPreferredPublicIP(List.of("127.0.0.1", "192.168.1.5")));
	}

	/**
	 * The conditions on a new installation, on an update, with the variables the installer sets,
	 * and the console answers of the installer and the uninstaller.
	 */
	@Test
	void conditions() throws Exception {
		File fileInstallDir = mdir.toFile();
		InstallerHostExample hostNew = host(fileInstallDir, "c\n");
		InstallerContext context = hostNew.getContext(InstallerContext.class);
		assertEquals(true, hostNew.run(new I4jScript_Internal_698(), context));
		assertEquals(false, hostNew.run(new I4jScript_Internal_697(), context));
		assertEquals(false, hostNew.run(new I4jScript_Internal_687(), context));
		assertEquals(true, hostNew.run(new I4jScript_Internal_690(), context));
		assertEquals(true, hostNew.run(new I4jScript_Internal_695(), context));
		new File(fileInstallDir, "lic").createNewFile();
		assertEquals(false, hostNew.run(new I4jScript_Internal_695(), context));

		assertEquals(true, hostNew.run(new I4jScript_Internal_691(), context));
		context.setVariable("sys.responseFile", "response.varfile");
		assertEquals(false, hostNew.run(new I4jScript_Internal_691(), context));
		assertEquals(true, hostNew.run(new I4jScript_Internal_700(), context));
		context.setVariable("sys.programGroupDisabled", Boolean.TRUE);
		assertEquals(false, hostNew.run(new I4jScript_Internal_700(), context));

		// media of this machine (not Windows): the service starts by the non-Windows action, when asked
		assertEquals(true, hostNew.run(new I4jScript_Internal_694(), context));
		assertEquals(true, hostNew.run(new I4jScript_Internal_702(), context));
		assertEquals(false, hostNew.run(new I4jScript_Internal_703(), context));
		context.setVariable("service.startAfterInstallation", "true");
		assertEquals(true, hostNew.run(new I4jScript_Internal_703(), context));
		assertEquals(false, hostNew.run(new I4jScript_Internal_701(), context));

		// console: text areas hidden, welcome canceled by the answer c
		assertEquals(false, hostNew.run(new I4jScript_Internal_688(), context, null, null));
		assertEquals(false, hostNew.run(new I4jScript_Internal_692(), context, null, null));
		assertEquals(false, hostNew.run(new I4jScript_Internal_689(), context, null, hostNew.getConsole()));

		new File(fileInstallDir, ServerPropertiesManager.PROPERTIES_FILE_NAME).createNewFile();
		InstallerHostExample hostUpdate = host(fileInstallDir, "\nn\n");
		context = hostUpdate.getContext(InstallerContext.class);
		context.setVariable("sys.confirmedUpdateInstallation", Boolean.TRUE);
		assertEquals(false, hostUpdate.run(new I4jScript_Internal_698(), context));
		assertEquals(true, hostUpdate.run(new I4jScript_Internal_697(), context));
		assertEquals(true, hostUpdate.run(new I4jScript_Internal_687(), context));
		assertEquals(false, hostUpdate.run(new I4jScript_Internal_690(), context));
		assertEquals(true, hostUpdate.run(new I4jScript_Internal_689(), context, null, hostUpdate.getConsole()));

		UninstallerContext contextUninstall = hostUpdate.getContext(UninstallerContext.class);
		assertEquals(false, hostUpdate.run(new I4jScript_Internal_704(), contextUninstall, null, null));
		assertEquals(false, hostUpdate.run(new I4jScript_Internal_705(), contextUninstall, null, hostUpdate.getConsole()));
	}
}
