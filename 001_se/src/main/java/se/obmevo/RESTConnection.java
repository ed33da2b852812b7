/*
 * Builds and sends one HTTP request per call and returns the status, reason and body in a map.
 * Parameters, files, headers and an optional JSON object are collected first through the add and
 * set methods. Call then picks the request class from the calling type: GET and DELETE put
 * parameters in the query string, while POST and PUT send either a multipart body or the JSON
 * text. The HTTP client is created on the first call and kept for later calls.
 */
package se.obmevo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.KerberosSchemeFactory;
import org.apache.http.impl.auth.SPNegoSchemeFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import se.obmevo.auth.JCIFSNTLMSchemeFactory;
import se.obmevo.core.LUtil;

/**
 * Connection used to make REST calls and collect the response.
 */
public class RESTConnection
{
	/**
	 * Turns a response entity into a string on its own thread and keeps either the text or the
	 * exception, so the caller can read both after the thread has ended.
	 */
	public static class StringResponseReader extends Thread
	{
		protected HttpResponse	mresponse;
		protected String		mstrResponse;
		protected Exception		mexception;

		public StringResponseReader (HttpResponse response)
		{
			super (LUtil.getMainThreadGroup (), "Response reader");
			mresponse = response;
		}

		public Exception getException ()
		{
			return (mexception);
		}

		public String getResponse ()
		{
			return (mstrResponse);
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run ()
		{
			try
			{
				// Only ParseException and IOException are stored; any other exception ends the
				// thread with both fields left null.
				mstrResponse = EntityUtils.toString (mresponse.getEntity ());
			}
			catch (ParseException e)
			{
				mexception = e;
			}
			catch (IOException e)
			{
				mexception = e;
			}
		}
	}

	/**
	 * Client whose auth registry maps the NTLM, Basic, Digest, Negotiate and Kerberos scheme names
	 * to their factories, NTLM going through JCIFSNTLMSchemeFactory.
	 */
	protected static CloseableHttpClient createClient ()
	{
		Registry <AuthSchemeProvider> authSchemeRegistry = RegistryBuilder.<AuthSchemeProvider>create ()
			.register ("NTLM", new JCIFSNTLMSchemeFactory ())
			.register ("Basic", new BasicSchemeFactory ())
			.register ("Digest", new DigestSchemeFactory ())
			.register ("Negotiate", new SPNegoSchemeFactory ())
			.register ("Kerberos", new KerberosSchemeFactory ())
			.build ();
		return (HttpClients.custom ().setDefaultAuthSchemeRegistry (authSchemeRegistry).build ());
	}

	/**
	 * Client for https URIs, built on an SSL context with no key or trust material added; it gets
	 * neither the connect timeout nor the auth registry above.
	 */
	protected static CloseableHttpClient createClientSsl () throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException
	{
		SSLContext sslContext = SSLContextBuilder.create ().build ();
		SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory (sslContext);
		return (HttpClients.custom ().setSSLSocketFactory (connectionFactory).build ());
	}

	private CloseableHttpClient mclient;
	private String mstrURI;
	private RESTCallType mCallingType;
	private Charset mcharset;
	/**
	 * These lists are created lazily by their getters, so they stay null until the first add or
	 * call.
	 */
	private List<RESTParameter> mlstParameter;
	private List<RESTFileParameter> mlstFile;
	private List<RESTHeader> mlstHeader;
	/**
	 * When non-null, POST and PUT send this object as the body instead of parameters and files.
	 */
	private JSONObject mjson;

	public RESTConnection (String strURI, RESTCallType callingType, Charset charset)
	{
		mstrURI = strURI;
		mCallingType = callingType;
		// A null charset falls back to UTF-8, so getCharset never returns null.
		mcharset = (charset == null? Charset.forName ("UTF-8") : charset);
	}

	/**
	 * Add a file parameter.
	 * @param file file parameter
	 */
	public void addFile (RESTFileParameter file)
	{
		getFiles ().add (file);
	}

