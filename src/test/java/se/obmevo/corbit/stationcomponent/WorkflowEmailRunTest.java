package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.appendText;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.folder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.restriction;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.runWorkflow;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.waitFor;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelbera.email.EmailProtocol;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.IWorkflowSourceListener;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.common.wcomponent.filter.FilterEmailModel;
import se.obmevo.corbit.common.wcomponent.source.SourceEmailModel;
import se.obmevo.corbit.service.ServerProcess;
import se.obmevo.corbit.stationcomponent.source.ServerSourceEmail;

/**
 * E-mail sources (IMAP, POP3) on a GreenMail server and the e-mail filter's body, sent date,
 * attachment name and attachment count restrictions, in workflows the server runs: the subjects
 * of the mails that pass are written to a file.
 */
public class WorkflowEmailRunTest {

	private static GreenMail mmail;

	@BeforeAll
	public static void startServer() throws Exception {
		WorkflowRunTest.startServer();
		mmail = new GreenMail(new ServerSetup[] { new ServerSetup(ServerProcess.freePort(), "localhost", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(ServerProcess.freePort(), "localhost", ServerSetup.PROTOCOL_POP3),
				new ServerSetup(ServerProcess.freePort(), "localhost", ServerSetup.PROTOCOL_IMAP) });
		mmail.start();
	}

	@AfterAll
	public static void stopServer() throws Exception {
		if (mmail != null)
			mmail.stop();
		WorkflowRunTest.stopServer();
	}

	/** An e-mail source reading the mailbox of the given user (made here) every second */
	private static SourceEmailModel mailbox(EmailProtocol protocol, String strUser) {
		mmail.setUser(strUser + "@localhost", strUser, "secret");
		SourceEmailModel source = new SourceEmailModel();
		source.setName(strUser + " in");
		source.setProtocol(protocol);
		source.setServerAddress("localhost");
		source.setServerPort(protocol == EmailProtocol.IMAP ? mmail.getImap().getPort() : mmail.getPop3().getPort());
		source.setAccountLogin(strUser);
		source.setAccountPassword("secret");
		source.setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(1));
		return source;
	}

	/** Runs mailbox -> e-mail filter with the restrictions -> subjects appended to subjects.txt */
	private static File runMailWorkflow(SourceEmailModel source, FilterRestrictionModel... rgrestriction) throws Exception {
		File folderOut = folder(source.getAccountLogin() + "Out");
		FilterEmailModel filter = new FilterEmailModel();
		filter.setName("filter of " + source.getAccountLogin());
		for (FilterRestrictionModel restriction : rgrestriction)
			filter.getRestrictions().add(restriction);
		runWorkflow("mail " + source.getAccountLogin(), source, filter, appendText(folderOut, "subjects.txt", "%EMAIL_SUBJECT%;"));
		return new File(folderOut, "subjects.txt");
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	private static MimeMessage message(String strTo, String strSubject, String strBody, String... rgstrAttachment) throws Exception {
		MimeMessage msg = new MimeMessage(GreenMailUtil.getSession(mmail.getSmtp().getServerSetup()));
		msg.setFrom(new InternetAddress("sender@localhost"));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(strTo + "@localhost"));
		msg.setSubject(strSubject);
		msg.setSentDate(new Date());
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart part = new MimeBodyPart();
		part.setText(strBody);
		multipart.addBodyPart(part);
		for (String strName : rgstrAttachment) {
			part = new MimeBodyPart();
			part.setText("content of " + strName);
			part.setFileName(strName);
			multipart.addBodyPart(part);
		}
		msg.setContent(multipart);
		return msg;
	}

	private static void send(MimeMessage msg) throws Exception {
		msg.saveChanges();
		GreenMailUtil.sendMimeMessage(msg);
	}

	/** The subjects written, in any order */
	private static void assertPassed(File fileOut, String... rgstrSubject) throws Exception {
		assertTrue(waitFor(() -> fileOut.exists() && read(fileOut).split(";").length >= rgstrSubject.length), "the mails passed");
		Thread.sleep(3000);
		assertEquals(new TreeSet<String>(Arrays.asList(rgstrSubject)), new TreeSet<String>(Arrays.asList(read(fileOut).split(";"))));
	}

