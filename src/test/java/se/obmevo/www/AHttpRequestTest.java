package se.obmevo.www;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import se.obmevo.LogListener;
import se.obmevo.corbit.common.SMTPModel;

import org.junit.jupiter.api.Test;

/**
 * The caller information every servlet request writes to the HTML log.
 */
class AHttpRequestTest {

	/** A form POST to the servlet with the given headers and parameters. */
	private static HttpServletRequest request(Map<String, String> mapHeader, Map<String, String> mapParam) {
		return (HttpServletRequest) Proxy.newProxyInstance(AHttpRequestTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getHeaderNames":
						return Collections.enumeration(mapHeader.keySet());
					case "getHeader":
						return mapHeader.get(args[0]);
					case "getParameterNames":
						return Collections.enumeration(mapParam.keySet());
					case "getParameter":
						return mapParam.get(args[0]);
					case "getAttributeNames":
						return Collections.emptyEnumeration();
					case "getParameterMap":
						return Collections.emptyMap();
					case "getMethod":
						return "POST";
					case "getRequestURI":
						return "/CorbitServlet";
					case "getContentLength":
						return 0;
					default:
						return null;
					}
				});
	}

	@Test
	void xmlParameterIsShownAsTextInTheLog() {
		Map<String, String> mapHeader = new LinkedHashMap<>();
		Map<String, String> mapParam = new LinkedHashMap<>();
		mapHeader.put("Content-Type", "application/x-www-form-urlencoded");
		mapParam.put("r", "sendTestEmail");
		mapParam.put("smtp", "<smtp host=\"mail.example.com\" port=\"25\"/>");

		String strLog = AHttpRequest.getCallInformation(request(mapHeader, mapParam));

		assertTrue(strLog.contains("sendTestEmail"), strLog);
		assertTrue(strLog.contains("&lt;smtp host="), strLog);
		assertFalse(strLog.contains("<smtp"), strLog);
	}

	/** The object written to a file, as a client uploads it in a request part */
	private static File uploaded(Map<String, File> mapUploaded, String strPart, Object obj) throws IOException {
		File file = File.createTempFile("part", ".obj");
		file.deleteOnExit();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
		}
		mapUploaded.put(strPart, file);
		return file;
	}

	@Test
	void uploadedObjectIsReadOnlyForProjectAndJavaClasses() throws Exception {
		HttpServletRequest request = request(new LinkedHashMap<>(), new LinkedHashMap<>());
		AHttpRequest requestWww = new AHttpRequest(request, null, null, null) {
			public void closeLogsImpl() {}
			public LogListener createErrorLogger() { return null; }
			public LogListener createLogger() { return null; }
			public String getRequestCommand() { return "upload"; }
			public String getResponseLog() { return ""; }
			public String getSessionID() { return null; }
		};
		com.pelbera.http.AHttpRequest requestHttp = new com.pelbera.http.AHttpRequest(request, null) {
			protected Logger createLogger() { return Logger.getAnonymousLogger(); }
			public String getRequestCommand() { return "upload"; }
			public String getSessionID() { return null; }
		};
		SMTPModel smtp = new SMTPModel();
		smtp.setHost("mail.example.com");
		Map<String, Object> mapValue = new LinkedHashMap<>(Map.of("recipients", List.of("a@example.com"), "smtp", smtp));
		for (Map<String, File> mapUploaded : List.of(requestWww.getUploadedFiles(), requestHttp.getUploadedFiles())) {
			uploaded(mapUploaded, "value", mapValue);
			uploaded(mapUploaded, "address", new InternetAddress("a@example.com"));
		}

		for (Object objValue : List.of(requestWww.getUploadedObjectFromFile("value"), requestHttp.getUploadedObjectFromFile("value"))) {
			assertEquals(List.of("a@example.com"), ((Map<?, ?>) objValue).get("recipients"));
			assertEquals("mail.example.com", ((SMTPModel) ((Map<?, ?>) objValue).get("smtp")).getHost());
		}
		// a class of neither the project nor java.* is not read
		assertNull(requestWww.getUploadedObjectFromFile("address"));
		assertNull(requestHttp.getUploadedObjectFromFile("address"));
	}
}
