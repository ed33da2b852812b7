/*
 * Wraps a remote asset server's JSON API under /api/v1/. It can log in, list catalogs, read field
 * definitions, page through matching assets, download originals or rendered derivatives, and send
 * field-value changes. Connection settings live in JavaFX properties: changing the scheme, address
 * or port, or calling setData, fetches the server's RSA public key, and that key is bound into the
 * RSA helper that login uses to encrypt the password. Every call gets its parameters from
 * createParamList, which appends a session value, and then goes through execute, which builds the
 * URI, logs the call and runs it on one lazily created HTTP client and context. Results are copied
 * into the handler's buckets under the action name, and assets and field definitions are also kept
 * in shared maps.
 */
package se.obmevo.corbit.common.portfolio;

import com.pelbera.IPropertyModel;
import com.pelbera.rsa.RSACryptoUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.Header;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.client.ClientProtocolException;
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
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.KerberosSchemeFactory;
import org.apache.http.impl.auth.SPNegoSchemeFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.obmevo.IItemWrapper;
import se.obmevo.auth.JCIFSNTLMSchemeFactory;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionPortfolioModel;
import se.obmevo.http.BHttpResponse;

public class PortfolioUtil
{
    // Connection related attributes.
    private HttpClientContext mcontext;
    /**
     * Created by getClient on the first request and kept for the life of this object.
     */
    private CloseableHttpClient mclient;

    // Work related attributes.
    private StringProperty mpropScheme;
    private StringProperty mpropServerAddress;
    /**
     * Token returned by login; it is sent as the session parameter only while the API key is
     * empty.
     */
    private StringProperty mpropSession;
    /**
     * When non-empty it replaces the login token. login returns true at once, logout and
     * resetCache return early, and createParamList sends this value as the session.
     */
    private StringProperty mpropAPIKey;
    private IntegerProperty mpropServerPort;
    private IntegerProperty mpropConnectionTimeout;
    /**
     * Server RSA key set by resetCache; getRSAUtil binds the RSA helper's key spec to this
     * property.
     */
    private ObjectProperty<RSAPublicKeySpec> mpropPublicKey;
    private RSACryptoUtil mRSA;
    private Logger mlogger;
    /**
     * True only inside setData, so that the property listeners skip resetCache while several
     * settings change in a row.
     */
    private boolean mfSilent = false;
    /**
     * The two key files are handed to the RSA helper when getRSAUtil first creates it.
     */
    private File mfilePrivateRSA;
    private File mfilePublicRSA;
    /**
     * Number of assets requested per page by the paging getAssets call.
     */
    private int miPageSize;
    /**
     * Static, so field definitions loaded by any instance are visible to all instances, keyed by
     * definition ID.
     */
    private static ObservableMap<String, PortfolioFieldDefModel> mmapFieldDef;

    // ---------------------------------------------------------------------------------------------------------------
    // Static classes.

    public static class KeyValue
    {
        private String mstrKey;
        private String mstrValue;

        public KeyValue(String strKey, String strValue)
        {
            mstrKey = strKey;
            mstrValue = strValue;
        }

        /**
         * Reads the arguments as key, value, key, value. A trailing key without a value is
         * dropped, so ("a", "1", "b") gives the single pair a=1. A null array gives an empty list.
         */
        public static List<KeyValue> createList(String... keyValuePair)
        {
            List<KeyValue> lst = new ArrayList<KeyValue>();
            if ( keyValuePair != null )
            {
                final int iM = keyValuePair.length / 2;
                for ( int i = 0 ; i < iM ; i++ )
                {
                    lst.add(new KeyValue(keyValuePair[ i * 2 ], keyValuePair[ i * 2 + 1 ]));
                }
                return lst;
            }
            return lst;
        }

        public String getKey()
        {
            return mstrKey;
        }

