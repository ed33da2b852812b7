package se.obmevo.corbit.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelbera.http.AppServerResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server starts as CorbitService.main starts it, in a fresh working folder, with a keystore in
 * its settings: it answers api-getServerInfo over HTTP on www.port and over HTTPS on www.ssl.port.
 * Stopped as the system stops a service, it has closed its statistics session.
 */
public class CorbitServiceStartTest {

	@TempDir
	Path mdir;

	@Test
	public void answersHttpAndHttpsWithAKeystore() throws Exception {
		File fileKeystore = mdir.resolve("corbit.p12").toFile();
		File filePem = mdir.resolve("corbit.pem").toFile();
		String strKeytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		assertEquals(0, new ProcessBuilder(strKeytool, "-genkeypair", "-alias", "corbit", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", fileKeystore.getPath(), "-storepass", "secret1")
				.inheritIO().start().waitFor());
		assertEquals(0, new ProcessBuilder(strKeytool, "-exportcert", "-rfc", "-alias", "corbit", "-keystore", fileKeystore.getPath(),
				"-storepass", "secret1", "-file", filePem.getPath()).inheritIO().start().waitFor());
		int iPortSSL = ServerProcess.freePort();
		ServerProcess server = new ServerProcess("ssl", "www.ssl.keystoreFile", fileKeystore.getPath(), "www.ssl.keystorePass", "secret1",
				"www.ssl.port", "" + iPortSSL);
		try {
			// start() waits for api-getServerInfo over HTTP on www.port
			server.start();

			Process curl = new ProcessBuilder("curl", "-s", "--max-time", "60", "--cacert", filePem.getPath(), "--form-string",
					"r=api-getServerInfo", "https://localhost:" + iPortSSL + "/CorbitServlet").redirectErrorStream(true).start();
			AppServerResponse response = new AppServerResponse(new String(curl.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(0, response.getResponseResult(), response.getResponseXML());
			assertEquals(1, response.getResponseBodyElement().getElementsByTagName("Broadcast").getLength(), response.getResponseXML());
		} finally {
			server.stop();
		}
	}

	@Test
	public void stoppedServiceClosedItsSession() throws Exception {
		ServerProcess server = new ServerProcess("session").start();
		server.stop();

		String strURL = "jdbc:derby:" + new File(server.folder, "_db/Corbit").getPath();
		try (Connection conn = DriverManager.getConnection(strURL);
				ResultSet rset = conn.createStatement().executeQuery("SELECT STAT_END_TIME FROM CORBIT.FT_SESSION")) {
			assertTrue(rset.next(), "the session of the run");
			assertNotNull(rset.getTimestamp("STAT_END_TIME"), "ended at the stop");
			assertFalse(rset.next(), "one session");
		} finally {
			try {
				DriverManager.getConnection(strURL + ";shutdown=true");
			} catch (SQLException e) {
				// Derby reports a database shut down as an exception
			}
		}
	}
}
