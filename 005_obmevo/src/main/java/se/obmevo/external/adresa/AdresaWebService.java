/*
 * Wraps calls to a remote HTTP web service and turns its XML replies into lists of titles,
 * editions and publications. Each call method builds a list of query parameters or a JSON body and
 * passes it to execute, which builds the URI with createURI and sends the request through a lazily
 * built client, host and context that every later request reuses. The list getters run one call
 * each, walk the reply with XPath, drop entries equal to ones already collected, and close the
 * response in a finally block. A set of static helpers writes small XML strings for setup
 * parameters and set-info data and parses those strings back into maps with fixed keys.
 */
package se.obmevo.external.adresa;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.KerberosSchemeFactory;
import org.apache.http.impl.auth.SPNegoSchemeFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.LogListener;
import se.obmevo.ParameterMap;
import se.obmevo.auth.JCIFSNTLMSchemeFactory;
import se.obmevo.core.LUtil;
import se.obmevo.http.BHttpResponse;

/**
 * Wrapper class for the AdResa web service methods.
 *
 */
public class AdresaWebService {

	private static final int GET = 1;
	private static final int POST = 2;

	public static final String PROP_CONNECTION_SCHEME = "AdresaWebService.connectionScheme";
	public static final String PROP_CONNECTION_HOST = "AdresaWebService.connectionHost";
	public static final String PROP_CONNECTION_PORT = "AdresaWebService.connectionPort";
	public static final String PROP_CONNECTION_BASE_PATH = "AdresaWebService.basePath";
	public static final String PROP_METHOD_ID = "AdresaWebService.methodID";

	public static final String PROP_METHOD_SETUP_XML = "AdresaWebService.methodSetup";

	/**
	 * The context, client and host are created on first use by their getters and then reused for
	 * every request made through this instance, so state kept in the context carries over between
	 * calls.
	 */
	private HttpClientContext mcontext = null;
	private CloseableHttpClient mclient = null;
	private HttpHost mhost = null;
	/**
	 * Protocol, HTTP or HTTPS
	 */
    private String mstrScheme = null;
	/**
	 * Host name of host.
	 */
    private String mstrHost = null;
	/**
	 * Base path to method call.
	 */
    private String mstrBasePath = null;
	/**
	 * Port number.
	 */
    private int miPort = 80;
	/**
	 * Delay before timeout.
	 */
	private int miConnectionTimeout = 10000;

	/**
	 * 
	 * @param strScheme the scheme part of the URL (protocol)
	 * @param strHost the host part of the URL
	 * @param iPort the port to connect to
	 * @param strBasePath the path part of the URL that describes the base location of the web service 
	 */
	public AdresaWebService(String strScheme, String strHost, int iPort, String strBasePath) {
		// The default connect timeout of 10000 is in milliseconds, as RequestConfig expects.
		this(strScheme, strHost, iPort, strBasePath, 10000);
	}
	
	public AdresaWebService(String strScheme, String strHost, int iPort, String strBasePath,
			int iConnectionTimeout) {
		mstrScheme = strScheme;
		mstrHost = strHost;
		mstrBasePath = strBasePath;

		miPort = iPort;
		miConnectionTimeout = iConnectionTimeout;
	}
	
	/**
	 * The path is the base path, a slash and the method name, so a base path "/ws" and a method
	 * name "m" give "/ws/m". Each pair becomes a query parameter in list order, and URIBuilder
	 * encodes it. A null list gives a URI with no query.
	 */
	private URI createURI(String strMethod, List<KeyValue> lstParameter) throws URISyntaxException {
		URIBuilder builder = null;
		
		builder = new URIBuilder().setScheme(getScheme()).setHost(getHostName()).setPort(getPort()).
				setPath(new StringBuilder(String.valueOf(getBasePath())).append("/").append(strMethod).toString());

		if (lstParameter != null) {
			for (KeyValue kv : lstParameter) {
				builder.addParameter(kv.getKey(), kv.getValue());
			}
		}

		return builder.build();
	}

	public BHttpResponse callGetEdition(LogListener logger) throws ClientProtocolException,
			URISyntaxException, IOException {
		// Only the typeRetour=xml pair is sent, which asks for the XML reply that getEditions
		// parses.
		return execute(AdResaMethod.GET_EDITION, logger, KeyValue.createList("typeRetour", "xml"), null, false);
	}

