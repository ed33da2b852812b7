package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.destination;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.folder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.hotFolder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.runWorkflow;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.waitFor;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.write;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.pubkey.AcceptAllPublickeyAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.common.IFTPConnectionTestDataSource;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;
import se.obmevo.corbit.common.wcomponent.action.ActionFTPModel;
import se.obmevo.corbit.common.wcomponent.action.ActionMoveModel;
import se.obmevo.corbit.common.wcomponent.source.SourceFTPModel;
import se.obmevo.corbit.service.ServerProcess;
import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.FTPSConnectionStrategy;
import se.obmevo.core.ftp.SFTPAuthType;

/**
 * The FTP action uploads and the FTP source downloads over FTPS and SFTP, in workflows on a started
 * server (local test servers: Apache FtpServer with TLS, Apache SSHD with SFTP).
 */
public class WorkflowRemoteRunTest {

	@BeforeAll
	public static void startServer() throws Exception {
		WorkflowRunTest.startServer();
	}

	@AfterAll
	public static void stopServer() throws Exception {
		WorkflowRunTest.stopServer();
	}

	/**
	 * Runs an upload workflow (hot folder to the FTP action) and a download one (FTP source to a
	 * copy, or a move) against a server of the given type on the port whose home is folderHome;
	 * checks that a dropped file went up and came down again, and that a move takes it off the
	 * server. With a private key file, the upload logs in with the key instead of the password.
	 */
	private static void uploadAndDownload(String strName, FTPConnectionType type, int iPort, File folderHome, boolean fMove, File fileKey)
			throws Exception {
		File folderIn = folder(strName + "In");
		File folderOut = folder(strName + "Out");
		Files.createDirectories(new File(folderHome, "up").toPath());
		ActionFTPModel upload = new ActionFTPModel();
		DestinationModel dest = new DestinationModel();
		dest.setRoutingFolder("up");
		upload.setName(strName + " upload");
		upload.setModelProperty("destinationXML", StringUtil.formatXML(dest.toXMLElement()));
		SourceFTPModel download = new SourceFTPModel();
		download.setName(strName + " in");
		download.setFTPServerPath("up");
		download.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
		for (IFTPConnectionTestDataSource conn : new IFTPConnectionTestDataSource[] { upload, download }) {
			conn.setFTPConnectionType(type);
			conn.setFTPSConnectionStrategy(FTPSConnectionStrategy.IMPLICIT_SSL);
			conn.setFTPServerAddress("localhost");
			conn.setFTPServerPort(iPort);
			conn.setFTPUser("corbit");
			conn.setFTPPassword("secret");
			conn.setFTPPassive(true);
		}
		if (fileKey != null) {
			upload.setSFTPAuthType(SFTPAuthType.PUBLIC_KEY);
			upload.setSFTPAuthPublicKeyPrivateKeyPath(fileKey.getPath());
			upload.setFTPPassword("");
		}
		runWorkflow(strName + " upload", hotFolder(folderIn), upload);
		runWorkflow(strName + " source", download, destination(fMove ? new ActionMoveModel() : new ActionCopyModel(), folderOut));

		write(new File(folderIn, "f.txt"), "over " + strName);

		assertTrue(waitFor(() -> new File(folderOut, "f.txt").length() > 0), "uploaded, then downloaded by the FTP source");
		assertEquals("over " + strName, new String(Files.readAllBytes(new File(folderOut, "f.txt").toPath()), StandardCharsets.UTF_8));
		File fileRemote = new File(folderHome, "up/f.txt");
		assertTrue(fMove ? waitFor(() -> !fileRemote.exists()) : fileRemote.exists(), fMove ? "moved off the server" : "a copy leaves it there");
	}

	@Test
	public void ftpsUploadAndSource() throws Exception {
		File folderHome = folder("ftpsHome");
		File fileKeyStore = new File(WorkflowRunTest.mserver.folder, "ftps.jks");
		// a self-signed server certificate, made with the JDK's keytool
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", fileKeyStore.getPath(),
				"-storepass", "storepass", "-keypass", "storepass", "-alias", "ftp", "-dname", "CN=localhost", "-keyalg", "RSA", "-validity", "2")
				.inheritIO().start().waitFor());
		int iPort = ServerProcess.freePort();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(iPort);
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(fileKeyStore);
		ssl.setKeystorePassword("storepass");
		listener.setSslConfiguration(ssl.createSslConfiguration());
		// TLS from the first byte: a plain FTP client gets no answer
		listener.setImplicitSsl(true);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("corbit");
		user.setPassword("secret");
		user.setHomeDirectory(folderHome.getPath());
		user.setAuthorities(List.of(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		FtpServer ftp = factory.createServer();
		ftp.start();
		try {
			uploadAndDownload("ftps", FTPConnectionType.FTPS, iPort, folderHome, false, null);
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void sftpUploadAndSource() throws Exception {
		File folderHome = folder("sftpHome");
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		sshd.setPort(ServerProcess.freePort());
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(WorkflowRunTest.mserver.folder, "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((strUser, strPassword, session) -> "corbit".equals(strUser) && "secret".equals(strPassword));
		sshd.setPublickeyAuthenticator(AcceptAllPublickeyAuthenticator.INSTANCE);
		File fileKey = new File(WorkflowRunTest.mserver.folder, "id_rsa");
		KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048).writePrivateKey(fileKey.getPath());
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(folderHome.toPath()));
		sshd.start();
		try {
			uploadAndDownload("sftp", FTPConnectionType.SFTP, sshd.getPort(), folderHome, true, fileKey);
		} finally {
			sshd.stop(true);
		}
	}
}
