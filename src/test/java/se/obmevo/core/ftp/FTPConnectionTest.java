package se.obmevo.core.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;

/**
 * FTPConnection and FTPSConnection against a local Apache FtpServer.
 */
class FTPConnectionTest
{
	@TempDir
	Path mdir;

	private FtpServer mserver;
	private int miPort;

	@BeforeEach
	void startServer() throws Exception
	{
		startServer(null);
	}

	/** With a key store, the server takes AUTH TLS (explicit FTPS). */
	private void startServer(File fileKeyStore) throws Exception
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		BaseUser user = new BaseUser();

		Files.createDirectories(mdir.resolve("home"));
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		if (fileKeyStore != null)
		{
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(fileKeyStore);
			ssl.setKeystorePassword("storepass");
			listener.setSslConfiguration(ssl.createSslConfiguration());
		}
		factory.addListener("default", listener.createListener());
		user.setName("corbit");
		user.setPassword("secret");
		user.setHomeDirectory(mdir.resolve("home").toString());
		user.setAuthorities(List.of(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		mserver = factory.createServer();
		mserver.start();
		miPort = ((DefaultFtpServer)mserver).getListener("default").getPort();
	}

	@AfterEach
	void stopServer()
	{
		mserver.stop();
	}

	private FTPConnection connection(String strPassword)
	{
		FTPConnection conn = new FTPConnection();
		conn.setHost("127.0.0.1").setPort(miPort).setUser("corbit").setPassword(strPassword).setPassive(true);
		return conn;
	}

	@Test
	void uploadListsAndDownloads() throws Exception
	{
		File fileLocal = mdir.resolve("report.txt").toFile();
		File fileBack = mdir.resolve("back/report.txt").toFile();
		FTPConnection conn = connection("secret");

		Files.write(fileLocal.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
		fileBack.getParentFile().mkdirs();

		assertTrue(conn.uploadFile(fileLocal, "/in/2024", "report.txt"));
		assertTrue(Files.exists(mdir.resolve("home/in/2024/report.txt")));

		List<Object> lst = conn.list("/in/2024");
		assertEquals(List.of("report.txt"), lst.stream().map(o -> ((FtpFile)o).getFilename()).collect(Collectors.toList()));
		assertEquals(17, ((FtpFile)lst.get(0)).getFilesize());
		assertEquals(17, conn.getFileSize("/in/2024/report.txt"));

		conn.downloadFile("/in/2024/report.txt", fileBack);
		assertArrayEquals(Files.readAllBytes(fileLocal.toPath()), Files.readAllBytes(fileBack.toPath()));

		conn.deleteFile("/in/2024/report.txt");
		assertTrue(conn.list("/in/2024").isEmpty());
		conn.disconnect();
	}

	@Test
	void folderUploadTakesTheRequestedName() throws Exception
	{
		File folderLocal = mdir.resolve("scans").toFile();
		FTPConnection conn = connection("secret");

		Files.createDirectories(folderLocal.toPath());
		Files.write(mdir.resolve("scans/page1.txt"), "page one".getBytes(StandardCharsets.UTF_8));

		assertTrue(conn.uploadFile(folderLocal, "/in", "scans-2024"));
		assertEquals("page one", Files.readString(mdir.resolve("home/in/scans-2024/page1.txt")));
		assertFalse(Files.exists(mdir.resolve("home/in/scans")));
		conn.disconnect();
	}

	@Test
	void ftpsUploadsAndListsOverTLS() throws Exception
	{
		File fileKeyStore = mdir.resolve("server.jks").toFile();
		File fileLocal = mdir.resolve("invoice.txt").toFile();
		FTPSConnection conn = new FTPSConnection();

		// A self-signed server certificate, made with the JDK's keytool.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", fileKeyStore.getPath(),
		                                   "-storepass", "storepass", "-keypass", "storepass", "-alias", "ftp", "-dname", "CN=localhost",
		                                   "-keyalg", "RSA", "-validity", "2").inheritIO().start().waitFor());
		stopServer();
		startServer(fileKeyStore);
		Files.write(fileLocal.toPath(), "paid".getBytes(StandardCharsets.UTF_8));
		conn.setConnectionStrategy(FTPSConnectionStrategy.AUTH_TLS);
		conn.setHost("127.0.0.1").setPort(miPort).setUser("corbit").setPassword("secret").setPassive(true);

		assertTrue(conn.uploadFile(fileLocal, "/secure", "invoice.txt"));
		assertEquals(List.of("invoice.txt"), conn.list("/secure").stream().map(o -> ((FtpFile)o).getFilename()).collect(Collectors.toList()));
		assertEquals("paid", Files.readString(mdir.resolve("home/secure/invoice.txt")));
		conn.disconnect();
	}

	@Test
	void wrongPasswordIsRefused()
	{
		assertThrows(FtpException.class, () -> connection("wrong").list("/"));
	}
}
