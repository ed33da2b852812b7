package se.obmevo.core;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public abstract class SimpleRESTConnection {
	/**
	 * Key for a string representing the server address
	 */
	public final static String SERVER_ADDRESS = "serverHost";
	/**
	 * Key for an integer representing the port
	 */
	public final static String PORT           = "port";
	/**
	 * Key for a string representing the user to log in with
	 */
	public final static String USER           = "login";
	/**
	 * Key for a string representing the password to log in with
	 */
	public final static String PASSWORD       = "password";
	
	
	
	/**
	 * Constructor.
	 * @param strServer Server address
	 * @param iPort Port to connect to.
	 * @param strUser User to log in.
	 * @param strPassword Password to log in.
	 */
	public SimpleRESTConnection(
			String strServer,
			int iPort,
			String strUser, String strPassword) {
		// Set
		mstrServer = strServer;
		// The value is not checked here; it only ends up in the URLs that getGet and getPost
		// build.
		miPort = iPort;
		mstrUser = strUser;
		mstrPassword = strPassword;
	}

	/**
	 * Get a reference to the Apache HTTP client used by this class.
	 * @param iConnectTimeout Optional connect timeout. Set to 0 to use
	 * no timeout.
	 * @return Reference to a non-null HTTP client.
	 */
	protected HttpClient getClient(int iConnectTimeout) {
		// The client is created once and cached. The timeout given on the first call fixes the
		// timeout for every later call.
		if(mclient == null) {
			// A timeout of 0 or less builds a client without a connect timeout.
			if(iConnectTimeout > 0) {
				RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(iConnectTimeout)
					.build();
				mclient = HttpClientBuilder.create()
						.setDefaultRequestConfig(requestConfig)
						.build();
				requestConfig = null;
			} else {
				mclient = HttpClientBuilder.create().build();
			}
		}
		return mclient;
		
	}
	/**
	 * Get a configured GET request.
	 * @param strParameter Address to the resource at the configured server:
	 * http://server:port/strParameter
	 * @return A configured GET method.
	 */
	public HttpGet getGet(String strParameter) {
		return new HttpGet(  "http://" + mstrServer + ":" + miPort + "/" + (strParameter==null?"":strParameter)  );
	}
	/**
	 * Get a configured POST request.
	 * @param strParameter Address to the resource at the configured server:
	 * http://server:port/strParameter
	 * @return A configured POST method.
	 */
	public HttpPost getPost(String strParameter) {
		return new HttpPost(   "http://" + mstrServer + ":" + miPort + "/" + (strParameter==null?"":strParameter)   );
	}
	/**
	 * Gets a stream to access the response data of a HTTP request.
	 * @param response Reference to a non-null HTTP response.
	 * @return An opened stream. The caller is responsible
	 * for closing it.
	 * @throws IllegalStateException IllegalStateException
	 * @throws IOException IOException
	 */
	public static InputStream getStreamResponse(HttpResponse response) throws IllegalStateException, IOException {
		InputStream stream = null;
			// Throws NullPointerException when the response has no entity.
			stream = response.getEntity().getContent();
		return stream;
	}
	/**
	 * Gets a string to access the response data of a HTTP request.
	 * @param response Reference to a non-null HTTP response.
	 * @return A string containing the entity.
	 */
	public static String getStringResponse(HttpResponse response) throws ParseException, IOException {
		String strRes = null;
			// The entity is read fully into memory and its stream is consumed, so it cannot be
			// read again.
			strRes = EntityUtils.toString(response.getEntity());
		return strRes;
	}
	/**
	 * Is invoked when the REST session has completed, either
	 * on a test/establishing connection or a standard request/response.
	 * If overriding this method, make sure to call through to the super class.
	 */
	public void releaseResources() {}
	/**
	 * This method should establish the connection and return the result of this
	 * initial handshake.
	 */
	public abstract String testConnection(RESTConnectionListener listener);
	
	
	
	/**
	 * HTTP client used. 
	 */
	protected HttpClient mclient;
	/**
	 * Server address.
	 */
	protected String mstrServer;
	/**
	 * Port to connect to.
	 */
	protected int miPort;
	/**
	 * User to log in with.
	 */
	protected String mstrUser;
	/**
	 * Password to log in with.
	 */
	protected String mstrPassword;
}
