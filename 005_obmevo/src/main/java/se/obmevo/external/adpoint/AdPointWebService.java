package se.obmevo.external.adpoint;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.w3c.dom.Element;

import se.obmevo.Authentication;
import se.obmevo.ParameterMap;
import se.obmevo.core.LUtil;
import se.obmevo.http.BHttpResponse;

/**
 * Wrapper class for the AdPoint web service methods. The service is called with the user and
 * password of the connection; an initial authentication, when set, logs in to the host first
 * (Windows integrated or regular login).
 */
public class AdPointWebService {

	public static final String PROP_INITIAL_AUTHENTICATION = "AdPointWebService.initialAuthentication";

	private HttpClientContext mcontext = null;
	private CloseableHttpClient mclient = null;
	private String mstrScheme = null;
	private String mstrHost = null;
	private int miPort = 80;
	private String mstrUser = null;
	private String mstrPassword = null;
	private Authentication mauthInitial = null;
	private int miConnectionTimeout = 10000;

	public AdPointWebService(String strScheme, String strHost, int iPort, String strUser, String strPassword,
			Authentication authInitial, int iConnectionTimeout) {
		mstrScheme = strScheme;
		mstrHost = strHost;
		miPort = iPort;
		mstrUser = strUser;
		mstrPassword = strPassword;
		mauthInitial = authInitial;
		miConnectionTimeout = iConnectionTimeout;
	}

	/**
	 * Calls the service's doWork method, which answers with an XML document.
	 * 
	 * @return the response, to be closed by the caller
	 */
	public BHttpResponse callDoWork() throws ClientProtocolException, URISyntaxException, IOException {
		URI uri = new URIBuilder().setScheme(mstrScheme).setHost(mstrHost).setPort(miPort).setPath("/doWork").build();
		HttpGet method = new HttpGet(uri);

		method.setConfig(RequestConfig.custom().setConnectTimeout(miConnectionTimeout).build());
		return new BHttpResponse(getClient().execute(new HttpHost(mstrHost, miPort, mstrScheme), method, getContext()));
	}

	/**
	 * Wraps tag and value in CDATA sections, read back by parseParameterSetup.
	 */
	public static String formatParameterSetup(String strTag, String strValue) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<AdPointInParameter>");
		buffer.append("<tag><![CDATA[").append(strTag).append("]]></tag>");
		buffer.append("<value><![CDATA[").append(strValue).append("]]></value>");
		buffer.append("</AdPointInParameter>");
		return buffer.toString();
	}

	private CloseableHttpClient getClient() {
		if (mclient == null) {
			mclient = HttpClients.createDefault();
		}
		return mclient;
	}

	/**
	 * The context holds the credentials: the connection's user and password, or the initial
	 * authentication's login when one is set.
	 */
	private HttpClientContext getContext() {
		if (mcontext == null) {
			CredentialsProvider provider = new BasicCredentialsProvider();

			if (mauthInitial != null && mauthInitial.isIWALogin()) {
				provider.setCredentials(AuthScope.ANY, new NTCredentials(mauthInitial.getLoginName(),
						mauthInitial.getLoginPassword(), null, mauthInitial.getWindowsDomain()));
			} else if (mauthInitial != null) {
				provider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(mauthInitial.getLoginName(),
						mauthInitial.getLoginPassword()));
			} else {
				provider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(mstrUser, mstrPassword));
			}
			mcontext = HttpClientContext.create();
			mcontext.setCredentialsProvider(provider);
		}
		return mcontext;
	}

	/**
	 * @return the initial authentication of the setup, or null when it is not switched on
	 */
	public static Authentication parseInitialAuthentication(Map<String, String> mapData) {
		if (mapData == null || !"true".equals(mapData.get(PROP_INITIAL_AUTHENTICATION))) {
			return null;
		}
		return new Authentication(mapData.get(Authentication.LOGIN_TYPE), mapData.get(Authentication.USER),
				mapData.get(Authentication.PASSWORD), mapData.get(Authentication.WINDOWS_DOMAIN));
	}

	/**
	 * Parse the formatted XML document with setup parameters.
	 * 
	 * @param elRoot the element ideally with root name of "AdPointInParameter"
	 * @return tag and value, empty when missing
	 */
	public static Map<String, String> parseParameterSetup(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		Map<String, String> hs = new ParameterMap<String, String>();

		hs.put("tag", (String) ((elRoot == null) ? "" : LUtil.getXPathResult(elRoot, "./tag", null, XPathConstants.STRING)));
		hs.put("value", (String) ((elRoot == null) ? "" : LUtil.getXPathResult(elRoot, "./value", null, XPathConstants.STRING)));
		return hs;
	}
}
