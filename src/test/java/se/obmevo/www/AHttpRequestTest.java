package se.obmevo.www;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
}
