package se.obmevo.corbit.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Map;

import javax.mail.internet.InternetAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import se.obmevo.corbit.common.util.FTUtil;

/**
 * Java objects that a server sends back (serialized, not as text): the client's object requests and
 * the Cargo user data that FTUtil fetches.
 */
public class ServerObjectResponseTest {

	private HttpServer mserver;

	/** A server (in place of the last one) that answers every request with the object, serialized */
	private String serve(Object obj) throws IOException {
		stop();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream outObject = new ObjectOutputStream(out)) {
			outObject.writeObject(obj);
		}
		mserver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mserver.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, out.size());
			exchange.getResponseBody().write(out.toByteArray());
			exchange.close();
		});
		mserver.start();
		return "http://127.0.0.1:" + mserver.getAddress().getPort() + "/CorbitServlet";
	}

	@AfterEach
	public void stop() {
		if (mserver != null)
			mserver.stop(0);
	}

	private static Hashtable<String, Object> userData(Object objValue) {
		Hashtable<String, Object> table = new Hashtable<>();
		table.put("name", "Anna");
		table.put("value", objValue);
		return table;
	}

	@Test
	public void clientReadsJavaValuesButNoOtherClasses() throws Exception {
		ServerBridge bridge = new ServerBridge();
		bridge.setServlet(serve(userData(7)));
		assertEquals(userData(7), bridge.postObjectResponse(Map.of("r", "object")));

		bridge.setServlet(serve(userData(new InternetAddress("anna@example.com"))));
		assertEquals(null, bridge.postObjectResponse(Map.of("r", "object")));
	}

	@Test
	public void cargoUserDataOfOtherClassesIsNotRead() throws Exception {
		String strServer = serve(userData(7));
		assertEquals(userData(7), FTUtil.getCargoUserData(strServer, "anna", "secret", null));

		String strServerOther = serve(userData(new InternetAddress("anna@example.com")));
		IOException e = assertThrows(IOException.class, () -> FTUtil.getCargoUserData(strServerOther, "anna", "secret", null));
		assertTrue(e.getMessage().contains("REJECTED"), e.getMessage());
	}
}