	/**
	 * Add all a list of file parameter.
	 * @param lstFile list of file parameter
	 */
	public void addFiles (List <RESTFileParameter> lstFile)
	{
		for (RESTFileParameter file : lstFile)
		{
			addFile (file);
		}
	}

	/**
	 * Add a header parameter.
	 * @param header header parameter
	 */
	public void addHeader (RESTHeader header)
	{
		getHeaders ().add (header);
	}

	/**
	 * Add all a list of header parameter.
	 * @param lstHeader list of header parameter
	 */
	public void addHeaders (List <RESTHeader> lstHeader)
	{
		for (RESTHeader header : lstHeader)
		{
			addHeader (header);
		}
	}

	/**
	 * Add a normal parameter.
	 * @param parameter parameter
	 */
	public void addParameter (RESTParameter parameter)
	{
		getParameters ().add (parameter);
	}

	/**
	 * Add all a list of normal parameters.
	 * @param lstParameters list of normal parameters
	 */
	public void addParameters (List <RESTParameter> lstParameters)
	{
		for (RESTParameter parameter : lstParameters)
		{
			addParameter (parameter);
		}
	}

	public Map <String, Object> call (int iConnectTimeout, LogListener listener) throws Exception
	{
		return (call (iConnectTimeout, listener, null));
	}

	public Map <String, Object> call (int iConnectTimeout, Logger logger) throws Exception
	{
		return (call (iConnectTimeout, null, logger));
	}

	/**
	 * Exceptions from URI building and request execution propagate to the caller, while failures
	 * while reading the body are stored in the map.
	 */
	public Map <String, Object> call (int iConnectTimeout, LogListener listener, Logger logger) throws Exception
	{
		CloseableHttpClient client = null;
		HttpRequestBase method = null;
		CloseableHttpResponse response = null;
		StringResponseReader reader = null;
		String strResponse = null;
		Map <String, Object> mapResult = new HashMap <String, Object> ();

		client = getClient (iConnectTimeout);
		switch (getCallingType ())
		{
		case POST:
		case PUT:
			// The inner switch repeats the type test so the matching request class is built;
			// setting the entity later casts method back to that class.
			switch (getCallingType ())
			{
				case POST:
					method = new HttpPost (getURI ());
					break;
				case PUT:
					method = new HttpPut (getURI ());
					break;
				default:
					break;
			}
			MultipartEntityBuilder entityMultipart = null;
			HttpEntity entity = null;

			entityMultipart = LUtil.createCargoEntityBuilder (null);
			entityMultipart.setCharset (getCharset ());
			if (!isJsonRequest ())
			{
				for (RESTParameter parameter : getParameters ())
				{
					// Parameters whose trimmed key is empty are skipped, and the trimmed key
					// becomes the part name, with the value sent as text in the connection
					// charset.
					if (parameter.getKey ().trim ().length () > 0)
					{
						entityMultipart.addTextBody (parameter.getKey ().trim (), parameter.getValue (), ContentType.create ("multipart/form-data", getCharset ()));
					}
				}
				for (RESTFileParameter file : getFiles ())
				{
					// Files are sent only in the multipart form; JSON requests, GET and DELETE
					// ignore them.
					entityMultipart.addPart (file.getKey (), new FileBody (file.getFile ()));
				}
				entity = entityMultipart.build ();
			}
			else
			{
				// The StringEntity is built with the connection charset.
				entity = new StringEntity (getJson ().toString (), getCharset ());
				((StringEntity) entity).setContentEncoding (new BasicHeader ("Content-Type", "application/json"));
				((StringEntity) entity).setContentType ("application/json");
			}
			switch (getCallingType ())
			{
				case POST:
					((HttpPost) method).setEntity (entity);
					break;
				case PUT:
					((HttpPut) method).setEntity (entity);
					break;
				default:
					break;
			}
			entityMultipart = null;
			break;
		case DELETE:
			URIBuilder builderDelete = new URIBuilder (getURI ());

			for (RESTParameter parameter : getParameters ())
			{
				builderDelete.addParameter (parameter.getKey (), parameter.getValue ());
			}
			method = new HttpDelete (builderDelete.build ());
			builderDelete = null;
			break;
		case GET:
			URIBuilder builderGet = new URIBuilder (getURI ());

			for (RESTParameter parameter : getParameters ())
			{
				builderGet.addParameter (parameter.getKey (), parameter.getValue ());
			}
			method = new HttpGet (builderGet.build ());
			builderGet = null;
			break;
		default:
			break;
		}
		// Headers are added after the method is built, so they apply to every calling type
		// unfiltered.
		for (RESTHeader header : getHeaders ())
		{
			method.addHeader (header.getKey (), header.getValue ());
		}
		response = client.execute (method);
		// Status code and reason are stored before the body is read, so they are present even when
		// reading fails.
		mapResult.put ("response.code", Integer.valueOf (response.getStatusLine ().getStatusCode ()));
		mapResult.put ("response.reason", response.getStatusLine ().getReasonPhrase ());
		try
		{
			// Read the response body in a separate thread and wait for it to finish
			reader = new StringResponseReader (response);
			reader.start ();
			// Polls every 10 ms; interrupts are swallowed, so the loop ends only when the reader
			// thread finishes.
			while (reader.isAlive ())
			{
				try
				{
					Thread.sleep (10);
				}
				catch (InterruptedException e)
				{
					// Catched by default, does nothing...
				}
			}
			// Rethrowing sends the stored exception to the catch below, which records it as
			// response.exception.
			if (reader.getException () != null)
			{
				throw (reader.getException ());
			}
			strResponse = reader.getResponse ();
			mapResult.put ("response.raw", strResponse);
		}
		catch (Exception e)
		{
			mapResult.put ("response.exception", e);
		}
		finally
		{
			try
			{
				// Closing the response releases its connection; the client stays open for reuse.
				response.close ();
			}
			catch (Exception e)
			{
				// Catched by default, does nothing...
			}
		}
		client = null;
		method = null;
		response = null;
		reader = null;
		strResponse = null;
		return (mapResult);
	}