        public String getValue()
        {
            return mstrValue;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Constructor.

    public PortfolioUtil(File filePrivateRSA, File filePublicRSA, int iPageSize)
    {
        mfilePrivateRSA = filePrivateRSA;
        mfilePublicRSA = filePublicRSA;
        miPageSize = iPageSize;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Properties.

    public StringProperty apiKeyProperty()
    {
        // Created lazily on first access with an empty string as the default.
        if ( mpropAPIKey == null )
        {
            mpropAPIKey = new SimpleStringProperty(this, "API key", "");
        }
        return mpropAPIKey;
    }

    public IntegerProperty connectionTimeoutProperty()
    {
        if ( mpropConnectionTimeout == null )
        {
            // Default connect timeout of 5000 milliseconds; execute copies the current value into
            // each request's RequestConfig.
            mpropConnectionTimeout = new SimpleIntegerProperty(this, "connection timeout", 5 * 1000);
        }
        return mpropConnectionTimeout;
    }

    public StringProperty schemeProperty()
    {
        if ( mpropScheme == null )
        {
            mpropScheme = new SimpleStringProperty(this, "scheme", "http");
            // The listener is attached once, when the property is first created. A null value is
            // replaced by "http", which fires the listener again with a non-null value, so exactly
            // one resetCache follows.
            mpropScheme.addListener((observable, oldValue, newValue) ->
            {
                if ( newValue == null )
                {
                    schemeProperty().set("http");
                }
                else
                {
                    resetCache();
                }
            });
        }
        return mpropScheme;
    }

    public StringProperty serverAddressProperty()
    {
        if ( mpropServerAddress == null )
        {
            mpropServerAddress = new SimpleStringProperty(this, "server address", "");
            // Same pattern as the scheme: null becomes the empty string. Any other change calls
            // resetCache, and a change to the empty string makes resetCache clear the public key
            // instead of fetching it.
            mpropServerAddress.addListener((observable, oldValue, newValue) ->
            {
                if ( newValue == null )
                {
                    serverAddressProperty().set("");
                }
                else
                {
                    resetCache();
                }
            });
        }
        return mpropServerAddress;
    }

    public IntegerProperty serverPortProperty()
    {
        if ( mpropServerPort == null )
        {
            // Default port 8090; any change calls resetCache so the key is fetched from the new
            // port.
            mpropServerPort = new SimpleIntegerProperty(this, "server port", 8090);
            mpropServerPort.addListener((observable, oldValue, newValue) ->
            {
                if ( newValue == null )
                {
                    serverPortProperty().set(8090);
                }
                else
                {
                    resetCache();
                }
            });
        }
        return mpropServerPort;
    }

    public StringProperty sessionProperty()
    {
        if ( mpropSession == null )
        {
            // Stays empty until a login response carries a session value.
            mpropSession = new SimpleStringProperty(this, "session", "");
        }
        return mpropSession;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Static methods.

    protected static CloseableHttpClient createClient()
    {
        // Registers NTLM, Basic, Digest, Negotiate and Kerberos scheme factories so the client can
        // answer any of these challenges; no credentials provider is set here.
        final Registry<AuthSchemeProvider> authSchemeRegistry = RegistryBuilder.<AuthSchemeProvider>create().register("NTLM", new JCIFSNTLMSchemeFactory()).register("Basic", new BasicSchemeFactory()).register("Digest", new DigestSchemeFactory()).register("Negotiate", new SPNegoSchemeFactory()).register("Kerberos", new KerberosSchemeFactory()).build();

        return HttpClients.custom().setDefaultAuthSchemeRegistry(authSchemeRegistry).build();
    }

    protected static CloseableHttpClient createClientSsl() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException
    {
        // Uses the library's default TLS socket factory. Unlike createClient, it registers no
        // extra authentication schemes, so the library defaults apply.
        return HttpClients.custom().setSSLSocketFactory(SSLConnectionSocketFactory.getSocketFactory()).build();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Other methods.

    public List<KeyValue> createParamList(String... keyValuePair)
    {
        // Pairs the arguments the same way as KeyValue.createList and then always appends a
        // session entry. For example, createParamList("catalog_id", "7") gives catalog_id=7
        // followed by session=<API key or login token>.
        List<KeyValue> lst = new ArrayList<KeyValue>();
        if ( keyValuePair != null )
        {
            final int iM = keyValuePair.length / 2;
            for ( int i = 0 ; i < iM ; i++ )
            {
                lst.add(new KeyValue(keyValuePair[ i * 2 ], keyValuePair[ i * 2 + 1 ]));
            }
        }

        // The API key wins whenever it is non-empty. With neither an API key nor a login token,
        // the session value sent is the empty string.
        if ( ! getAPIKey().isEmpty() )
        {
            lst.add(new KeyValue("session", getAPIKey()));
        }
        else
        {
            lst.add(new KeyValue("session", getSession()));
        }
        return lst;
    }

    private URI createURI(String strMethod, List<KeyValue> lstParameter) throws URISyntaxException
    {
        // Scheme, host and port are read from the properties at call time, so a change takes
        // effect on the next request.
        final URIBuilder builder = new URIBuilder().setScheme(schemeProperty().get()).setHost(serverAddressProperty().get()).setPort(serverPortProperty().get()).setPath(strMethod);

        if ( lstParameter != null )
        {
            for ( KeyValue kv : lstParameter )
            {
                // URIBuilder encodes each value, so JSON strings such as the query and the image
                // options can be passed as plain parameter values.
                builder.addParameter(kv.mstrKey, kv.mstrValue);
            }
        }

        return builder.build();
    }

    /**
     * Runs one API call. strMethod is appended to /api/v1/, so "catalog/5/asset" becomes the path
     * /api/v1/catalog/5/asset. Parameters go into the query string, and strBodyEntity is sent only
     * for POST. The response is returned unread and unclosed, leaving the caller to read or
     * consume its entity.
     */
    private BHttpResponse execute(PortfolioMethod methodPortfolio, String strMethod, List<KeyValue> lstParameter, String strBodyEntity, boolean fJSon) throws URISyntaxException, ClientProtocolException, IOException
    {
        // Initialize local variables.
        URI uri = null;
        RequestConfig requestConfig = null;
        HttpRequestBase methodHttp = null;
        CloseableHttpResponse response = null;
        BHttpResponse responseWrapper = null;

        // Create URI.
        uri = createURI(new StringBuilder("/api/v1/").append(strMethod).toString(), lstParameter);

        {
            // The HTML log block escapes every key, value and body and masks the session value. It
            // is built on every call and then handed to log, which drops it when no logger is set.
            final StringBuffer strT = new StringBuffer();
            strT.append("Method: <b>").append(strMethod).append("</b>");
            if ( lstParameter != null )
            {
                strT.append("<br />Parameters<table class=\"table table-sm\"><tbody>");
                for ( KeyValue kv : lstParameter )
                {
                    // The session value is the API key or session token and is never logged.
                    strT.append("<tr><th>").append(StringUtil.htmlEscape(kv.getKey())).append("</th><td>").append("session".equals(kv.getKey()) ? "***" : StringUtil.htmlEscape(kv.getValue())).append("</td></tr>");
                }
                strT.append("</tbody></table>");
            }
            // The query string is left out since it carries the session value.
            final String strURI = uri.toString();
            // Example: a URI ending in ?catalog_id=5&session=abc is logged only up to the question
            // mark.
            strT.append("<br />URI: <b>").append(StringUtil.htmlEscape(strURI.indexOf('?') < 0 ? strURI : strURI.substring(0, strURI.indexOf('?')))).append("</b><br />");
            if ( strBodyEntity != null )
            {
                strT.append("<br />Body: <i>").append(StringUtil.htmlEscape(strBodyEntity)).append("</i><br />");
            }
            log(Level.FINER, LogUtil.wrapCollapsible(new StringBuilder("Portfolio Call <b>").append(strMethod).append("</b>").toString(), strT.toString()));
        }

        // Create method.
        switch ( methodPortfolio.getHttpMethod() )
        {
            // The HTTP verb comes from the PortfolioMethod constant, not from the caller, so the
            // verb used for a path depends on which constant is passed.
            case GET:
                methodHttp = new HttpGet(uri);
                break;

            // PUT requests are built without a body or a content type.
            case PUT:
                methodHttp = new HttpPut(uri);
                break;

            case POST:
                methodHttp = new HttpPost(uri);
                // The JSON content type is set only here, so fJSon has no effect on GET or PUT.
                if ( fJSon )
                {
                    methodHttp.setHeader("Content-Type", "application/json");
                }
                // An empty body string sends no entity at all; non-empty text is encoded as UTF-8.
                if ( strBodyEntity != null && strBodyEntity.length() > 0 )
                {
                    ((HttpPost)methodHttp).setEntity(new StringEntity(strBodyEntity, Charset.forName("UTF-8")));
                }
                break;

            default:
                break;
        }

        // Handle request configuration.
        requestConfig = RequestConfig.custom().setConnectTimeout(connectionTimeoutProperty().get()).build();
        // Only the connect timeout is set on the request; other timeouts keep the RequestConfig
        // defaults.
        methodHttp.setConfig(requestConfig);

        // Execute.
        response = getClient(uri).execute(methodHttp, getContext());
        // The one shared HttpClientContext is passed to every call, so any state the client keeps
        // in it is reused from one call to the next.
        responseWrapper = new BHttpResponse(response);

        // Collect and log response.
        log(Level.FINER, LogUtil.wrapCollapsible("Portfolio Response", logResponse(responseWrapper)));

        // Clear local variables.
        uri = null;
        methodHttp = null;
        response = null;

        return responseWrapper;
    }

    /**
     * Builds the query term from the task's asset ID and term list. A term counts only if its
     * operator is non-null and its field name is non-empty, and a non-empty asset ID counts as one
     * more. Zero counted terms give an empty object, one gives a flat object with operator, field
     * and values keys, and two or more give an AND wrapper with one subquery per term and the
     * asset ID last. Values are macro-expanded against handler and item before
     * StringUtil.separateList splits them on ','.
     */
    private JSONObject createTermObject(String strAssetID, List<PortfolioAssetTermModel> lstAssetTerms, HandlingModel handler, IItemWrapper item) throws ParseException
    {
        // Define local range variables.
        JSONObject jsonTerm = null;
        JSONObject jsonTermSubQuery = null;
        JSONArray jsonTermOperatorArray = null;
        JSONArray jsonTermValueArray = null;
        List<String> lstValue = new ArrayList<String>();
        int iTermCount = 0;
        String strTmp = null;

        // Tell if there is an asset ID defined.
        if ( strAssetID != null && ! strAssetID.isEmpty() )
        {
            iTermCount++;
        }

        // Count terms used.
        for ( PortfolioAssetTermModel term : lstAssetTerms )
        {
            // The same operator and field-name test is repeated in both branches below, so the
            // count matches the number of entries written there.
            if ( term.getOperator() != null )
            {
                if ( term.getFieldName() != null && ! term.getFieldName().isEmpty() )
                {
                    iTermCount++;
                }
            }
        }

        // Determine which type of term we should create.
        final boolean fMultiTerm = iTermCount > 1;
        final boolean fSingleTerm = iTermCount == 1;

        // Create term part of query.
        jsonTerm = new JSONObject();
        // Example: asset ID "12,13" plus one valid term on field Status gives a count of 2. The
        // result is an AND object whose subqueries hold the Status test first and then an
        // assetsById entry with the values split from "12,13".
        if ( fMultiTerm )
        {
            // Create multi term body. Always use AND operator.
            jsonTerm.put("operator", PortfolioQueryOperator.AND.getValue());
            jsonTermOperatorArray = new JSONArray();

            // Add asset terms.
            if ( lstAssetTerms != null )
            {
                for ( PortfolioAssetTermModel term : lstAssetTerms )
                {
                    if ( term.getOperator() != null && term.getFieldName() != null && ! term.getFieldName().isEmpty() )
                    {
                        jsonTermSubQuery = new JSONObject();
                        jsonTermSubQuery.put("operator", term.getOperator().getValue());
                        jsonTermSubQuery.put("field", term.getFieldName());

                        jsonTermValueArray = new JSONArray();
                        strTmp = term.getTermValue();
                        // Macros run before the split, so a macro that expands to comma-separated
                        // text yields several values.
                        strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);
                        lstValue.clear();
                        lstValue = StringUtil.separateList(strTmp, ",", "%,", false, false);
                        for ( String strValue : lstValue )
                        {
                            jsonTermValueArray.put(strValue);
                        }
                        jsonTermSubQuery.put("values", jsonTermValueArray);
                        jsonTermOperatorArray.put(jsonTermSubQuery);
                    }
                }
            }

            // Add asset ID.
            if ( strAssetID != null && ! strAssetID.isEmpty() )
            {
                jsonTermSubQuery = new JSONObject();
                // The asset ID becomes its own subquery with the fixed operator assetsById and no
                // field key.
                jsonTermSubQuery.put("operator", "assetsById");

                jsonTermValueArray = new JSONArray();
                strTmp = strAssetID;
                strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);
                lstValue.clear();
                lstValue = StringUtil.separateList(strTmp, ",", "%,", false, false);
                for ( String strValue : lstValue )
                {
                    jsonTermValueArray.put(strValue);
                }
                jsonTermSubQuery.put("values", jsonTermValueArray);
                jsonTermOperatorArray.put(jsonTermSubQuery);
            }

            // Store operator array.
            jsonTerm.put("subqueries", jsonTermOperatorArray);
        }
        else if ( fSingleTerm )
        {
            // Create single term body.
            for ( PortfolioAssetTermModel term : lstAssetTerms )
            {
                // When the count is 1, at most one term passes this test, so the keys are written
                // at most once.
                if ( term.getOperator() != null && term.getFieldName() != null && ! term.getFieldName().isEmpty() )
                {
                    jsonTerm.put("operator", term.getOperator().getValue());
                    jsonTerm.put("field", term.getFieldName());

                    jsonTermValueArray = new JSONArray();
                    strTmp = term.getTermValue();
                    strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);
                    lstValue.clear();
                    lstValue = StringUtil.separateList(strTmp, ",", "%,", false, false);
                    for ( String strValue : lstValue )
                    {
                        jsonTermValueArray.put(strValue);
                    }
                    jsonTerm.put("values", jsonTermValueArray);
                }
            }

            // Add asset ID.
            if ( strAssetID != null && ! strAssetID.isEmpty() )
            {
                // Reached with a count of 1 only when the asset ID is the single counted term, so
                // no term keys were written above and the result has no field key.
                jsonTerm.put("operator", "assetsById");

                jsonTermValueArray = new JSONArray();
                strTmp = strAssetID;
                strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);
                lstValue.clear();
                lstValue = StringUtil.separateList(strTmp, ",", "%,", false, false);
                for ( String strValue : lstValue )
                {
                    jsonTermValueArray.put(strValue);
                }

                jsonTerm.put("values", jsonTermValueArray);
            }
        }

        jsonTermSubQuery = null;
        jsonTermOperatorArray = null;
        jsonTermValueArray = null;
        lstValue = null;
        strTmp = null;

        // Never null: with no counted terms it is an empty JSON object, which callers still put
        // under the term key.
        return jsonTerm;
    }

