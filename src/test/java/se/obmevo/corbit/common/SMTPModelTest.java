package se.obmevo.corbit.common;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.logging.Logger;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import se.obmevo.corbit.CorbitSMTPModel;
import se.obmevo.corbit.service.ServerProcess;

/**
 * The SMTP test email (the client's "send test email") against a mail server that accepts the
 * connection but never answers, and sends with all certificates allowed that fail on the login.
 */
public class SMTPModelTest {

	@Test
	public void silentServerFailsInsteadOfHanging() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Thread thrAccept = new Thread(() -> {
				// accept and keep the connection open without a greeting
				try (Socket socket = server.accept()) {
					Thread.sleep(120000);
				} catch (Exception e) {
				}
			});
			thrAccept.setDaemon(true);
			thrAccept.start();

			SMTPModel mod = new SMTPModel();
			mod.setHost("localhost");
			mod.setPort(server.getLocalPort());
			mod.setSenderEmail("corbit@localhost");
			mod.setSenderName("Corbit");
			assertTimeoutPreemptively(Duration.ofSeconds(90),
					() -> assertThrows(MessagingException.class, () -> mod.sendTestEmail("someone@localhost", Logger.getAnonymousLogger())),
					"the send must give up with an error");
			thrAccept.interrupt();
		}
	}

	@Test
	public void wrongPasswordIsReportedWhenAllCertificatesAreAllowed() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(ServerProcess.freePort(), "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			mail.setUser("corbit@localhost", "corbit", "secret");
			// a login failure is no certificate to accept: the send fails with it
			assertThrows(AuthenticationFailedException.class,
					() -> SMTPModel.sendEmail("localhost", mail.getSmtp().getPort(), "corbit", "wrong", "corbit@localhost", "Corbit", false, false,
							"Test", "This is a test email", new String[] { "someone@localhost" }, null, null, null, null, false, true,
							Logger.getAnonymousLogger()));
			// the e-mail action's sender
			CorbitSMTPModel smtp = new CorbitSMTPModel();
			assertThrows(AuthenticationFailedException.class,
					() -> smtp.sendEmail("localhost", mail.getSmtp().getPort(), "corbit", "wrong", "corbit@localhost", "Corbit", false, false,
							"Test", "This is a test email", new String[] { "someone@localhost" }, null, null, null, null, false, true, smtp));
			assertThrows(AuthenticationFailedException.class,
					() -> new com.pelbera.email.SMTPModel().sendEmail("localhost", mail.getSmtp().getPort(), "corbit", "wrong", "corbit@localhost", "Corbit",
							false, false, "Test", "<p>This is a test email</p>", "This is a test email", new String[] { "someone@localhost" }, null, null,
							null, null, true, Logger.getAnonymousLogger()));
		} finally {
			mail.stop();
		}
	}
}