	public RESTCallType getCallingType ()
	{
		return (mCallingType);
	}

	public Charset getCharset ()
	{
		return (mcharset);
	}

	/**
	 * The timeout only counts when the client is first created; later values are ignored. A URI
	 * starting with https in any letter case selects the SSL client. If building that client
	 * fails, the stack trace is printed and mclient stays null, so the next call tries again.
	 */
	private CloseableHttpClient getClient (int iConnectTimeout)
	{
		if (mclient == null)
		{
			if (getURI ().toLowerCase ().startsWith ("https"))
			{
				try
				{
					mclient = createClientSsl ();
				}
				catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e)
				{
					e.printStackTrace ();
				}
			}
			else if (iConnectTimeout > 0)
			{
				RequestConfig requestConfig = RequestConfig.custom ().setConnectTimeout (iConnectTimeout).build ();
				mclient = HttpClientBuilder.create ().setDefaultRequestConfig (requestConfig).build ();
				requestConfig = null;
			}
			else
			{
				mclient = HttpClientBuilder.create ().build ();
			}
		}
		return (mclient);
	}

	private List <RESTFileParameter> getFiles ()
	{
		if (mlstFile == null)
		{
			mlstFile = new ArrayList <RESTFileParameter> ();
		}
		return (mlstFile);
	}

	private List <RESTHeader> getHeaders ()
	{
		if (mlstHeader == null)
		{
			mlstHeader = new ArrayList <RESTHeader> ();
		}
		return (mlstHeader);
	}

	public JSONObject getJson ()
	{
		return (mjson);
	}

	private List <RESTParameter> getParameters ()
	{
		if (mlstParameter == null)
		{
			mlstParameter = new ArrayList <RESTParameter> ();
		}
		return (mlstParameter);
	}

	public String getURI ()
	{
		return (mstrURI);
	}

	public boolean isJsonRequest ()
	{
		if (getJson () != null)
		{
			return (true);
		}
		else
		{
			return (false);
		}
	}

	/**
	 * Passing null switches POST and PUT back to the multipart form.
	 */
	public void setJsonRequest (JSONObject json)
	{
		mjson = json;
	}
}