	public BHttpResponse callGetParution(String strEdition, String strTitle,
			String strNature, LogListener logger) throws ClientProtocolException, URISyntaxException, IOException {
		List<KeyValue> lst = null;
		
		lst = new ArrayList<KeyValue>();
		lst.add(new KeyValue("typeRetour", "xml"));
		lst.add(new KeyValue("codeEdition", strEdition));
		lst.add(new KeyValue("idTitre", strTitle));
		
		// natureId is sent only when it is not blank, while codeEdition and idTitre are always
		// added, even when null or empty.
		if (strNature != null && strNature.trim().length() > 0) {
			lst.add(new KeyValue("natureId", strNature));
		}
		
		return execute(AdResaMethod.GET_PARUTION, logger, lst, null, false);
	}
	
	public BHttpResponse callGetResa(LogListener logger, List<KeyValue> lstParameter) throws ClientProtocolException,
			URISyntaxException, IOException {
		List<KeyValue> lst = null;
		
		// typeRetour comes first and the caller's pairs follow it. createList returns a mutable
		// ArrayList, so addAll can extend it. lstParameter must not be null, because addAll does
		// not accept null.
		lst = KeyValue.createList("typeRetour", "xml");
		lst.addAll(lstParameter);
		
		return execute(AdResaMethod.GET_RESA, logger, lst, null, false);
	}

	public BHttpResponse callGetTitre(LogListener logger) throws ClientProtocolException,
			URISyntaxException, IOException {
		return execute(AdResaMethod.GET_TITRE, logger, KeyValue.createList("typeRetour", "xml"), null, false);
	}

