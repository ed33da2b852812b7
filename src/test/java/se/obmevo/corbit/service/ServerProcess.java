package se.obmevo.corbit.service;

import com.pelbera.http.AppServerResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Test helper: a Corbit server started as its own process the way the service starts it
 * ({@code java se.obmevo.corbit.service.CorbitService}), in a working folder of its own with a
 * settings file CorbitServer.properties holding free ports and an empty init-license (the
 * product's one-day demo). Requests are posted as the client's ServerBridge posts them.
 */
public class ServerProcess {

	public final File folder;
	public final int portWww;
	public final int portBroadcast;
	private Process mprocess;

	/**
	 * A new working folder under target/work with its settings file; extra settings may be given.
	 */
	public ServerProcess(String strName, String... rgstrExtraSetting) throws IOException {
		folder = Files.createTempDirectory(new File(System.getProperty("user.dir")).toPath(), strName).toFile();
		portWww = freePort();
		portBroadcast = freePort();
		Properties prop = new Properties();
		prop.setProperty("www.port", "" + portWww);
		prop.setProperty("broadcast.host", "localhost");
		prop.setProperty("broadcast.port.tcp", "" + portBroadcast);
		prop.setProperty("init-license", "");
		for (int i = 0; i + 1 < rgstrExtraSetting.length; i += 2) {
			prop.setProperty(rgstrExtraSetting[i], rgstrExtraSetting[i + 1]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(folder, "CorbitServer.properties"))) {
			prop.store(out, null);
		}
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Starts the server and waits until it has left its start-up phase (api-getServerInfo answers
	 * with a Broadcast element).
	 */
	public ServerProcess start() throws Exception {
		List<String> lstCmd = new ArrayList<String>();
		lstCmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		lstCmd.add("-Djava.awt.headless=true");
		lstCmd.add("-cp");
		lstCmd.add(System.getProperty("java.class.path"));
		lstCmd.add(CorbitService.class.getName());
		mprocess = new ProcessBuilder(lstCmd).directory(folder).redirectErrorStream(true)
				.redirectOutput(new File(folder, "console.txt")).start();
		long lEnd = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < lEnd) {
			if (!mprocess.isAlive())
				throw new IllegalStateException("Server ended, see " + new File(folder, "console.txt"));
			try {
				AppServerResponse response = post("api-getServerInfo");
				if (response.getResponseXML().contains("<Broadcast"))
					return this;
			} catch (IOException e) {
				// not listening yet
			}
			Thread.sleep(500);
		}
		throw new IllegalStateException("Server did not start, see " + new File(folder, "console.txt"));
	}

	/**
	 * Stops the server as the system stops a service (its shutdown hook runs).
	 */
	public void stop() throws InterruptedException {
		if (mprocess != null) {
			mprocess.destroy();
			if (!mprocess.waitFor(60, TimeUnit.SECONDS))
				mprocess.destroyForcibly().waitFor();
			mprocess = null;
		}
	}

	public AppServerResponse post(String strRequest, String... rgstrParam) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("r", strRequest);
		for (int i = 0; i + 1 < rgstrParam.length; i += 2) {
			map.put(rgstrParam[i], rgstrParam[i + 1]);
		}
		return new AppServerResponse(postRaw("localhost", map));
	}

	/** This machine's address towards the tests' second host (.ci/test-host makes it). */
	public static final String TEST_HOST_PEER = "10.250.0.1";

	/**
	 * Posts from the tests' second host, network namespace corbit-remote, to the server at
	 * {@link #TEST_HOST_PEER}: a call that is not local.
	 */
	public AppServerResponse postFromTestHost(String strRequest, String... rgstrParam) throws IOException, InterruptedException {
		List<String> lstCmd = new ArrayList<String>(List.of("ip", "netns", "exec", "corbit-remote", "curl", "-s", "--max-time", "60",
				"--form-string", "r=" + strRequest));
		for (int i = 0; i + 1 < rgstrParam.length; i += 2) {
			lstCmd.add("--form-string");
			lstCmd.add(rgstrParam[i] + "=" + rgstrParam[i + 1]);
		}
		lstCmd.add("http://" + TEST_HOST_PEER + ":" + portWww + "/CorbitServlet");
		Process process = new ProcessBuilder(lstCmd).redirectErrorStream(true).start();
		String strXML = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
			throw new IOException("curl from corbit-remote failed: " + strXML);
		return new AppServerResponse(strXML);
	}

	private String postRaw(String strHost, Map<String, String> mapParam) throws IOException {
		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.setCharset(StandardCharsets.UTF_8);
		for (Map.Entry<String, String> e : mapParam.entrySet()) {
			entity.addTextBody(e.getKey(), e.getValue(), ContentType.create("multipart/form-data", "UTF-8"));
		}
		HttpPost post = new HttpPost("http://" + strHost + ":" + portWww + "/CorbitServlet");
		post.setEntity(entity.build());
		post.setConfig(RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(60000).build());
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		}
	}
}