	@Test
	public void imapSourceAndBodyRestriction() throws Exception {
		File fileOut = runMailWorkflow(mailbox(EmailProtocol.IMAP, "imap"), restriction("emailBody", "<value>*invoice*</value>", false));

		send(message("imap", "Pay", "Dear customer,\r\nplease pay the invoice.\r\n"));
		send(message("imap", "Hello", "Just saying hello."));
		// a body of HTML only
		MimeMessage msgHTML = message("imap", "Pay now", "");
		msgHTML.setContent("<p>The <b>invoice</b> is due.</p>", "text/html");
		send(msgHTML);

		assertPassed(fileOut, "Pay", "Pay now");
	}

	@Test
	public void attachmentNameAndCount() throws Exception {
		File fileOut = runMailWorkflow(mailbox(EmailProtocol.POP, "att"), restriction("attName", "<value>*.pdf</value>", false),
				restriction("attCount", "<value compare=\"equals\" value=\"1\"/>", false));

		send(message("att", "One pdf", "see attached", "order.pdf"));
		send(message("att", "Two files", "see attached", "order.pdf", "notes.txt"));
		send(message("att", "No pdf", "see attached", "notes.txt"));
		send(message("att", "Nothing attached", "no attachment"));

		assertPassed(fileOut, "One pdf");
	}

	@Test
	public void sentWithinTheLastHour() throws Exception {
		File fileOut = runMailWorkflow(mailbox(EmailProtocol.POP, "sent"), restriction("emailSent", "<value value=\"1\" unit=\"hour\"/>", false));

		MimeMessage msgOld = message("sent", "Old", "written long ago");
		msgOld.setSentDate(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
		send(msgOld);
		send(message("sent", "New", "written now"));

		assertPassed(fileOut, "New");
	}

	@Test
	public void twoSourcesOnOneServerKeepScanning() throws Exception {
		File fileOut1 = runMailWorkflow(mailbox(EmailProtocol.POP, "pop2"));
		File fileOut2 = runMailWorkflow(mailbox(EmailProtocol.IMAP, "imap2"));
		for (int i = 0; i < 5; i++) {
			send(message("pop2", "First", "handled at a first scan"));
			send(message("imap2", "First", "handled at a first scan"));
		}
		assertTrue(waitFor(() -> read(fileOut1).length() == 30 && read(fileOut2).length() == 30), "first scans");

		send(message("pop2", "Later", "sent after the first scans"));
		send(message("imap2", "Later", "sent after the first scans"));

		assertTrue(waitFor(() -> read(fileOut1).endsWith("Later;") && read(fileOut2).endsWith("Later;")), "both sources still scan");
	}

	@Test
	public void mailWhoseFolderCannotBeOpenedIsNotHandedOnEmpty() throws Exception {
		mmail.setUser("gone@localhost", "gone", "secret");
		ServerSourceEmail source = new ServerSourceEmail();
		source.setProtocol(EmailProtocol.IMAP);
		source.setServerAddress("localhost");
		source.setServerPort(mmail.getImap().getPort());
		source.setAccountLogin("gone");
		source.setAccountPassword("secret");
		// the folder is not (or no longer) on the mail server
		source.setServerFolder("Gone");
		source.doScan(null);
		List<String> lstEvent = new ArrayList<String>();
		source.addSourceListener((IWorkflowSourceListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWorkflowSourceListener.class },
				(proxy, method, rgarg) -> lstEvent.add(method.getName()) && method.getReturnType() == boolean.class ? Boolean.TRUE : null));

		source.startHandle(new SourceDetectedItem(null, "<detected@localhost>", "Gone", "", -1, 0l));

		assertEquals(Arrays.asList("sourceHandleQuestion", "sourceError"), lstEvent, "an error, no empty mail handled");
	}
}