	/**
	 * 
	 * @param strCommandeId
	 * @param strInsertionId
	 * @param strRepasse
	 * @param strTraficNum
	 * @param strTraficNumOld
	 * @param strFileName
	 * @param strFileURL
	 * @param strAccroche matter
	 * @param logger a logger to record to
	 * @return
	 * @throws ClientProtocolException
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public BHttpResponse callSetInfo(String strCommandeId, String strInsertionId,
			String strRepasse, String strTraficNum, String strTraficNumOld,
			String strFileName, String strFileURL, String strAccroche,
			String strEpreuve, LogListener logger) throws ClientProtocolException, URISyntaxException, IOException {
		// The body holds one top-level object whose visuelListe array always has exactly one
		// object. Every field except urlType is left out when it is null or blank.
		JSONObject json = null;
		JSONObject jsonVisuel = null;
		JSONArray lstVisuel = null;

		json = new JSONObject();
		jsonVisuel = new JSONObject();
		lstVisuel = new JSONArray();

		if (strCommandeId != null && strCommandeId.trim().length() > 0) {
			json.put("commandeId", strCommandeId);
		}
		if (strInsertionId != null && strInsertionId.trim().length() > 0) {
			json.put("insertionId", strInsertionId);
		}
		if (strRepasse != null && strRepasse.trim().length() > 0) {
			json.put("repasse", strRepasse);
		}
		if (strFileName != null && strFileName.trim().length() > 0) {
			jsonVisuel.put("fichierNom", strFileName);
		}
		if (strFileURL != null && strFileURL.trim().length() > 0) {
			jsonVisuel.put("url", strFileURL);
		}
		// urlType is set on every call, so the inner object is never empty even when all the
		// optional file fields are blank.
		jsonVisuel.put("urlType", "PDF CARGO");
		if (strAccroche != null && strAccroche.trim().length() > 0) {
			jsonVisuel.put("accroche", strAccroche);
		}
		if (strEpreuve != null && strEpreuve.trim().length() > 0) {
			jsonVisuel.put("epreuve", strEpreuve);
		}
		if (strTraficNumOld != null && strTraficNumOld.trim().length() > 0) {
			jsonVisuel.put("traficNumOld", strTraficNumOld);
		}
		if (strTraficNum != null && strTraficNum.trim().length() > 0) {
			jsonVisuel.put("traficNum", strTraficNum);
		}
		
		// Example: with only strCommandeId "C1" and strFileName "a.pdf", the body is an array
		// holding an object with commandeId C1 and a visuelListe whose single object has
		// fichierNom a.pdf and urlType PDF CARGO.
		lstVisuel.put(jsonVisuel);
		json.put("visuelListe", lstVisuel);
		
		if (logger != null && logger.isLogging(Level.FINER)) {
			logger.log(Level.FINER,
					new StringBuilder("sets info with json object: ").
					append("<br /><b>[").append(json.toString()).append("]</b>").toString());
		}
		
		// the service expects the object wrapped in a JSON array
		return execute(AdResaMethod.SET_INFO, logger, null,
				new StringBuilder("[").append(json.toString()).append("]").toString(), true);
	}

	/**
	 * Sends the web service request.
	 * 
	 * @param methodAdResa Name of method and HTTP method to use
	 * @param logger a logger to log to
	 * @param lstParameter the list of type KeyValue containing all pair parameters
	 * @param fJSon true if JSON object, false if regular get
	 * @return the wrapper containing all parsed data of the response
	 * @throws URISyntaxException if URI could not be constructed
	 * @throws ClientProtocolException if HTTP method could not be executed
	 * @throws IOException if the request could not be executed
	 */
	private BHttpResponse execute(AdResaMethod methodAdResa, LogListener logger,
			List<KeyValue> lstParameter, String strBodyEntity, boolean fJSon) throws URISyntaxException, ClientProtocolException, IOException {
		URI uri = null;
		RequestConfig requestConfig = null;
		HttpRequestBase method = null;
		CloseableHttpResponse response = null;
		BHttpResponse responseWrapper = null;

		// The AdResaMethod value supplies both the path segment and the HTTP verb.
		uri = createURI(methodAdResa.getMethodName(), lstParameter);
		if (logger != null && logger.isLogging(Level.FINER)) {
			logger.log(Level.FINER, new StringBuilder("AdResa URI: <b>")
					.append(uri.toString()).append("</b>").toString());
		}

		// Only POST gets a body and a JSON content type. A PUT request is sent without a body,
		// even if strBodyEntity is given. GET sends only the query string.
		switch (methodAdResa.getHttpMethod()) {
			case GET:
				method = new HttpGet(uri);
				break;
			case PUT:
				method = new HttpPut(uri);
				break;
			case POST:
				method = new HttpPost(uri);
				if (fJSon) {
					method.setHeader("Content-Type", "application/json");
				}
				// The body is encoded in UTF-8. A null or empty body leaves the POST without an
				// entity.
				if (strBodyEntity != null && strBodyEntity.length() > 0) {
					((HttpPost) method).setEntity((new StringEntity(strBodyEntity,
							Charset.forName("UTF-8"))));
				}
				break;
			default:
				break;
		}

		// The request config sets only the connect timeout. It does not set a socket or request
		// timeout, so a slow reply after connecting is not cut off by this value.
		requestConfig = RequestConfig.custom().
				setConnectTimeout(miConnectionTimeout).
				build();
		method.setConfig(requestConfig);

		// The response is not closed here. The caller owns the returned wrapper and must close it,
		// as the list getters do in their finally blocks.
		response = getClient().execute(getHost(), method, getContext());
		responseWrapper = new BHttpResponse(response);
		uri = null;
		method = null;
		response = null;
		
		return responseWrapper;
	}
	
	/**
	 * The tag and value are placed in CDATA sections, so markup characters in them need no
	 * escaping. Example: tag "a" and value "b" give
	 * <AdresaInParameter><tag><![CDATA[a]]></tag><value><![CDATA[b]]></value></AdresaInParameter>.
	 * parseParameterSetup reads this back into a map with keys tag and value.
	 */
	public static String formatParameterSetup(String strTag, String strValue) {
		StringBuffer buffer = null;
		
		buffer = new StringBuffer();
		buffer.append("<AdresaInParameter>");
		buffer.append("<tag><![CDATA[").append(strTag).append("]]></tag>");
		buffer.append("<value><![CDATA[").append(strValue).append("]]></value>");
		buffer.append("</AdresaInParameter>");
		
		return buffer.toString();
	}

