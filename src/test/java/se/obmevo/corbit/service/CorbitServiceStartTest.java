package se.obmevo.corbit.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelbera.http.AppServerResponse;

import java.io.File;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The server starts as CorbitService.main starts it, in a fresh working folder: it takes the demo
 * licence, creates its Derby database, opens the broker port and answers api-getServerInfo.
 */
public class CorbitServiceStartTest {

	@Test
	public void startsAndAnswersServerInfo() throws Exception {
		ServerProcess server = new ServerProcess("start");
		try {
			server.start();

			AppServerResponse response = server.post("api-getServerInfo");
			assertEquals(0, response.getResponseResult());
			Element elServer = (Element) response.getResponseBodyElement().getElementsByTagName("Server").item(0);
			assertEquals("7", elServer.getAttribute("serverMajorVersion"));
			Element elBroadcast = (Element) response.getResponseBodyElement().getElementsByTagName("Broadcast").item(0);
			assertEquals("" + server.portBroadcast, elBroadcast.getAttribute("portTCP"));

			assertTrue(new File(server.folder, "lic").length() > 0, "demo licence written");
			assertTrue(new File(server.folder, "_db").isDirectory(), "database folder");
			try (Socket socket = new Socket("localhost", server.portBroadcast)) {
				assertTrue(socket.isConnected(), "broker listens");
			}
		} finally {
			server.stop();
		}
	}
}
