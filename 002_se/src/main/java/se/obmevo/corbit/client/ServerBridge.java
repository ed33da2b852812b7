/*
 * Sends client requests to a single application server as HTTP POST multipart forms and turns the
 * replies into AppServerResponse objects or deserialized Java objects. Each public call builds a
 * parameter map with createCallParameters, adds its own fields, and passes it to
 * postRegularResponse, which sends it through post() and then polls while a daemon thread reads
 * the body. The session id is held in a property that each response reader overwrites from a
 * response header, so a reply without that header leaves the client with no session. Delete, save
 * and workflow-run calls check the read-only user flag first and then only show a notification
 * instead of posting. The servlet URL property decides, through a binding, whether post() builds
 * an SSL client.
 */
package se.obmevo.corbit.client;

import com.pelbera.IPropertyModel;
import com.pelbera.fx.StageUtil;
import com.pelbera.fx.util.AlertUtil;
import com.pelbera.http.AppServerResponse;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.external.IExternalTool;

public class ServerBridge
   {
   /**
    * Connect timeout in milliseconds (10000 = 10 s); post() passes it to whichever client factory
    * it picks.
    */
   private static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
   
   /**
    * Shared instance, created by the first getCommonInstance call and returned to every later
    * caller.
    */
   private static ServerBridge minstance = null;
   
   /**
    * Current session id; the empty string means no session, and createCallParameters then sends no
    * "sid" field.
    */
   private StringProperty mpropSessionUID;
   private StringProperty mpropServlet;
   /**
    * Bound in sslProperty to the servlet URL, so it is never set directly.
    */
   private BooleanProperty mpropSSL;
   
   /**
    * Each value becomes its own text part with a UTF-8 charset, so values with non-ASCII
    * characters keep them on the wire.
    */
   protected static final void addHttpTextParameter(MultipartEntityBuilder entity, String strKey, String strValue)
      {
      entity.addTextBody(strKey, strValue, ContentType.create("multipart/form-data", "UTF-8"));
      }
   
   /**
    * Every request carries its key under "r"; callers later read mapParam.get("r") to name the
    * request in warnings and logs. "sid" is added only for a non-empty session id, so a first
    * login sends just "r" plus credentials.
    */
   protected Map<String, String> createCallParameters(String strRequestKey)
      {
      final Map<String, String> mapParam = new HashMap<>();
      mapParam.put("r", strRequestKey);
      if (getSUID().length() > 0)
         {
         mapParam.put("sid", getSUID());
         }
      return mapParam;
      }
   
   /**
    * A positive timeout sets only the connect timeout on the default request config; zero or a
    * negative value builds a client with library defaults. Example: 10000 limits connection setup
    * to 10 s.
    */
   protected static HttpClient createClient(int iConnectionTimeout)
      {
      RequestConfig requestConfig = null;
      HttpClient client = null;
      if (iConnectionTimeout > 0)
         {
         requestConfig = RequestConfig.custom().setConnectTimeout(iConnectionTimeout).build();
         client = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
         }
      else
         {
         client = HttpClientBuilder.create().build();
         }
      requestConfig = null;
      return client;
      }
   
   /**
    * Chosen by post() when sslProperty is true; the three checked exceptions come from building
    * the SSL context and pass up through post().
    */
   protected static HttpClient createClientSsl(int iConnectionTimeout)
   throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException
      {
      SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
      HostnameVerifier allowAllHosts = new NoopHostnameVerifier();
      SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, allowAllHosts);
      return HttpClients.custom().setSSLSocketFactory(connectionFactory).build();
      }
   
   /**
    * Browser-compatible mode with a UTF-8 charset for the multipart body that post() fills with
    * addHttpTextParameter.
    */
   protected static final MultipartEntityBuilder createEntityBuilder()
      {
      MultipartEntityBuilder entity = MultipartEntityBuilder.create();
      entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
      entity.setCharset(Charset.forName("UTF-8"));
      return entity;
      }
   
   /**
    * Reads the URL at call time, so a setServlet between two calls sends the next request to the
    * new address.
    */
   protected HttpPost createPost()
      {
      return new HttpPost(servletProperty().get());
      }
   
   /**
    * Credentials are optional: a null account or password simply leaves its key out. The raw
    * response is returned without isResponseOk, so the caller must check the result; it is null
    * when the post failed.
    */
   public AppServerResponse doCheckServerConnection(String strUserAccount, String strPassword)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-getServerInfo");
      if (strUserAccount != null)
         {
         mapParam.put("u", strUserAccount);
         }
      if (strPassword != null)
         {
         // Always transfer in encoded format
         mapParam.put("ep", StringUtil.encodePassword(strPassword));
         }
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   /**
    * The read-only check runs once for the whole list, so a read-only user sees one notification
    * and nothing is sent. Otherwise items are deleted in list order and each response is
    * discarded, so one failed delete does not stop the rest.
    */
   public <T extends IPropertyModel> void doDelete(ObservableList<T> lstData)
      {
      if (CorbitClientUtil.isReadOnly() == true)
         {
         AlertUtil.notification("", TextUtil.get("dialogTextReadOnlyUser")).showInformation();
         }
      else
         {
         for (IPropertyModel mod : lstData)
            {
            doDelete(mod);
            }
         }
      }
   
   /**
    * Dispatches on the first matching instanceof in the order below, so a model implementing two
    * of these types goes to the earlier branch. A model matching none returns null, the same as
    * the read-only case. Each branch sends only the model's VCID.
    */
   public <T extends IPropertyModel> AppServerResponse doDelete(T mod)
      {
      if (CorbitClientUtil.isReadOnly() == true)
         {
         AlertUtil.notification("", TextUtil.get("dialogTextReadOnlyUser")).showInformation();
         }
      else
         {
         if (mod instanceof IPTCModel)
            {
            return doDeleteCustomizedIPTC(((IPTCModel) mod).getVCID());
            }
         else if (mod instanceof XMPModel)
            {
            return doDeleteCustomizedXMP(((XMPModel) mod).getVCID());
            }
         else if (mod instanceof SMTPModel)
            {
            return doDeleteSMTP(((SMTPModel) mod).getVCID());
            }
         else if (mod instanceof CorbitUserModel)
            {
            return doDeleteUser(((CorbitUserModel) mod).getVCID());
            }
         else if (mod instanceof IWorkflowModel)
            {
            return doDeleteStation(((IWorkflowModel) mod).getVCID());
            }
         else if (mod instanceof BucketModel)
            {
            return doDeleteSystemBucket(((BucketModel) mod).getVCID());
            }
         else if (mod instanceof IWComponentModel)
            {
            return doDeleteWComponent(((IWComponentModel) mod).getVCID());
            }
         }
      return null;
      }
   
   /**
    * Each private delete helper differs only in its request key: it posts the VCID under
    * "dataVCID" and returns the response unchecked.
    */
   private AppServerResponse doDeleteCustomizedIPTC(String strVCID)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-deleteIPTC");
      mapParam.put("dataVCID", strVCID);
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doDeleteCustomizedXMP(String strVCID)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-deleteXMP");
      mapParam.put("dataVCID", strVCID);
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doDeleteSMTP(String strVCID)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-deleteSMTP");
      mapParam.put("dataVCID", strVCID);
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doDeleteStation(String strVCID)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-deleteWorkflow");
      mapParam.put("dataVCID", strVCID);
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doDeleteSystemBucket(String strVCID)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-deleteSystemBucket");
      mapParam.put("dataVCID", strVCID);
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doDeleteUser(String strVCID)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-deleteUser");
      mapParam.put("dataVCID", strVCID);
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doDeleteWComponent(String strVCID)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-deleteWorkflowComponent");
      mapParam.put("dataVCID", strVCID);
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   /**
    * Lists the server's system backups: each backup by its name, with the tables it holds.
    * A failed call is shown to the user and gives an empty list.
    */
   public List<SystemBackupItem> doGetSystemBackupItems()
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      List<SystemBackupItem> lst = new ArrayList<>();
      NodeList lstBackup = null;
      NodeList lstTable = null;
      SystemBackupItem item = null;
      mapParam = createCallParameters("api-getSystemBackupItems");
      response = postRegularResponse(mapParam);
      // On failure isResponseOk has already warned the user, and the list is returned empty.
      if (isResponseOk(mapParam.get("r"), response) == true)
         {
         try
            {
            // "//systemBackup" matches at any depth in the body element's document; each match
            // yields one item from its "name" attribute and the text of its direct "table"
            // children. Example: one systemBackup with two table children gives one item holding
            // two table entries.
            lstBackup = (NodeList) StringUtil.getXPathResult(response.getResponseBodyElement(), "//systemBackup", null, XPathConstants.NODESET);
            for (int i = 0; i < lstBackup.getLength(); i++)
               {
               item = new SystemBackupItem();
               item.setName(((Element) lstBackup.item(i)).getAttribute("name"));
               lstTable = (NodeList) StringUtil.getXPathResult((Element) lstBackup.item(i), "table", null, XPathConstants.NODESET);
               for (int j = 0; j < lstTable.getLength(); j++)
                  {
                  item.tableItems().add(lstTable.item(j).getTextContent());
                  }
               lst.add(item);
               }
            }
         catch (XPathExpressionException | IllegalArgumentException e)
            {
            // Items added before the failing backup element stay in the returned list, so a parse
            // error can give a partial list.
            CorbitClient.debug("Could not read the system backup list", e);
            }
         }
      mapParam = null;
      response = null;
      lstBackup = null;
      lstTable = null;
      item = null;
      return lst;
      }
   
   /**
    * No read-only check and no result check; the raw response, or null, goes to the caller.
    */
   public AppServerResponse doGetSystemSetup()
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-getSystemSetup");
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   /**
    * Same parameter shape as doCheckServerConnection. The session id it leaves behind comes from
    * the "suid" header that StringResponseReader reads from this reply, or is empty if the server
    * sent none.
    */
   public AppServerResponse doLogin(String strUserAccount, String strPassword)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-login");
      if (strUserAccount != null)
         {
         mapParam.put("u", strUserAccount);
         }
      if (strPassword != null)
         {
         // Always transfer in encoded format
         mapParam.put("ep", StringUtil.encodePassword(strPassword));
         }
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   /**
    * Only clears the local session id; nothing is sent to the server.
    */
   public void doLogout()
      {
      setSUID(null);
      }
   
   /**
    * A read-only user gets a notification and null. Otherwise checkModelProperties runs on every
    * model before dispatch, even one that matches no branch and so yields null.
    */
   public <T extends IPropertyModel> AppServerResponse doSave(T mod)
   throws TransformerException, IOException
      {
      if (CorbitClientUtil.isReadOnly() == true)
         {
         AlertUtil.notification("", TextUtil.get("dialogTextReadOnlyUser")).showInformation();
         }
      else
         {
         mod.checkModelProperties();
         if (mod instanceof IPTCModel)
            {
            return doSaveCustomizedIPTC((IPTCModel) mod);
            }
         else if (mod instanceof XMPModel)
            {
            return doSaveCustomizedXMP((XMPModel) mod);
            }
         else if (mod instanceof SMTPModel)
            {
            return doSaveSMTP((SMTPModel) mod);
            }
         else if (mod instanceof CorbitUserModel)
            {
            return doSaveUser((CorbitUserModel) mod);
            }
         else if (mod instanceof IWorkflowModel)
            {
            return doSaveWorkflow((IWorkflowModel) mod);
            }
         else if (mod instanceof BucketModel)
            {
            return doSaveSystemBucket((BucketModel) mod);
            }
         else if (mod instanceof IWComponentModel)
            {
            return doSaveWComponent((IWComponentModel) mod);
            }
         }
      return null;
      }
   
   /**
    * Each private save helper sends the model's XML, formatted by StringUtil.formatXML, under
    * "dataXML"; a TransformerException or IOException from building it reaches doSave's caller,
    * and no request is sent.
    */
   private AppServerResponse doSaveCustomizedIPTC(IPTCModel mod)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveIPTC");
      mapParam.put("dataXML", StringUtil.formatXML(mod.toXML()));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doSaveCustomizedXMP(XMPModel mod)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveXMP");
      mapParam.put("dataXML", StringUtil.formatXML(mod.toXML()));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   /**
    * Saves changed server settings: each setting is sent under its own ID.
    */
   public AppServerResponse doSaveServerConfiguration(Map<String, String> mapIDValue)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveServerConfiguration");
      // Settings are added after "r" and "sid", so a setting ID equal to either key would replace
      // it; IDs must not use those names.
      mapParam.putAll(mapIDValue);
      response = postRegularResponse(mapParam);
      // The boolean is ignored; the call is made for its warning, and the response is returned
      // either way.
      isResponseOk(mapParam.get("r"), response);
      mapParam = null;
      return response;
      }
   
   /**
    * Sends the tool's ID and its setup XML, without a read-only check.
    */
   public AppServerResponse doSaveExternalToolSetup(IExternalTool mod)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveIntegrationToolSetup");
      mapParam.put("toolID", mod.getExternalToolID());
      mapParam.put("dataXML", StringUtil.formatXML(mod.getSetupXML()));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doSaveSMTP(SMTPModel mod)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveSMTP");
      mapParam.put("dataXML", StringUtil.formatXML(mod.toXML()));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doSaveUser(CorbitUserModel mod)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveUser");
      mapParam.put("dataXML", StringUtil.formatXML(mod.toXML()));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doSaveWorkflow(IWorkflowModel mod)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveWorkflow");
      mapParam.put("dataXML", StringUtil.formatXML(mod.toXML()));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doSaveSystemBucket(BucketModel mod)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveSystemBucket");
      mapParam.put("dataXML", StringUtil.formatXML(mod.toXML()));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   private AppServerResponse doSaveWComponent(IWComponentModel mod)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-saveWorkflowComponent");
      mapParam.put("dataXML", StringUtil.formatXML(mod.toXML()));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   /**
    * Sends the SMTP settings as XML under "smtp" and the recipient address under "e".
    */
   public AppServerResponse doSendTestEmail(SMTPModel smtp, String strEmail)
   throws TransformerException, IOException
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("sendTestEmail");
      mapParam.put("smtp", StringUtil.formatXML(smtp.toXML()));
      mapParam.put("e", strEmail);
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   /**
    * Restores the given tables from the named system backup.
    */
   public AppServerResponse doRestoreSystemBackup(String strName, List<String> lstTableID)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-restoreSystemBackup");
      mapParam.put("name", strName);
      // Table IDs are joined with commas, e.g. ["a", "b"] gives "a,b" and an empty list gives "".
      // An ID containing a comma would therefore read as two IDs.
      mapParam.put("tables", String.join(",", lstTableID));
      response = postRegularResponse(mapParam);
      isResponseOk(mapParam.get("r"), response);
      mapParam = null;
      return response;
      }
   
   /**
    * Returns null without posting for a read-only user. The run flag travels as the text "true" or
    * "false".
    */
   public AppServerResponse doSetWorkflowRunning(AWorkflowModel workflow, boolean fRun)
      {
      AppServerResponse response = null;
      if (CorbitClientUtil.isReadOnly() == true)
         {
         AlertUtil.notification("", TextUtil.get("dialogTextReadOnlyUser")).showInformation();
         }
      else
         {
         Map<String, String> mapParam = null;
         System.out.println(
         "Set workflow " + workflow.getName() + " " + (fRun == true ? "running" : "stoppng"));
         mapParam = createCallParameters("api-setWorkflowRunningState");
         mapParam.put("dataVCID", workflow.getVCID());
         mapParam.put("stateRun", (fRun == true ? "true" : "false"));
         response = postRegularResponse(mapParam);
         mapParam = null;
         }
      return response;
      }
   
   /**
    * Makes a system backup now: a complete one, or the structural one (the setup tables).
    */
   public AppServerResponse doSystemBackup(boolean fComplete)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-doSystemBackup");
      // The flag travels as the text "true" or "false".
      mapParam.put("complete", (fComplete == true ? "true" : "false"));
      response = postRegularResponse(mapParam);
      isResponseOk(mapParam.get("r"), response);
      mapParam = null;
      return response;
      }
   
   public AppServerResponse doUpdateLicense(String strLicense)
      {
      Map<String, String> mapParam = null;
      AppServerResponse response = null;
      mapParam = createCallParameters("api-updateLicense");
      // A null license is sent as the empty string, so the "license" key is always present.
      mapParam.put("license", (strLicense == null ? "" : strLicense));
      response = postRegularResponse(mapParam);
      mapParam = null;
      return response;
      }
   
   /**
    * Creates the instance on first call with no locking, so the first callers must not run on
    * different threads at once.
    */
   public static ServerBridge getCommonInstance()
      {
      if (minstance == null)
         {
         minstance = new ServerBridge();
         }
      return minstance;
      }
   
   public String getServlet()
      {
      return servletProperty().get();
      }
   
   private String getSUID()
      {
      return sessionUIDProperty().get();
      }
   
   /**
    * Builds a new client for every call, SSL or not from sslProperty, and adds every map entry as
    * a text part. A null map sends a form with no fields. If execute fails, its message is printed
    * and null is returned, which the readers then handle as "no response".
    */
   protected HttpResponse post(Map<String, String> mapParam)
   throws ClientProtocolException, IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException
      {
      Iterator<String> enmParam = null;
      MultipartEntityBuilder entity = null;
      String strKey = null;
      HttpEntity entityFinal = null;
      HttpClient client = null;
      HttpPost method = createPost();
      HttpResponse responseHttp = null;
      client = (sslProperty().get() == true? createClientSsl(DEFAULT_CONNECTION_TIMEOUT): createClient(DEFAULT_CONNECTION_TIMEOUT));
      entity = createEntityBuilder();
      enmParam = (mapParam == null ? null : mapParam.keySet().iterator());
      // process all parameters
      while ((enmParam != null) && (enmParam.hasNext() == true))
         {
         strKey = enmParam.next();
         try
            {
            // An exception while adding one entry drops just that entry; the remaining parameters
            // are still sent.
            addHttpTextParameter(entity, strKey, mapParam.get(strKey));
            }
         catch (Exception e)
            {
            // dismiss this request parameter
            }
         }
      // get entity and send request to AppServer
      entityFinal = entity.build();
      method.setEntity(entityFinal);
      try
         {
         responseHttp = client.execute(method);
         }
      catch (Exception e)
         {
         System.out.println(e.getMessage());
         }
      enmParam = null;
      entity = null;
      strKey = null;
      entityFinal = null;
      client = null;
      method = null;
      return responseHttp;
      }
   
   /**
    * Whether the server answered the request with OK; any other answer is shown to the user (over
    * the main window, which stays open) with the server's notifications, or its result code when
    * it sent none.
    */
   private boolean isResponseOk(String strRequest, AppServerResponse response)
      {
      // Only a non-null response whose result equals the OK code counts as success; everything
      // else leads to the warning below.
      if ((response != null) && (response.getResponseResult() == FileTrainResponseCode.OK.getCode()))
         {
         return true;
         }
      // The message detail is chosen in this order: no response or a result of Integer.MIN_VALUE
      // gives the no-answer text; otherwise empty notifications give the numeric result (e.g.
      // result 7 shows "7"); otherwise the wrapped notifications are shown.
      AlertUtil.notification(TextUtil.get("dialogTitleError"), TextUtil.get("dialogTextServerRequestError", strRequest,
      ((response == null) || (response.getResponseResult() == Integer.MIN_VALUE) ? TextUtil.get("dialogTextServerRequestNoAnswer")
      : response.getResponseNotifications().isEmpty() ? String.valueOf(response.getResponseResult())
      : CorbitClientUtil.wrapResponseNotifications(response.getResponseNotifications())))).owner(StageUtil.getPrimaryStage()).showWarning();
      return false;
      }
   
   /**
    * Posts, starts the reader thread, and polls in 10 ms steps until it ends. If post throws, the
    * reader stays null, the loop waits once and the result is null; an interrupt is caught and the
    * waiting simply continues.
    */
   protected Object postObjectResponse(Map<String, String> mapParam)
      {
      HttpResponse responseHttp = null;
      ObjectResponseReader reader = null;
      Object responseObject = null;
      try
         {
         responseHttp = post(mapParam);
         reader = new ObjectResponseReader(responseHttp);
         reader.start();
         }
      catch (IOException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException e)
         {
         CorbitClient.debug("Could not post " + mapParam.get("r"), e);
         }
      // A do-while, so the caller always waits at least one 10 ms step, even when no reader was
      // started.
      do
         {
         try
            {
            Thread.sleep(10);
            }
         catch (InterruptedException exSleep)
            {
            }
         }
      while ((reader != null) && (reader.isAlive() == true));
      responseObject = (reader == null ? null : reader.getResponse());
      responseHttp = null;
      reader = null;
      return responseObject;
      }
   
   /**
    * Blocks the calling thread until the reader finishes. Any exception, including one thrown by
    * post, is logged under the request key and gives null.
    */
   protected AppServerResponse postRegularResponse(Map<String, String> mapParam)
      {
      HttpResponse responseHttp = null;
      StringResponseReader reader = null;
      AppServerResponse responseApp = null;
      try
         {
         responseHttp = post(mapParam);
         reader = new StringResponseReader(mapParam.get("r"), responseHttp);
         reader.start();
         // yield while the reader reads the server response
         do
            {
            try
               {
               Thread.sleep(10);
               }
            catch (InterruptedException ex)
               {
               }
            }
         while ((reader != null) && (reader.isAlive() == true));
         // The reader is never null at this point, so a response object is always built from the
         // body text, which is "" when the reply had no entity.
         responseApp = (reader == null ? null : new AppServerResponse(reader.getResponse()));
         }
      catch (Exception e)
         {
         CorbitClient.debug("Could not post " + mapParam.get("r"), e);
         }
      responseHttp = null;
      reader = null;
      return responseApp;
      }
   
   /**
    * Created on first use with an empty value, meaning no session.
    */
   protected StringProperty sessionUIDProperty()
      {
      if (mpropSessionUID == null)
         {
         mpropSessionUID = new SimpleStringProperty(this, "session UID", "");
         }
      return mpropSessionUID;
      }
   
   /**
    * Created on first use with a local default URL, so a URL exists before setServlet is ever
    * called.
    */
   protected StringProperty servletProperty()
      {
      if (mpropServlet == null)
         {
         mpropServlet = new SimpleStringProperty(this, "servlet", "http://127.0.0.1:1976/CorbitServlet");
         }
      return mpropServlet;
      }
   
   /**
    * Changing the URL also changes sslProperty through its binding.
    */
   public void setServlet(String strServlet)
      {
      servletProperty().set(strServlet);
      }
   
   /**
    * Null is stored as "", so getSUID().length() in createCallParameters never meets null.
    */
   private void setSUID(String strSID)
      {
      sessionUIDProperty().set(strSID == null ? "" : strSID);
      }
   
   public BooleanProperty sslProperty()
      {
      if (mpropSSL == null)
         {
         mpropSSL = new SimpleBooleanProperty(this, "ssl", false);
         mpropSSL.bind(
         Bindings.createBooleanBinding(() -> servletProperty().get().toLowerCase().startsWith("https://"), servletProperty()));
         }
      return mpropSSL;
      }
   
   /**
    * Reads a regular response body on its own thread. The constructor runs on the caller's thread
    * and sets the session id from the "suid" header before any reading, so every regular call
    * replaces the session id, and a null response or a missing header clears it.
    */
   private class StringResponseReader extends Thread
      {
      private HttpResponse mresponse;

      private String mstrRequest, mstrResponse;
      
      public StringResponseReader(String strRequest, HttpResponse response)
         {
         super("Server response string reader");
         // Daemon, so a read still in progress does not keep the JVM alive at exit.
         setDaemon(true);
         mstrRequest = strRequest;
         mresponse = response;
         setSUID(
         (mresponse == null) || (mresponse.getFirstHeader("suid") == null) ? ""
         : mresponse.getFirstHeader("suid").getValue());
         }
      
      public String getResponse()
         {
         return mstrResponse;
         }
      
      /**
       * Reads the body as UTF-8; no entity gives "", and a read failure leaves the result null
       * after printing the trace.
       */
      public void run()
         {
         HttpEntity entity = (mresponse == null ? null : mresponse.getEntity());
         try
            {
            mstrResponse = (entity == null ? "" : EntityUtils.toString(entity, "UTF-8"));
            }
         catch (ParseException | IOException e)
            {
            e.printStackTrace();
            }
         }
      }
   
   /**
    * Reads a response that holds either text or a serialized object. Its constructor sets the
    * session id from the "SID" header, clearing it when the response or header is missing.
    */
   private class ObjectResponseReader extends Thread
      {
      protected HttpResponse mresponse;
      protected Object mobjResponse;

      public ObjectResponseReader(HttpResponse response)
         {
         super("Server response object reader");
         setDaemon(true);
         mresponse = response;
         setSUID(((mresponse == null) || (mresponse.getFirstHeader("SID") == null) ? "" : mresponse.getFirstHeader("SID").getValue()));
         }
      
      public Object getResponse()
         {
         return mobjResponse;
         }
      
      /**
       * A content type starting with "text" gives a String. A missing entity or content type is
       * swallowed and leaves fString false, so the body is then deserialized.
       */
      public void run()
         {
         ObjectInputStream input = null;
         Header header = null;
         String strContentType = "";
         boolean fString = false;
         try
            {
            header = mresponse.getEntity().getContentType();
            strContentType = header.getValue(); // ex: text/plain or application/octetstream
            fString = strContentType.startsWith("text");
            }
         catch (Exception ex)
            {
            }
         try
            {
            if (fString == true)
               {
               mobjResponse = EntityUtils.toString(mresponse.getEntity());
               }
            else
               {
               input = new ObjectInputStream(
               new ByteArrayInputStream(EntityUtils.toByteArray(mresponse.getEntity())));
               // The filter admits only classes under se.obmevo, com.pelbera and java, at any
               // depth, and rejects all others. It has to be set before readObject, since the
               // stream refuses a new filter once reading has started.
               input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("se.obmevo.**;com.pelbera.**;java.**;!*"));
               mobjResponse = input.readObject();
               }
            Thread.sleep(20);
            try
               {
               input.close();
               }
            catch (Exception ex)
               {
               ex.printStackTrace();
               }
            input = null;
            }
         catch (Throwable e)
            {
            // Any failure, including a class rejected by the filter, only prints its trace; the
            // response stays null unless it was set before the failure.
            e.printStackTrace();
            }
         header = null;
         strContentType = null;
         }
      }
   }