	/**
	 * Format from the input parameters the XML string that can be parsed later.
	 * 
	 * @param strCommandeId
	 * @param strInsertionId
	 * @param strAccroche the matter of insertion
	 * @param strTraficNum
	 * @param strTraficNumOld
	 * @param strRepasse
	 * @param strFileName 
	 * @param strFileURL
	 * @return a XML string of type "setinfo-parameters"
	 * @throws TransformerException if errors when extracting XML string
	 * @throws IOException if XML document as string could not be retrieved
	 */
	public static String formatSetInfoXML(String strCommandeId,
			String strInsertionId, String strAccroche, String strTraficNum,
			String strTraficNumOld, String strRepasse, String strFileName,
			String strFileURL, String strEpreuve) throws TransformerException, IOException {
		// Writes all nine elements every time under a setinfo-parameters root, in a fixed order.
		// parseSetInfoXML reads them back into a map with the same names.
		Document doc = null;
		Element elRoot = null, elTmp = null;

		doc = LUtil.getEmptyDocument("setinfo-parameters");
		elRoot = doc.getDocumentElement();

		elTmp = doc.createElement("commandeId");
		elTmp.appendChild(doc.createTextNode(strCommandeId));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("insertionId");
		elTmp.appendChild(doc.createTextNode(strInsertionId));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("accroche");
		elTmp.appendChild(doc.createTextNode(strAccroche));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("traficNum");
		elTmp.appendChild(doc.createTextNode(strTraficNum));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("traficNumOld");
		elTmp.appendChild(doc.createTextNode(strTraficNumOld));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("repasse");
		elTmp.appendChild(doc.createTextNode(strRepasse));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("fileName");
		elTmp.appendChild(doc.createTextNode(strFileName));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("fileURL");
		elTmp.appendChild(doc.createTextNode(strFileURL));
		elRoot.appendChild(elTmp);

		elTmp = doc.createElement("epreuve");
		elTmp.appendChild(doc.createTextNode(strEpreuve));
		elRoot.appendChild(elTmp);

		// The returned string is the serialized root element, built by LUtil.formatXML.
		return LUtil.formatXML(elRoot);
	}

	private String getBasePath() {
		return mstrBasePath;
	}

	/**
	 * Built once on first use. The registry maps each scheme name to its factory, and NTLM is
	 * handled by JCIFSNTLMSchemeFactory instead of the library's default, so the server may demand
	 * any of these five schemes.
	 */
	private CloseableHttpClient getClient() {
		if (mclient == null) {
			Registry<AuthSchemeProvider> authSchemeRegistry = null;
			
			authSchemeRegistry = RegistryBuilder.<AuthSchemeProvider>create()
					.register(AuthSchemes.NTLM, new JCIFSNTLMSchemeFactory())
		            .register(AuthSchemes.BASIC, new BasicSchemeFactory())
		            .register(AuthSchemes.DIGEST, new DigestSchemeFactory())
		            .register(AuthSchemes.SPNEGO, new SPNegoSchemeFactory())
		            .register(AuthSchemes.KERBEROS, new KerberosSchemeFactory())
		            .build();

			mclient = HttpClients.custom().setDefaultAuthSchemeRegistry(authSchemeRegistry).build();
		}

		return mclient;
	}
	
	private HttpClientContext getContext() {
		if (mcontext == null) {
			mcontext = HttpClientContext.create();
		}

		return mcontext;
	}
	