    /**
     * Requests a rendered copy of the assets matching the task's query and passes the response to
     * handleDownload. The query and the image options are each serialized to JSON and sent as
     * query-string parameters, together with async=false, not as a request body.
     */
    public void downloadAssetDerivative(ActionPortfolioModel action, PortfolioTaskGetAssetDerivativeModel task, HandlingModel handler, IItemWrapper item, FTFile fileSource) throws JSONException, ParseException, ClientProtocolException, URISyntaxException, IOException, XPathExpressionException, IllegalArgumentException
    {
        // Initialize variables.
        BHttpResponse response = null;
        JSONObject jsonQuery = null;
        JSONObject jsonTerm = null;
        JSONObject jsonImageOptions = null;
        String strCatalogID = null;
        String strGalleryID = null;
        String strTmp = null;

        // Collect action data.
        strCatalogID = task.getCatalogID();
        // The catalog ID is always macro-expanded. The gallery ID is expanded only when present
        // and is added to the query only if it is non-empty after expansion.
        strCatalogID = CorbitMacroUtil.parseMacroText(strCatalogID, null, handler, item);
        strGalleryID = task.getGalleryID();
        strGalleryID = strGalleryID == null ? null : CorbitMacroUtil.parseMacroText(strGalleryID, null, handler, item);

        if ( handler != null )
        {
            handler.log(Level.FINER, "Gets asset derivative");
        }

        // Create query data.
        jsonQuery = new JSONObject();
        jsonTerm = createTermObject(task.getAssetID(), task.assetTerms(), handler, item);
        if ( jsonTerm != null )
        {
            jsonQuery.put("term", jsonTerm);
        }
        if ( strGalleryID != null && ! strGalleryID.isEmpty() )
        {
            jsonQuery.put("galleryId", strGalleryID);
        }

        // Create and add image options.
        jsonImageOptions = new JSONObject();
        // File format, color mode, source and compression type come from task values through
        // getValue and are written on every call.
        jsonImageOptions.put("outputFileFormat", task.getFileFormat().getValue());
        jsonImageOptions.put("colorMode", task.getColorspace().getValue());
        // Resize width and height are optional. Each is expanded only when set and written only if
        // the result is still non-empty, so an empty macro result leaves the key out.
        strTmp = task.getResizeWidth();
        if ( strTmp != null && ! strTmp.isEmpty() )
        {
            strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);
        }
        if ( strTmp != null && ! strTmp.isEmpty() )
        {
            jsonImageOptions.put("resizeWidth", strTmp);
        }
        strTmp = task.getResizeHeight();
        if ( strTmp != null && ! strTmp.isEmpty() )
        {
            strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);
        }
        if ( strTmp != null && ! strTmp.isEmpty() )
        {
            jsonImageOptions.put("resizeHeight", strTmp);
        }
        // Compression quality is sent as a string. Resolution is always expanded and written.
        jsonImageOptions.put("compressionQuality", String.valueOf(task.getCompressionQuality()));
        jsonImageOptions.put("source", task.getSource().getValue());
        jsonImageOptions.put("compressionType", task.getCompressionType().getValue());
        jsonImageOptions.put("resolution", CorbitMacroUtil.parseMacroText(task.getResolution(), null, handler, item));

