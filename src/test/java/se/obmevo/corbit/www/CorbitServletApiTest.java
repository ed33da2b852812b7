package se.obmevo.corbit.www;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelbera.IPropertyModel;
import com.pelbera.IVersionModel;
import com.pelbera.http.AppServerResponse;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPathConstants;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Element;

import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.common.CorbitUserRole;
import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.wcomponent.source.SourceFolderModel;
import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.service.ServerProcess;

/**
 * Each request of the HTTP API against one server started as the service starts it: answers as
 * the client's ServerBridge reads them, changes broadcast on the client's JMS topics, saved data
 * still there after a restart; and the rules of logins and sessions for calls from another address.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CorbitServletApiTest {

	private static final String[] TOPICS = { "topic.smtp", "topic.user", "topic.systemBucket", "topic.customized.iptc",
			"topic.customized.xmp", "topic.integrationTool", "topic.workflow", "topic.workflow.component" };

	private static ServerProcess mserver;
	private static Connection mconnJMS;
	private static final Map<String, BlockingQueue<Message>> mmapMessages = new ConcurrentHashMap<String, BlockingQueue<Message>>();

	@BeforeAll
	public static void startServer() throws Exception {
		mserver = new ServerProcess("api").start();
		listen();
	}

	@AfterAll
	public static void stopServer() throws Exception {
		if (mconnJMS != null)
			mconnJMS.close();
		mserver.stop();
	}

	private static void listen() throws Exception {
		mconnJMS = new ActiveMQConnectionFactory("tcp://localhost:" + mserver.portBroadcast).createConnection();
		Session session = mconnJMS.createSession(false, Session.AUTO_ACKNOWLEDGE);
		for (String strTopic : TOPICS) {
			BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
			mmapMessages.put(strTopic, queue);
			MessageConsumer consumer = session.createConsumer(session.createTopic(strTopic));
			consumer.setMessageListener(queue::add);
		}
		mconnJMS.start();
	}

	/** The next message on a topic, its type checked; returns the model XML it carries. */
	private static String broadcast(String strTopic, String strType) throws Exception {
		Message msg = mmapMessages.get(strTopic).poll(20, TimeUnit.SECONDS);
		assertNotNull(msg, "message on " + strTopic);
		assertEquals(strType, msg.getStringProperty("type"));
		return msg.getStringProperty("modelXML");
	}

	/** The model's XML as the client's ServerBridge posts it (checked, its VCID set). */
	private static String xml(IPropertyModel mod) throws Exception {
		if (mod instanceof IVersionModel)
			((IVersionModel) mod).getVCID();
		mod.checkModelProperties();
		return StringUtil.formatXML(mod.toXML());
	}

	private static AppServerResponse ok(AppServerResponse response) {
		assertEquals(0, response.getResponseResult(), response.getResponseXML());
		return response;
	}

	private static Element systemSetup() throws Exception {
		return ok(mserver.post("api-getSystemSetup")).getResponseBodyElement();
	}

	private static String count(String strElement, String strAttribute) throws Exception {
		return ((Element) systemSetup().getElementsByTagName(strElement).item(0)).getAttribute(strAttribute);
	}

	private static CorbitUserModel user(String strLogin, String strPassword, CorbitUserRole role) {
		CorbitUserModel mod = new CorbitUserModel();
		mod.setName(strLogin);
		mod.setLogin(strLogin);
		mod.setPassword(strPassword);
		mod.setRole(role);
		return mod;
	}

	private static SMTPModel smtp(String strName, int iPort) {
		SMTPModel mod = new SMTPModel();
		mod.setName(strName);
		mod.setHost("localhost");
		mod.setPort(iPort);
		mod.setSenderEmail("corbit@localhost");
		mod.setSenderName("Corbit");
		return mod;
	}

	@Test
	@Order(1)
	public void serverInfoAndLocalLogin() throws Exception {
		AppServerResponse response = ok(mserver.post("api-getServerInfo"));
		Element elBroadcast = (Element) response.getResponseBodyElement().getElementsByTagName("Broadcast").item(0);
		assertEquals("" + mserver.portBroadcast, elBroadcast.getAttribute("portTCP"));
		assertEquals("7", ((Element) response.getResponseBodyElement().getElementsByTagName("Server").item(0)).getAttribute("serverMajorVersion"));
		assertTrue(new File(mserver.folder, "lic").length() > 0, "demo licence written");
		assertTrue(new File(mserver.folder, "_db").isDirectory(), "database folder");

		response = ok(mserver.post("api-login"));
		Element elUser = (Element) response.getResponseBodyElement().getElementsByTagName("User").item(0);
		assertEquals("true", elUser.getAttribute("loginSuccess"));
		assertTrue(response.getSID() != null && !response.getSID().isEmpty(), "session started");
		Element elServer = (Element) response.getResponseBodyElement().getElementsByTagName("Server").item(0);
		assertEquals("3", elServer.getAttribute("license-type"), "one-day demo licence");
	}

	@Test
	@Order(2)
	public void systemSetupListsComponentClasses() throws Exception {
		Element elSetup = systemSetup();
		assertTrue(elSetup.getElementsByTagName("workflowComponentClass").getLength() > 10);
		assertEquals(4, elSetup.getElementsByTagName("toolSetup").getLength());
	}

	@Test
	@Order(3)
	public void smtpSavedAndDeleted() throws Exception {
		SMTPModel mod = smtp("Local mail", 25);
		ok(mserver.post("api-saveSMTP", "dataXML", xml(mod)));
		assertTrue(broadcast("topic.smtp", "item.added").contains("Local mail"));
		assertEquals("1", count("smtpListData", "smtpCount"));

		ok(mserver.post("api-deleteSMTP", "dataVCID", mod.getVCID()));
		broadcast("topic.smtp", "item.removed");
		assertEquals("0", count("smtpListData", "smtpCount"));
	}

	@Test
	@Order(4)
	public void testEmailSentToLocalMailServer() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(ServerProcess.freePort(), "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			ok(mserver.post("sendTestEmail", "smtp", xml(smtp("Test", mail.getSmtp().getPort())), "e", "someone@localhost"));
			assertTrue(mail.waitForIncomingEmail(20000, 1));
			assertEquals("someone@localhost", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			mail.stop();
		}
	}

	@Test
	@Order(5)
	public void userSavedLogsInFromTheTestHostAndIsDeleted() throws Exception {
		CorbitUserModel mod = user("reader", "pw1", CorbitUserRole.READ);
		ok(mserver.post("api-saveUser", "dataXML", xml(mod)));
		assertTrue(broadcast("topic.user", "item.added").contains("reader"));

		// a stored user with its password: logged in, read-only
		AppServerResponse response = ok(mserver.postFromTestHost("api-login", "u", "reader", "ep", StringUtil.encodePassword("pw1")));
		Element elUser = (Element) response.getResponseBodyElement().getElementsByTagName("User").item(0);
		assertEquals("true", elUser.getAttribute("loginSuccess"));
		assertEquals("true", elUser.getAttribute("readonly"));
		// the session holds the user for later calls
		ok(mserver.postFromTestHost("api-getSystemSetup", "sid", response.getSID()));

		ok(mserver.post("api-deleteUser", "dataVCID", mod.getVCID()));
		broadcast("topic.user", "item.removed");
		response = mserver.postFromTestHost("api-login", "u", "reader", "ep", StringUtil.encodePassword("pw1"));
		assertNotEquals(0, response.getResponseResult(), "deleted user refused");
	}

	@Test
	@Order(6)
	public void callsFromTheTestHostNeedAUser() throws Exception {
		ok(mserver.post("api-saveUser", "dataXML", xml(user("editor", "right", CorbitUserRole.ADMIN))));
		broadcast("topic.user", "item.added");

		AppServerResponse response = mserver.postFromTestHost("api-login", "u", "editor", "ep", StringUtil.encodePassword("wrong"));
		assertNotEquals(0, response.getResponseResult(), "wrong password refused");
		response = mserver.postFromTestHost("api-getSystemSetup", "sid", "unknown-session");
		assertNotEquals(0, response.getResponseResult(), "unknown session refused");
		assertTrue(response.hasWarningOrError());
		// getServerInfo needs no user, but tells the login failed
		response = ok(mserver.postFromTestHost("api-getServerInfo"));
		assertEquals("false", ((Element) response.getResponseBodyElement().getElementsByTagName("User").item(0)).getAttribute("loginSuccess"));
	}

	@Test
	@Order(7)
	public void systemBucketSavedAndDeleted() throws Exception {
		BucketModel mod = new BucketModel("customer", "ACME");
		mod.setName("customer");
		ok(mserver.post("api-saveSystemBucket", "dataXML", xml(mod)));
		assertTrue(broadcast("topic.systemBucket", "item.added").contains("ACME"));
		assertEquals("1", count("systemBucketListData", "systemBucketCount"));

		ok(mserver.post("api-deleteSystemBucket", "dataVCID", mod.getVCID()));
		broadcast("topic.systemBucket", "item.removed");
		assertEquals("0", count("systemBucketListData", "systemBucketCount"));
	}

	@Test
	@Order(8)
	public void customIPTCSavedAndDeleted() throws Exception {
		IPTCModel mod = new IPTCModel();
		mod.setName("Region code");
		mod.setField(200);
		mod.setCustom(true);
		ok(mserver.post("api-saveIPTC", "dataXML", xml(mod)));
		broadcast("topic.customized.iptc", "item.added");
		assertEquals("1", count("customizedIPTCListData", "dataCount"));

		ok(mserver.post("api-deleteIPTC", "dataVCID", mod.getVCID()));
		broadcast("topic.customized.iptc", "item.removed");
		assertEquals("0", count("customizedIPTCListData", "dataCount"));
	}

	@Test
	@Order(9)
	public void customXMPSavedAndDeleted() throws Exception {
		XMPModel mod = new XMPModel();
		mod.setName("Job");
		mod.setNamespaceURI("http://example.org/job/");
		mod.setPrefix("job");
		mod.setPropertyName("number");
		ok(mserver.post("api-saveXMP", "dataXML", xml(mod)));
		broadcast("topic.customized.xmp", "item.added");
		assertEquals("1", count("customXMPListData", "dataCount"));

		ok(mserver.post("api-deleteXMP", "dataVCID", mod.getVCID()));
		broadcast("topic.customized.xmp", "item.removed");
		assertEquals("0", count("customXMPListData", "dataCount"));
	}

	@Test
	@Order(10)
	public void integrationToolSetupSaved() throws Exception {
		String strSetup = "<toolSetup tool-id=\"imagemagick\"><exe-path>/usr/bin/convert</exe-path></toolSetup>";
		AppServerResponse response = ok(mserver.post("api-saveIntegrationToolSetup", "toolID", "imagemagick", "dataXML", strSetup));
		assertTrue(response.getResponseBodyXML().contains("/usr/bin/convert"));
		// the tool's status and version changes with its new path are broadcast beside its setup change
		Message msg;
		do {
			msg = mmapMessages.get("topic.integrationTool").poll(20, TimeUnit.SECONDS);
			assertNotNull(msg, "setup change broadcast");
		} while (!"setupChange".equals(msg.getStringProperty("type")));
		assertEquals("imagemagick", msg.getStringProperty("tool-id"));
		assertTrue(StringUtil.formatXML(systemSetup()).contains("<exe-path>/usr/bin/convert</exe-path>"));
	}

	@Test
	@Order(11)
	public void workflowSavedRunAndDeleted() throws Exception {
		ServerWorkflowModel mod = new ServerWorkflowModel();
		mod.setName("Flow one");
		ok(mserver.post("api-saveWorkflow", "dataXML", xml(mod)));
		assertTrue(broadcast("topic.workflow", "item.added").contains("Flow one"));
		assertEquals("1", count("workflowListData", "workflowCount"));

		ok(mserver.post("api-setWorkflowRunningState", "dataVCID", mod.getVCID(), "stateRun", "true"));
		assertNotNull(broadcast("topic.workflow", "item.modified"));
		ok(mserver.post("api-setWorkflowRunningState", "dataVCID", mod.getVCID(), "stateRun", "false"));

		ok(mserver.post("api-deleteWorkflow", "dataVCID", mod.getVCID()));
		assertEquals("0", count("workflowListData", "workflowCount"));
	}

	@Test
	@Order(12)
	public void workflowComponentSavedAndDeleted() throws Exception {
		SourceFolderModel mod = new SourceFolderModel();
		mod.setName("Hot folder");
		ok(mserver.post("api-saveWorkflowComponent", "dataXML", xml(mod)));
		assertTrue(broadcast("topic.workflow.component", "item.added").contains("Hot folder"));
		assertEquals("1", count("wComponentListData", "sourceCount"));

		ok(mserver.post("api-deleteWorkflowComponent", "dataVCID", mod.getVCID()));
		broadcast("topic.workflow.component", "item.removed");
		assertEquals("0", count("wComponentListData", "sourceCount"));
	}

	@Test
	@Order(13)
	public void madeUpLicenceRefused() throws Exception {
		AppServerResponse response = mserver.post("api-updateLicense", "license", "ABCD-1234-EFGH-5678");
		assertNotEquals(0, response.getResponseResult(), response.getResponseXML());
		// the demo stays in force
		Element elServer = (Element) ok(mserver.post("api-login")).getResponseBodyElement().getElementsByTagName("Server").item(0);
		assertEquals("3", elServer.getAttribute("license-type"));
	}

	@Test
	@Order(14)
	public void savedDataKeptOverRestart() throws Exception {
		ok(mserver.post("api-saveSMTP", "dataXML", xml(smtp("Kept", 25))));
		ok(mserver.post("api-saveUser", "dataXML", xml(user("keeper", "pw2", CorbitUserRole.ADMIN))));
		mconnJMS.close();
		mconnJMS = null;
		mserver.stop();
		mserver.start();

		assertEquals("1", count("smtpListData", "smtpCount"));
		AppServerResponse response = ok(mserver.postFromTestHost("api-login", "u", "keeper", "ep", StringUtil.encodePassword("pw2")));
		assertEquals("true", ((Element) response.getResponseBodyElement().getElementsByTagName("User").item(0)).getAttribute("loginSuccess"));
	}

	@Test
	@Order(15)
	public void multiLineTextKeptOverRestart() throws Exception {
		ActionTextFileModel mod = new ActionTextFileModel();
		mod.setName("Two lines");
		mod.setTextContent("%F%.%E% %D[HH:mm:ss]%\nsecond line\n");
		ok(mserver.post("api-saveWorkflowComponent", "dataXML", xml(mod)));
		mserver.stop();
		mserver.start();

		// read from the database table at the start, as the client reads it; saved unchanged, it reads the same again
		for (int i = 0; i < 2; i++) {
			ActionTextFileModel modRead = new ActionTextFileModel();
			modRead.setXML((Element) StringUtil.getXPathResult(systemSetup(), "//wComponentListData/*", null, XPathConstants.NODE));
			assertEquals("%F%.%E% %D[HH:mm:ss]%\nsecond line\n", modRead.getTextContent());
			ok(mserver.post("api-saveWorkflowComponent", "dataXML", xml(modRead)));
		}
	}
}