	public List<AdresaEdition> getEditions(LogListener logger) {
		BHttpResponse response = null;
		Element elRoot = null;
		NodeList lstEdition = null;
		List<AdresaEdition> lst = null;
		String strTitleID = null, strTitleName = null,
				strEditionID = null, strEditionName = null;
		AdresaEdition editionTmp = null;
		AdresaTitle titleTmp = null;

		// The list is created before the call, so the catch block can return whatever was
		// collected before the failure, which is empty if the request itself failed.
		try {
			lst = new ArrayList<AdresaEdition>();
			response = callGetEdition(logger);
			elRoot = response.getXMLDocument().getDocumentElement();
			
			// //Edition matches Edition elements at any depth of the reply. Each child lookup is
			// an XPath string, which yields an empty string when the child is missing, so an
			// edition with no IdTitre still gets a title with an empty id.
			lstEdition = (NodeList) LUtil.getXPathResult(elRoot, "//Edition",
					null, XPathConstants.NODESET);
			for (int i = 0, iM = lstEdition.getLength(); i < iM; i++) {
				strTitleID = (String) LUtil.getXPathResult(
						(Element) lstEdition.item(i), "./IdTitre", null, XPathConstants.STRING);
				strTitleName = (String) LUtil.getXPathResult(
						(Element) lstEdition.item(i), "./LibelleTitre", null, XPathConstants.STRING);
				strEditionID = (String) LUtil.getXPathResult(
						(Element) lstEdition.item(i), "./IdEdition", null, XPathConstants.STRING);
				strEditionName = (String) LUtil.getXPathResult(
						(Element) lstEdition.item(i), "./LibelleEdition", null, XPathConstants.STRING);
				
				titleTmp = new AdresaTitle(strTitleID, strTitleName);
				editionTmp = new AdresaEdition(strEditionID, strEditionName, titleTmp);
				// Duplicates are judged by AdresaEdition's equals. The first occurrence is kept
				// and reply order is preserved.
				if (!lst.contains(editionTmp)) {
					lst.add(editionTmp);
				}
			}

			return lst;
		} catch (URISyntaxException | IOException
				| XPathExpressionException | IllegalArgumentException e) {
			// Only the listed exception types are caught and printed here. Any other runtime
			// exception propagates to the caller after the finally block runs.
			e.printStackTrace();
			return lst;
		} finally {
			// If the call threw before assigning response, close runs on null. The empty catch
			// absorbs that exception and any close failure.
			try {
				response.close();
			} catch (Exception e){}
			
			response = null;
			elRoot = null;
			lstEdition = null;
			strTitleID = null;
			strTitleName = null;
			strEditionID = null;
			strEditionName = null;
			titleTmp = null;
			editionTmp = null;
		}
	}

	/**
	 * The host is built from the same scheme, host and port as createURI and then reused. Changing
	 * those fields after the first request would not change the target host.
	 */
	private HttpHost getHost() {
		if (mhost == null) {
			mhost = new HttpHost(getHostName(), getPort(), getScheme());
		}
		
		return mhost;
	}
	
	private String getHostName() {
		return mstrHost;
	}

	private int getPort() {
		return miPort;
	}

	/**
	 * 
	 * @param strEdition id of edition
	 * @param strTitle id of title
	 * @param strNature id of nature
	 * @param logger optional, can be null
	 * @return
	 */
	public List<AdresaPublication> getPublications(String strEdition, String strTitle,
			String strNature, LogListener logger) {
		BHttpResponse response = null;
		Element elRoot = null;
		NodeList lstInfo = null, lstPub = null;
		List<AdresaPublication> lst = null;
		String strSupportID = null, strNatureID = null, strEditionID = null,
				strPDate = null, strPNumber = null;
		AdresaPublication pubTmp = null;

		// Same pattern as getEditions, but errors are logged through LUtil.log at SEVERE instead
		// of being printed.
		try {
			lst = new ArrayList<AdresaPublication>();
			response = callGetParution(strEdition, strTitle, strNature, logger);
			elRoot = response.getXMLDocument().getDocumentElement();
			
			lstInfo = (NodeList) LUtil.getXPathResult(elRoot, "//ParutionInfo",
					null, XPathConstants.NODESET);
			// The outer loop reads the support, nature and edition ids once per ParutionInfo. The
			// inner loop adds one publication for each of that block's Parutionliste entries,
			// reusing those three ids. Example: one ParutionInfo with two Parutionliste entries
			// yields two publications that share the three ids and differ in date and number.
			for (int iI = 0, iIM = lstInfo.getLength(); iI < iIM; iI++) {
				strSupportID = (String) LUtil.getXPathResult(
						(Element) lstInfo.item(iI), "./supportId", null, XPathConstants.STRING);
				strNatureID = (String) LUtil.getXPathResult(
						(Element) lstInfo.item(iI), "./natureId", null, XPathConstants.STRING);
				strEditionID = (String) LUtil.getXPathResult(
						(Element) lstInfo.item(iI), "./editionId", null, XPathConstants.STRING);
				
				lstPub = (NodeList) LUtil.getXPathResult(
						(Element) lstInfo.item(iI), "./parutionListe/Parutionliste", null,
						XPathConstants.NODESET);
				for (int i = 0, iM = lstPub.getLength(); i < iM; i++) {
					strPDate = (String) LUtil.getXPathResult(
							(Element) lstPub.item(i), "./parutionDate", null, XPathConstants.STRING);
					strPNumber = (String) LUtil.getXPathResult(
							(Element) lstPub.item(i), "./parutionNum", null, XPathConstants.STRING);
					
					pubTmp = new AdresaPublication(strSupportID, strNatureID, strEditionID,
							strPDate, strPNumber);
					// Equality is decided by AdresaPublication's equals, so a date and number
					// repeated under identical ids is kept only once.
					if (!lst.contains(pubTmp)) {
						lst.add(pubTmp);
					}
				}
			}
			
			return lst;
		} catch (URISyntaxException | IOException
				| XPathExpressionException | IllegalArgumentException e) {
			LUtil.log(Level.SEVERE, "Error getting Adresa publications", e);
			return lst;
		} finally {
			try {
				response.close();
			} catch (Exception e){}
			
			response = null;
			elRoot = null;
			lstPub = null;
			strSupportID = null;
			strNatureID = null;
			strEditionID = null;
			strPDate = null;
			strPNumber = null;
			pubTmp = null;
		}
	}