        if ( handler != null )
        {
            handler.log(Level.FINER, LogUtil.wrapCollapsible("Query", StringUtil.htmlEscape(jsonQuery.toString())));
        }
        if ( handler != null )
        {
            handler.log(Level.FINER, LogUtil.wrapCollapsible("Image Options", StringUtil.htmlEscape(jsonImageOptions.toString())));
        }

        // Make call, loads asset derivative. It returns a data stream.
        response = execute(PortfolioMethod.ASSET_DERIVATIVE, new StringBuilder("catalog/").append(strCatalogID).append("/asset/_derivative").toString(), createParamList("catalog_id", strCatalogID, "async", "false", "query", jsonQuery.toString(), "imageOptions", jsonImageOptions.toString()), null, false);

        // Handle input response.
        handleDownload(response, action, handler, item, fileSource);

        // Clear local variables.
        response = null;
        jsonQuery = null;
        jsonTerm = null;
        jsonImageOptions = null;
        strCatalogID = null;
        strGalleryID = null;
        strTmp = null;
    }

    /**
     * Same flow as downloadAssetDerivative without image options. The query goes out as a JSON
     * query-string parameter with async=false, and handleDownload decides what happens to the
     * response.
     */
    public void downloadAssetOriginal(ActionPortfolioModel action, PortfolioTaskGetAssetOriginalModel task, HandlingModel handler, IItemWrapper item, FTFile fileSource) throws JSONException, ParseException, ClientProtocolException, URISyntaxException, IOException, XPathExpressionException, IllegalArgumentException
    {
        // Initialize variables.
        BHttpResponse response = null;
        JSONObject jsonQuery = null;
        JSONObject jsonTerm = null;
        String strCatalogID = null;
        String strGalleryID = null;

        // Collect action data.
        strCatalogID = task.getCatalogID();
        strCatalogID = CorbitMacroUtil.parseMacroText(strCatalogID, null, handler, item);
        strGalleryID = task.getGalleryID();
        strGalleryID = strGalleryID == null ? null : CorbitMacroUtil.parseMacroText(strGalleryID, null, handler, item);

        if ( handler != null )
        {
            handler.log(Level.FINER, "Gets asset original");
        }

        // Create call data.
        jsonQuery = new JSONObject();
        jsonTerm = createTermObject(task.getAssetID(), task.assetTerms(), handler, item);
        if ( jsonTerm != null )
        {
            jsonQuery.put("term", jsonTerm);
        }
        if ( strGalleryID != null && ! strGalleryID.isEmpty() )
        {
            jsonQuery.put("galleryId", strGalleryID);
        }

        if ( handler != null )
        {
            handler.log(Level.FINER, LogUtil.wrapCollapsible("Query", StringUtil.htmlEscape(jsonQuery.toString())));
        }
        // Make call, loads asset original. It returns a data stream.
        response = execute(PortfolioMethod.ASSET_ORIGINAL, new StringBuilder("catalog/").append(strCatalogID).append("/asset/_original").toString(), createParamList("catalog_id", strCatalogID, "async", "false", "query", jsonQuery.toString()), null, false);

        // Handle input response.
        handleDownload(response, action, handler, item, fileSource);

        // Clear local variables.
        response = null;
        jsonQuery = null;
        jsonTerm = null;
        strCatalogID = null;
        strGalleryID = null;
    }

    public String getAPIKey()
    {
        return apiKeyProperty().get();
    }

    /**
     * Looks an asset up in the per-handler map that updateAssetInHandler fills. Returns null when
     * the handler is null, nothing is stored, the stored value cannot be read as a map, or the ID
     * is absent.
     */
    public static PortfolioAssetModel getAssetFromHandler(HandlingModel handler, String strID)
    {
        if ( handler != null )
        {
            Map<String, PortfolioAssetModel> mapAsset = null;
            try
            {
                // Any failure reading or casting the bucket value is swallowed and treated like a
                // missing map.
                mapAsset = ((Map<String, PortfolioAssetModel>)(handler.getWeakBucketValue("System.Portfolio.AssetList")));
            }
            catch ( Exception e )
            {
                // Nothing done.
            }
            if ( mapAsset != null && mapAsset.containsKey(strID) )
            {
                return mapAsset.get(strID);
            }
        }
        return null;
    }

    /**
     * Fetches every asset matching the task's query across all pages. Field definitions are loaded
     * first, from the handler cache or the server, because each asset is parsed with them.
     */
    public List<PortfolioAssetModel> getAssets(PortfolioTaskGetAssetModel task, HandlingModel handler, IItemWrapper item, String strActionName) throws ClientProtocolException, URISyntaxException, IOException, ParseException
    {
        // Initialize variables.
        JSONObject json = null;
        JSONObject jsonTerm = null;
        List<PortfolioFieldDefModel> lstFieldDef = new ArrayList<PortfolioFieldDefModel>();
        List<PortfolioAssetModel> lstData = new ArrayList<PortfolioAssetModel>();
        String strCatalogID = null;
        String strGalleryID = null;

        // Collect action data.
        strCatalogID = task.getCatalogID();
        strCatalogID = CorbitMacroUtil.parseMacroText(strCatalogID, null, handler, item);
        strGalleryID = task.getGalleryID();
        strGalleryID = strGalleryID == null ? null : CorbitMacroUtil.parseMacroText(strGalleryID, null, handler, item);

        log(Level.FINER, "Gets assets, first gets fields definitions");

        // Get field definitions.
        lstFieldDef = getFieldDefinitions(strCatalogID, handler, strActionName);

        // Create query data.
        json = new JSONObject();
        jsonTerm = createTermObject(task.getAssetID(), task.assetTerms(), handler, item);
        if ( jsonTerm != null )
        {
            json.put("term", jsonTerm);
        }
        if ( strGalleryID != null && ! strGalleryID.isEmpty() )
        {
            json.put("galleryId", strGalleryID);
        }

        // jsonTerm is never null here because createTermObject always returns an object.
        log(Level.FINER, LogUtil.wrapCollapsible("Gets assets", new StringBuilder("Filter: ").append(StringUtil.htmlEscape(jsonTerm.toString())).toString()));

        // Get all assets.
        lstData = new ArrayList<PortfolioAssetModel>();
        // Paging starts at offset 0 with the page size given to the constructor; the helper
        // appends into lstData.
        getAssets(lstData, lstFieldDef, strCatalogID, json, getPageSize(), 0, handler, strActionName);

        // Clear variables.
        json = null;
        jsonTerm = null;
        lstFieldDef = new ArrayList<PortfolioFieldDefModel>();
        strCatalogID = null;
        strGalleryID = null;

        return lstData;
    }

    /**
     * Fetches one page and recurses for the next, so there is one nested call per page. The same
     * json object is reused, and results are appended to lstData in the order the server returns
     * them. Example: with page size 100 and 250 assets, offsets 0, 100 and 200 are requested; at
     * 200 the test 200 + 100 < 250 fails, so paging stops.
     */
    private void getAssets(List<PortfolioAssetModel> lstData, List<PortfolioFieldDefModel> lstFieldDef, String strCatalogID, JSONObject json, int iPageSize, int iOffset, HandlingModel handler, String strActionName) throws ClientProtocolException, URISyntaxException, IOException
    {
        // Initialize variables.
        BHttpResponse response = null;
        String strResponse = null;
        JSONObject jsonResponse = null;
        JSONArray jsonArray = null;
        PortfolioAssetModel asset = null;
        int iTotalCount = 0;

        log(Level.FINER, new StringBuilder("Gets asset, page size: ").append(iPageSize).append(", current offset: ").append(iOffset).toString());

        // Get asset list.
        json.put("pageSize", iPageSize);
        json.put("startingIndex", iOffset);
        response = execute(PortfolioMethod.ASSET, new StringBuilder("catalog/").append(strCatalogID).append("/asset").toString(), createParamList("catalog_id", strCatalogID), json.toString(), true);

        // Read in response.
        try
        {
            // Read failures are not rethrown here; strResponse stays null and the raw-text bucket
            // is then not written.
            strResponse = response.getRawText();
        }
        catch ( Exception e )
        {
            strResponse = null;
        }
        // Bucket keys are prefixed with the action name, and String.valueOf turns a null name into
        // "null". Each page overwrites the previous page's values, so only the last page's raw
        // text, code, reason and JSON remain.
        if ( handler != null )
        {
            if ( strResponse != null )
            {
                handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultRaw").toString(), new BucketString(strResponse));
            }
            // The status code is stored as decimal text, for example 404 becomes "404".
            handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultCode").toString(), new BucketString(new StringBuilder(String.valueOf(response.getRawResponse().getStatusLine().getStatusCode())).toString()));
            handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultReason").toString(), new BucketString(response.getRawResponse().getStatusLine().getReasonPhrase()));
        }

        // Parse asset data.
        jsonResponse = new JSONObject(strResponse);
        if ( handler != null )
        {
            if ( jsonResponse != null )
            {
                handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultJSON").toString(), new BucketString(jsonResponse.toString()));
            }
        }

        // Parse total count.
        iTotalCount = jsonResponse.getInt("totalNumberOfAssets");

        // Parse asset array.
        jsonArray = jsonResponse.getJSONArray("assets");

        // Create asset objects.
        final int iM = jsonArray.length();
        for ( int i = 0 ; i < iM ; i++ )
        {
            // Each parsed asset is also recorded in the handler's asset map, so
            // getAssetFromHandler can find it later by ID.
            asset = PortfolioAssetModel.parseFromJSON(jsonArray.getJSONObject(i), lstFieldDef);
            lstData.add(asset);
            updateAssetInHandler(handler, asset);
        }

        // Get next page.
        if ( iOffset + iPageSize < iTotalCount )
        {
            // Continues while assets remain beyond this page; the total is read again from each
            // page's totalNumberOfAssets.
            getAssets(lstData, lstFieldDef, strCatalogID, json, iPageSize, iOffset + iPageSize, handler, strActionName);
        }

        // Clear variables.
        response = null;
        strResponse = null;
        jsonResponse = null;
        jsonArray = null;
        asset = null;
    }

    /**
     * Reads from the static cache only, and returns null until getFieldDefinitions has loaded a
     * definition with this ID.
     */
    public static PortfolioFieldDefModel getCachedFieldDefinition(String strID)
    {
        return getCachedFieldDefinitions().get(strID);
    }

    /**
     * Creates the shared map on first use, wrapping a HashMap in an observable map so that
     * listeners see each put.
     */
    public static ObservableMap<String, PortfolioFieldDefModel> getCachedFieldDefinitions()
    {
        if ( mmapFieldDef == null )
        {
            mmapFieldDef = FXCollections.<String, PortfolioFieldDefModel>observableMap(new HashMap<String, PortfolioFieldDefModel>());
        }
        return mmapFieldDef;
    }

    /**
     * Lists all catalogs with a call to catalog that carries only the session parameter. The body
     * must be a JSON array, and each element becomes a PortfolioCatalogModel. Raw text, status
     * code, reason and JSON are stored in the handler buckets under the action name.
     */
    public List<PortfolioCatalogModel> getCatalogs(HandlingModel handler, String strActionName) throws ClientProtocolException, URISyntaxException, IOException
    {
        // Initialize variables.
        BHttpResponse response = null;
        JSONArray json = null;
        List<PortfolioCatalogModel> lstData = new ArrayList<PortfolioCatalogModel>();
        String strResponse = null;

        // Get response.
        response = execute(PortfolioMethod.CATALOG, "catalog", createParamList(), null, false);

        // Read in response.
        try
        {
            strResponse = response.getRawText();
        }
        catch ( Exception e )
        {
            strResponse = null;
        }
        if ( handler != null )
        {
            if ( strResponse != null )
            {
                handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultRaw").toString(), new BucketString(strResponse));
            }
            handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultCode").toString(), new BucketString(new StringBuilder(String.valueOf(response.getRawResponse().getStatusLine().getStatusCode())).toString()));
            handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultReason").toString(), new BucketString(response.getRawResponse().getStatusLine().getReasonPhrase()));
        }

        // Parse data into JSON array.
        json = new JSONArray(strResponse);
        if ( handler != null )
        {
            if ( json != null )
            {
                handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultJSON").toString(), new BucketString(json.toString()));
            }
        }

        // Parse JSON array data into models.
        final int iM = json.length();
        for ( int i = 0 ; i < iM ; i++ )
        {
            lstData.add(PortfolioCatalogModel.parseFromJSON(json.getJSONObject(i)));
        }

        // Clear variables.
        response = null;
        json = null;
        strResponse = null;

        return lstData;
    }

    /**
     * Builds the client on the first request and reuses it afterwards. The choice between
     * createClientSsl and createClient is made once, from the scheme of that first URI.
     */
    private CloseableHttpClient getClient(URI uri)
    {
        if ( mclient == null )
        {
            try
            {
                // The scheme is lowercased before the test, so both HTTPS and https select the TLS
                // client.
                mclient = uri.getScheme().toLowerCase().startsWith("https") ? createClientSsl() : createClient();
            }
            catch ( KeyManagementException | NoSuchAlgorithmException | KeyStoreException e )
            {
                e.printStackTrace();
            }
        }
        return mclient;
    }

    /**
     * One context is kept per instance and shared by all requests made through it.
     */
    private HttpClientContext getContext()
    {
        if ( mcontext == null )
        {
            mcontext = HttpClientContext.create();
        }
        return mcontext;
    }

    /**
     * Returns the catalog's field definitions. A list already stored on the handler under
     * System.Portfolio.Catalog.FieldDefinitionList is returned without a request. Otherwise the
     * list is fetched with predefined values, each definition is also put into the static cache by
     * ID, and the new list is stored on the handler.
     */
    public List<PortfolioFieldDefModel> getFieldDefinitions(String strCatalogID, HandlingModel handler, String strActionName) throws ClientProtocolException, URISyntaxException, IOException
    {
        // Initialize variables.
        BHttpResponse response = null;
        JSONArray jsonArray = null;
        List<PortfolioFieldDefModel> lstData = new ArrayList<PortfolioFieldDefModel>();
        PortfolioFieldDefModel fd = null;
        String strResponse = null;

        if ( handler != null && handler.getWeakBucketValue("System.Portfolio.Catalog.FieldDefinitionList") != null )
        {
            lstData = (List<PortfolioFieldDefModel>)(handler.getWeakBucketValue("System.Portfolio.Catalog.FieldDefinitionList"));
        }
        else
        {
            // Get response.
            response = execute(PortfolioMethod.FIELD_DEFINITION, new StringBuilder("catalog/").append(strCatalogID).append("/field_definition").toString(), createParamList("catalog_id", strCatalogID, "predefined_values", "true"), null, false);
            try
            {
                strResponse = response.getRawText();
            }
            catch ( Exception e )
            {
                strResponse = null;
            }
            if ( handler != null )
            {
                if ( strResponse != null )
                {
                    handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultRaw").toString(), new BucketString(strResponse));
                }
                handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultCode").toString(), new BucketString(new StringBuilder(String.valueOf(response.getRawResponse().getStatusLine().getStatusCode())).toString()));
                handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultReason").toString(), new BucketString(response.getRawResponse().getStatusLine().getReasonPhrase()));
            }

            // Parse JSON array.
            jsonArray = new JSONArray(strResponse);
            if ( handler != null )
            {
                if ( jsonArray != null )
                {
                    handler.setStrongBucketValue(new StringBuilder(String.valueOf(strActionName)).append(".portfolio.call.resultJSON").toString(), new BucketString(jsonArray.toString()));
                }
            }

            // Parse list element data.
            final int iM = jsonArray.length();
            for ( int i = 0 ; i < iM ; i++ )
            {
                fd = PortfolioFieldDefModel.parseFromJSON(jsonArray.getJSONObject(i));
                // Put into the static map before it is added to the list, replacing any earlier
                // definition with the same ID.
                getCachedFieldDefinitions().put(fd.getID(), fd);
                lstData.add(fd);
            }

            if ( handler != null )
            {
                // Stored as a weak bucket value, so later calls through this handler that still
                // find it skip the request.
                handler.setWeakBucketValue("System.Portfolio.Catalog.FieldDefinitionList", lstData);
            }
        }

        // Clear variables.
        response = null;
        strResponse = null;
        fd = null;

        return lstData;
    }

    public Logger getLogger()
    {
        return mlogger;
    }

    private int getPageSize()
    {
        return miPageSize;
    }

    /**
     * Fetches the server's RSA public key without any query parameters, so no session is sent. The
     * modulus is parsed as hexadecimal and the exponent as decimal: modulusBase16 "ff" and
     * exponent "65537" give a modulus of 255 and an exponent of 65537.
     */
    private RSAPublicKeySpec getPublicKey() throws ClientProtocolException, URISyntaxException, IOException
    {
        // Initialize variables.
        BHttpResponse response = null;
        JSONObject json = null;
        String strModulusBase16 = null, strExponent = null;
        RSAPublicKeySpec ks = null;

        // Get key modulus.
        response = execute(PortfolioMethod.PUBLIC_KEY, "auth/public-key", null, null, false);
        json = response.getJSON();
        strModulusBase16 = json.getString("modulusBase16");
        strExponent = json.getString("exponent");
        ks = new RSAPublicKeySpec(new BigInteger(strModulusBase16, 16), new BigInteger(strExponent));

        // Clear variables.
        response = null;
        json = null;
        strModulusBase16 = null;
        strExponent = null;

        return ks;
    }

    /**
     * Creates the RSA helper once with the key files. Binding its key spec to publicKeyProperty
     * means every key that resetCache fetches later reaches the helper without another call.
     */
    private RSACryptoUtil getRSAUtil()
    {
        if ( mRSA == null )
        {
            mRSA = new RSACryptoUtil(mfilePrivateRSA, mfilePublicRSA);
            mRSA.publicKeySpecProperty().bind(publicKeyProperty());
        }
        return mRSA;
    }

    public String getSession()
    {
        return sessionProperty().get();
    }

    /**
     * Only status 200 is handed on to the action; any other status is consumed and dropped
     * silently.
     */
    private void handleDownload(BHttpResponse response, ActionPortfolioModel action, HandlingModel handler, IItemWrapper item, FTFile fileSource) throws IOException, XPathExpressionException, IllegalArgumentException, ParseException
    {
        // On status 200 the download action receives the response with its entity still unread.
        if ( response.getRawResponse().getStatusLine().getStatusCode() == 200 )
        {
            // Handle download.
            action.fileDownloaded(response, handler, item, fileSource);
        }
        else
        {
            EntityUtils.consume(response.getRawResponse().getEntity());
        }
    }

    /**
     * True when either an API key or a login token is set; the server is not contacted.
     */
    public boolean isLoggedIn()
    {
        if ( ! getAPIKey().isEmpty() )
        {
            return true;
        }
        else
        {
            return !(getSession() == null || getSession().isEmpty()) ? true : false;
        }
    }

    private boolean isSilent()
    {
        return mfSilent;
    }

    private void log(Level level, String strMessage)
    {
        log(level, strMessage, null);
    }

    /**
     * Messages are dropped when no logger is set, so all request logging here is optional.
     */
    private void log(Level level, String strMessage, Throwable e)
    {
        if ( getLogger() != null )
        {
            getLogger().log(level, strMessage, e);
        }
    }

    /**
     * Logs in with a user name and an RSA-encrypted password, or returns true at once when an API
     * key is set. The password is encrypted with the helper's public key, Base64-encoded and sent
     * as JSON to auth/login without query parameters. Each listed exception is swallowed, and the
     * result is true only when a status of 200 was read.
     */
    public boolean login(String strUser, String strPassword)
    {
        if ( ! getAPIKey().isEmpty() )
        {
            return true;
        }

        // Initialize variables.
        BHttpResponse response = null;
        JSONObject json = new JSONObject();
        int iResponseCode = -1;

        // Log in with the encrypted password.
        try
        {
            json.put("userName", strUser);
            json.put("encryptedPassword", Base64.getEncoder().encodeToString(RSACryptoUtil.encrypt(getRSAUtil().getPublicKey(), strPassword)));
            response = execute(PortfolioMethod.LOGIN, "auth/login", null, json.toString(), true);

            iResponseCode = response.getRawResponse().getStatusLine().getStatusCode();
            json = response.getJSON();
            // The token is stored here, so later calls built through createParamList carry it as
            // their session value.
            setSession(json.getString("session"));
        }
        catch ( URISyntaxException | IOException | InvalidKeyException | JSONException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e )
        {
            // Nothing done.
        }

        // Clear variables.
        response = null;
        json = null;

        // iResponseCode stays -1 when the request fails before a status is read, which gives
        // false.
        return iResponseCode == 200 ? true : false;
    }

    /**
     * The session value is left as is afterwards, so isLoggedIn can still report true. Errors are
     * ignored; the response is consumed so its connection is released.
     */
    public void logout()
    {
        // In API-key mode no logout request is sent.
        if ( ! getAPIKey().isEmpty() )
        {
            return;
        }

        // Initialize variables.
        BHttpResponse response = null;

        try
        {
            response = execute(PortfolioMethod.LOGOUT, "auth/logout", createParamList(), null, false);
            EntityUtils.consume(response.getRawResponse().getEntity());
        }
        catch ( URISyntaxException | IOException | JSONException e )
        {
            // Nothing done.
        }

        // Clear variables.
        response = null;
    }

    /**
     * Builds HTML for the log: the status line first, then a collapsible block with each header's
     * name and value escaped. A null response yields an empty string.
     */
    private String logResponse(BHttpResponse response)
    {
        final StringBuffer strRes = new StringBuffer();
        StringBuffer strT = new StringBuffer();

        if ( response != null )
        {
            for ( Header hdr : response.getRawResponse().getAllHeaders() )
            {
                strT.append(LogUtil.wrapDiv(Level.INFO, new StringBuilder(String.valueOf(StringUtil.htmlEscape(hdr.getName()))).append(": <b>").append(StringUtil.htmlEscape(hdr.getValue())).append("</b>").toString(), null));
            }
            strRes.append("<div>Response status: ").append(response.getRawResponse().getStatusLine().getStatusCode()).append(" ").append(response.getRawResponse().getStatusLine().getReasonPhrase()).append("</div>");
            strRes.append(LogUtil.wrapCollapsible("Response headers", strT.toString()));
        }

        strT = null;

        return strRes.toString();
    }

    /**
     * Has no initial value, so it stays null until resetCache fetches a key.
     */
    public ObjectProperty<RSAPublicKeySpec> publicKeyProperty()
    {
        if ( mpropPublicKey == null )
        {
            mpropPublicKey = new SimpleObjectProperty<RSAPublicKeySpec>(this, "public key");
        }
        return mpropPublicKey;
    }

    /**
     * Refreshes the server public key after a connection setting changes. It does nothing while
     * silent or while an API key is set. An empty server address clears the key, and any other
     * address triggers a request to auth/public-key. Request failures are logged as severe and
     * leave the previous key in place.
     */
    private void resetCache()
    {
        if ( isSilent() )
        {
            return;
        }
        if ( getAPIKey() != null && ! getAPIKey().isEmpty() )
        {
            return;
        }

        try
        {
            if ( serverAddressProperty().get().isEmpty() )
            {
                publicKeyProperty().set(null);
            }
            else
            {
                publicKeyProperty().set(getPublicKey());
            }
        }
        catch ( URISyntaxException | IOException e )
        {
            log(Level.SEVERE, "Could not get public key", e);
        }
    }

    public void setAPIKey(String strAPIKey)
    {
        apiKeyProperty().set(strAPIKey);
    }

    /**
     * Applies all three connection settings at once. Silent mode makes each listener's resetCache
     * return early, so the key is fetched once, after the port is set, and never against partly
     * updated settings. The final resetCache runs even when no value changed.
     */
    public void setData(String strScheme, String strAddress, int iPort)
    {
        setSilent(true);

        schemeProperty().set(strScheme);
        serverAddressProperty().set(strAddress);
        serverPortProperty().set(iPort);

        setSilent(false);

        resetCache();
    }

    public void setLogger(Logger logger)
    {
        mlogger = logger;
    }

    private void setSession(String strSession)
    {
        sessionProperty().set(strSession);
    }

    private void setSilent(boolean fSilent)
    {
        mfSilent = fSilent;
    }

    /**
     * Adds or replaces the asset under its ID in the handler's map, then stores the map back as a
     * weak bucket value. A new map is created when none is stored or the stored value cannot be
     * read. A null handler does nothing.
     */
    public static void updateAssetInHandler(HandlingModel handler, PortfolioAssetModel asset)
    {
        if ( handler != null )
        {
            Map<String, PortfolioAssetModel> mapAsset = null;
            try
            {
                mapAsset = ((Map<String, PortfolioAssetModel>)(handler.getWeakBucketValue("System.Portfolio.AssetList")));
            }
            catch ( Exception e )
            {
                // Nothing done.
            }
            if ( mapAsset == null )
            {
                mapAsset = new HashMap<String, PortfolioAssetModel>();
            }
            mapAsset.put(asset.getID(), asset);
            handler.setWeakBucketValue("System.Portfolio.AssetList", mapAsset);
        }
    }

    /**
     * Sends field-value changes for the assets matching the task's query to
     * catalog/<id>/asset/updateFieldValues. The JSON body holds the query, an embed flag as the
     * string "true" or "false", and one entry per change action. The response body is not parsed;
     * only its text and status are stored.
     */
    public void updateAssets(PortfolioTaskUpdateAssetModel task, HandlingModel handler, IItemWrapper item, IPropertyModel mod) throws ClientProtocolException, URISyntaxException, IOException, ParseException
    {
        // Initialize variables.
        BHttpResponse response = null;
        JSONObject json = null;
        JSONObject jsonQuery = null;
        JSONObject jsonTerm = null;
        JSONArray jsonChangesArray = null;
        JSONObject jsonChange = null;
        JSONArray jsonChangeExistingArray = null;
        JSONArray jsonChangeNewArray = null;
        String strResponse = null;
        List<String> lstValue = new ArrayList<String>();
        String strCatalogID = null;
        String strGalleryID = null;
        String strTmp = null;

        // Collect action data.
        strCatalogID = task.getCatalogID();
        strCatalogID = CorbitMacroUtil.parseMacroText(strCatalogID, null, handler, item);
        if ( mod != null )
        {
            // These mod log lines trace each step of building the request, and all of them are
            // skipped when mod is null.
            mod.log(Level.FINER, new StringBuilder("Has catalog ID: <b>").append(strCatalogID).append("</b>").toString());
        }
        strGalleryID = task.getGalleryID();
        strGalleryID = strGalleryID == null ? null : CorbitMacroUtil.parseMacroText(strGalleryID, null, handler, item);
        if ( mod != null )
        {
            if ( strGalleryID != null && ! strGalleryID.isEmpty() )
            {
                mod.log(Level.FINER, new StringBuilder("Has gallery ID: <b>").append(strGalleryID).append("</b>").toString());
            }
        }

        // Create query data.
        json = new JSONObject();
        jsonQuery = new JSONObject();
        jsonTerm = createTermObject(task.getAssetID(), task.assetTerms(), handler, item);
        if ( jsonTerm != null )
        {
            if ( mod != null )
            {
                mod.log(Level.FINER, LogUtil.wrapCollapsible("Has term", StringUtil.htmlEscape(jsonTerm.toString())));
            }
            jsonQuery.put("term", jsonTerm);
        }
        if ( strGalleryID != null && ! strGalleryID.isEmpty() )
        {
            jsonQuery.put("galleryId", strGalleryID);
        }
        json.put("query", jsonQuery);
        // The embed flag is sent as a string, not as a JSON boolean.
        json.put("embed", task.isEmbedOriginal() ? "true" : "false");

        // Add changes.
        jsonChangesArray = new JSONArray();
        for ( PortfolioAssetChangeActionModel change : task.assetChanges() )
        {
            if ( mod != null )
            {
                mod.log(Level.FINER, LogUtil.wrapCollapsible("Adds change action", change.toHTMLString()));
            }
            jsonChange = new JSONObject();
            // Changes without an action are skipped and add nothing to the changes array.
            if ( change.getAction() == null )
            {
                continue;
            }
            jsonChange.put("action", change.getAction().getValue());
            // The field name is sent as given, without the macro expansion applied to the values.
            jsonChange.put("field", change.getFieldName());

            jsonChangeExistingArray = new JSONArray();
            // existingValues and newValues are each written only when the task value is non-empty,
            // so a change may carry either, both or neither. After expansion each comma-separated
            // part becomes its own array entry.
            if ( change.getExistingValue() != null && ! change.getExistingValue().isEmpty() )
            {
                strTmp = change.getExistingValue();
                strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);
                lstValue.clear();
                lstValue = StringUtil.separateList(strTmp, ",", "%,", false, false);
                for ( String strValue : lstValue )
                {
                    jsonChangeExistingArray.put(strValue);
                }
                jsonChange.put("existingValues", jsonChangeExistingArray);
            }
            if ( change.getNewValue() != null && ! change.getNewValue().isEmpty() )
            {
                jsonChangeNewArray = new JSONArray();
                strTmp = change.getNewValue();
                strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);
                if ( mod != null )
                {
                    mod.log(Level.FINER, new StringBuilder("New value: ").append(strTmp).toString());
                }
                lstValue.clear();
                lstValue = StringUtil.separateList(strTmp, ",", "%,", false, false);
                if ( mod != null )
                {
                    mod.log(Level.FINER, new StringBuilder("New value list: ").append(lstValue).toString());
                }
                for ( String strValue : lstValue )
                {
                    jsonChangeNewArray.put(strValue);
                }
                jsonChange.put("newValues", jsonChangeNewArray);
            }

            jsonChangesArray.put(jsonChange);
        }
        json.put("changes", jsonChangesArray);

        if ( mod != null )
        {
            // The full body is logged to mod and to handler, each only when present.
            mod.log(Level.FINER, LogUtil.wrapCollapsible("Caller JSON is ready", StringUtil.htmlEscape(json.toString())));
        }
        if ( handler != null )
        {
            handler.log(Level.FINER, LogUtil.wrapCollapsible("Updates assets", StringUtil.htmlEscape(json.toString())));
        }

        // Send call.
        response = execute(PortfolioMethod.ASSET, new StringBuilder("catalog/").append(strCatalogID).append("/asset/updateFieldValues").toString(), createParamList("catalog_id", strCatalogID), json.toString(), true);

        // Read in response.
        try
        {
            strResponse = response.getRawText();
        }
        catch ( Exception e )
        {
            strResponse = null;
        }
        // Unlike the other calls, the keys use mod.getName() rather than an action name, so
        // nothing is stored unless both handler and mod are given.
        if ( handler != null && mod != null )
        {
            if ( strResponse != null )
            {
                handler.setStrongBucketValue(new StringBuilder(String.valueOf(mod.getName())).append(".portfolio.call.resultRaw").toString(), new BucketString(strResponse));
            }
            handler.setStrongBucketValue(new StringBuilder(String.valueOf(mod.getName())).append(".portfolio.call.resultCode").toString(), new BucketString(new StringBuilder(String.valueOf(response.getRawResponse().getStatusLine().getStatusCode())).toString()));
            handler.setStrongBucketValue(new StringBuilder(String.valueOf(mod.getName())).append(".portfolio.call.resultReason").toString(), new BucketString(response.getRawResponse().getStatusLine().getReasonPhrase()));
        }

        // Clear variables.
        response = null;
        json = null;
        jsonQuery = null;
        jsonTerm = null;
        jsonChangesArray = null;
        jsonChange = null;
        jsonChangeExistingArray = null;
        jsonChangeNewArray = null;
        strResponse = null;
        lstValue = null;
        strCatalogID = null;
        strGalleryID = null;
        strTmp = null;
    }
}
