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

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;

/**
 * SFTPConnection against a local Apache SSHD server with its SFTP subsystem.
 */
class SFTPConnectionTest
{
	@TempDir
	Path mdir;

	private SshServer mserver;

	@BeforeEach
	void startServer() throws Exception
	{
		Files.createDirectories(mdir.resolve("home"));
		mserver = SshServer.setUpDefaultServer();
		mserver.setHost("127.0.0.1");
		mserver.setPort(0);
		mserver.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(mdir.resolve("hostkey.ser")));
		mserver.setPasswordAuthenticator((strUser, strPassword, session) -> "corbit".equals(strUser) && "secret".equals(strPassword));
		mserver.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		mserver.setFileSystemFactory(new VirtualFileSystemFactory(mdir.resolve("home")));
		mserver.start();
	}

	@AfterEach
	void stopServer() throws Exception
	{
		mserver.stop(true);
	}

	private SFTPConnection connection(String strPassword)
	{
		SFTPConnection conn = new SFTPConnection();
		conn.setHost("127.0.0.1").setPort(mserver.getPort()).setUser("corbit").setPassword(strPassword);
		return conn;
	}

	@Test
	void uploadListsAndDownloads() throws Exception
	{
		File fileLocal = mdir.resolve("scan.pdf").toFile();
		File fileBack = mdir.resolve("back/scan.pdf").toFile();
		SFTPConnection conn = connection("secret");

		Files.write(fileLocal.toPath(), "%PDF-1.4 scan".getBytes(StandardCharsets.UTF_8));
		fileBack.getParentFile().mkdirs();

		assertTrue(conn.uploadFile(fileLocal, "/out/today", "scan.pdf"));
		assertTrue(Files.exists(mdir.resolve("home/out/today/scan.pdf")));

		List<Object> lst = conn.list("/out/today");
		assertEquals(List.of("scan.pdf"), lst.stream().map(o -> ((SftpFile)o).getFilename()).collect(Collectors.toList()));
		assertEquals(13, conn.getFileSize("/out/today/scan.pdf"));

		conn.downloadFile("/out/today/scan.pdf", fileBack);
		assertArrayEquals(Files.readAllBytes(fileLocal.toPath()), Files.readAllBytes(fileBack.toPath()));
		conn.disconnect();
	}

	@Test
	void secondUploadToARelativeFolderLandsInTheSameFolder() throws Exception
	{
		File fileFirst = mdir.resolve("first.txt").toFile();
		File fileSecond = mdir.resolve("second.txt").toFile();
		SFTPConnection conn = connection("secret");

		Files.write(fileFirst.toPath(), "first".getBytes(StandardCharsets.UTF_8));
		Files.write(fileSecond.toPath(), "second".getBytes(StandardCharsets.UTF_8));

		assertTrue(conn.uploadFile(fileFirst, "out", "first.txt"));
		assertTrue(conn.uploadFile(fileSecond, "out", "second.txt"));
		assertEquals("second", Files.readString(mdir.resolve("home/out/second.txt")));
		assertFalse(Files.exists(mdir.resolve("home/out/out")));
		conn.disconnect();
	}

	@Test
	void wrongPasswordIsRefused()
	{
		assertThrows(SftpException.class, () -> connection("wrong").list("/"));
	}
}