	private String getScheme() {
		return mstrScheme;
	}

	/**
	 * Reads every Titre element of the GET_TITRE reply into a title and keeps only the first of
	 * any equal titles. On a caught error, it prints the stack trace and returns the titles
	 * gathered so far.
	 */
	public List<AdresaTitle> getTitles(LogListener logger) {
		BHttpResponse response = null;
		Element elRoot = null;
		NodeList lstTitle = null;
		List<AdresaTitle> lst = null;
		String strID = null, strName = null;
		AdresaTitle titleTmp = null;

		try {
			lst = new ArrayList<AdresaTitle>();
			response = callGetTitre(logger);
			elRoot = response.getXMLDocument().getDocumentElement();
			
			lstTitle = (NodeList) LUtil.getXPathResult(elRoot, "//Titre",
					null, XPathConstants.NODESET);
			for (int i = 0, iM = lstTitle.getLength(); i < iM; i++) {
				strID = (String) LUtil.getXPathResult(
						(Element) lstTitle.item(i), "./IdTitre", null, XPathConstants.STRING);
				strName = (String) LUtil.getXPathResult(
						(Element) lstTitle.item(i), "./LibelleTitre", null, XPathConstants.STRING);

				titleTmp = new AdresaTitle(strID, strName);
				if (!lst.contains(titleTmp)) {
					lst.add(titleTmp);
				}
			}

			return lst;
		} catch (URISyntaxException | IOException
				| XPathExpressionException | IllegalArgumentException e) {
			e.printStackTrace();
			return lst;
		} finally {
			try {
				response.close();
			} catch (Exception e){}

			response = null;
			elRoot = null;
			lstTitle = null;
			strID = null;
			strName = null;
			titleTmp = null;
		}
	}

	/**
	 * Parse the formatted XML string with setup parameters.
	 * 
	 * @param strXML the raw XML string
	 * @return the parsed contents of the XML string
	 * @throws XPathExpressionException if XPath processing errors
	 * @throws IllegalArgumentException if illegal arguments in method calls
	 * @throws IOException if document could not be built
	 */
	public static Map<String, String> parseParameterSetup(String strXML) throws XPathExpressionException, IllegalArgumentException, IOException {
		Document doc = null;
		Element elRoot = null;
		Map<String, String> map = null;
		
		// A document that LUtil.getXMLDocument returns as null leads to a null root, which makes
		// both map entries empty strings.
		doc = LUtil.getXMLDocument(strXML);
		elRoot = (doc == null) ? null : doc.getDocumentElement();
		map = parseParameterSetup(elRoot);
		
		doc = null;
		elRoot = null;
		
		return map;
	}
	
	/**
	 * Parse the formatted XML document with setup parameters.
	 * 
	 * @param elRoot the element ideally with root name of "AdresaInParameter"
	 * @return the parsed contents of the XML document
	 * @throws XPathExpressionException if XPath processing errors
	 * @throws IllegalArgumentException if illegal arguments in method calls
	 */
	public static Map<String, String> parseParameterSetup(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		// Both keys are always present. With a null element each maps to an empty string.
		// Otherwise each holds the text of the matching direct child, which is also an empty
		// string when that child is missing. Example: the output of formatParameterSetup("a", "b")
		// gives tag=a and value=b.
		Map<String, String> hs = null;
		
		hs = new ParameterMap<String, String>();

		hs.put("tag", (String) ((elRoot == null) ? "" : LUtil.getXPathResult(elRoot, "./tag",
				null, XPathConstants.STRING)));
		hs.put("value", (String) ((elRoot == null) ? "" : LUtil.getXPathResult(elRoot, "./value",
				null, XPathConstants.STRING)));
		
		return hs;
	}

	/**
	 * Parse the formatted XML from setup parameters.
	 * 
	 * @param strXML
	 * @return
	 * @throws IOException if errors with XML processing
	 * @throws XPathExpressionException if XPath processing errors
	 * @throws IllegalArgumentException if illegal arguments in method calls
	 */
	public static Map<String, String> parseSetInfoXML(String strXML) throws IOException,
			XPathExpressionException, IllegalArgumentException {
		Map<String, String> mapData = null;
		Element elRoot = null;
		String strTmp = null;

		mapData = new HashMap<String, String>();
		// A null or empty string skips parsing, so all nine keys map to empty strings instead of
		// failing.
		elRoot = (strXML == null || strXML.length() < 1) ? null : LUtil.getXMLDocument(strXML).getDocumentElement();

		// Each //name lookup matches elements with exactly that name anywhere in the document, and
		// the XPath string value takes the first match in document order. So //traficNum does not
		// pick up traficNumOld. The null check keeps every value non-null for callers.
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//commandeId",
				null, XPathConstants.STRING));
		mapData.put("commandeId", strTmp == null ? "" : strTmp);
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//insertionId",
				null, XPathConstants.STRING));
		mapData.put("insertionId", strTmp == null ? "" : strTmp);
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//accroche",
				null, XPathConstants.STRING));
		mapData.put("accroche", strTmp == null ? "" : strTmp);
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//traficNum",
				null, XPathConstants.STRING));
		mapData.put("traficNum", strTmp == null ? "" : strTmp);
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//traficNumOld",
				null, XPathConstants.STRING));
		mapData.put("traficNumOld", strTmp == null ? "" : strTmp);
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//repasse",
				null, XPathConstants.STRING));
		mapData.put("repasse", strTmp == null ? "" : strTmp);
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//fileName",
				null, XPathConstants.STRING));
		mapData.put("fileName", strTmp == null ? "" : strTmp);
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//fileURL",
				null, XPathConstants.STRING));
		mapData.put("fileURL", strTmp == null ? "" : strTmp);
		strTmp = (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//epreuve",
				null, XPathConstants.STRING));
		mapData.put("epreuve", strTmp == null ? "" : strTmp);

		return mapData;
	}
	
	/**
	 * A key and value pair used as a request parameter.
	 */
	public static class KeyValue {
		private String mstrKey = null;
		private String mstrValue = null;
		
		public KeyValue(String strKey, String strValue) {
			mstrKey = strKey;
			mstrValue = strValue;
		}

		/**
		 * Arguments are read as key, value, key, value. Integer division drops a trailing unpaired
		 * key, so ("a", "1", "b") gives only the pair a=1. A null array gives an empty list. The
		 * list is a mutable ArrayList, which lets callers such as callGetResa append to it.
		 */
		public static List<KeyValue> createList(
				String... keyValuePair) {
			List<KeyValue> lst = null;

			lst = new ArrayList<KeyValue>();
			if (keyValuePair != null) {
				for (int i = 0, iM = keyValuePair.length / 2; i < iM; i++) {
					lst.add(new KeyValue(keyValuePair[i * 2], keyValuePair[(i * 2) + 1]));
				}
				
				return lst;
			} else {
				return lst;
			}
		}
		
		public String getKey() {
			return mstrKey;
		}
		
		public String getValue() {
			return mstrValue;
		}
	}
}
