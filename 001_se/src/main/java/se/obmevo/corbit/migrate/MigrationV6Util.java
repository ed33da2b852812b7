/*
 * Converts plugin definitions from an older XML format into current model objects. formatV6Plugin
 * parses the XML and reads the root's "class" attribute. getRealClassName maps that old class name
 * to a current one, and createPluginInstance builds the object through its no-argument
 * constructor. formatV6Properties then decodes the nested param elements into the model's
 * properties. Each model is stored in one static map keyed by its "instanceID" property, where
 * getOldModel can find it by id and type. postHandle re-checks and logs every stored model, so it
 * belongs after all plugins have been formatted; nothing here clears the map, so models from every
 * call pile up in it.
 */
package se.obmevo.corbit.migrate;

import com.pelbera.IPropertyModel;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.stationcomponent.action.ServerActionAdPoint;
import se.obmevo.corbit.stationcomponent.action.ServerActionAppleScript;
import se.obmevo.corbit.stationcomponent.action.ServerActionBackup;
import se.obmevo.corbit.stationcomponent.action.ServerActionBucket;
import se.obmevo.corbit.stationcomponent.action.ServerActionCLI;
import se.obmevo.corbit.stationcomponent.action.ServerActionCallasPDFToolbox;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoAddFileToJob;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoAttachFileToFile;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoCreateJob;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoForceUpdate;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoUpdateFile;
import se.obmevo.corbit.stationcomponent.action.ServerActionCharConverter;
import se.obmevo.corbit.stationcomponent.action.ServerActionClaro;
import se.obmevo.corbit.stationcomponent.action.ServerActionCopy;
import se.obmevo.corbit.stationcomponent.action.ServerActionDatabase;
import se.obmevo.corbit.stationcomponent.action.ServerActionDelete;
import se.obmevo.corbit.stationcomponent.action.ServerActionEmail;
import se.obmevo.corbit.stationcomponent.action.ServerActionEmailCopy;
import se.obmevo.corbit.stationcomponent.action.ServerActionEmailMove;
import se.obmevo.corbit.stationcomponent.action.ServerActionFTP;
import se.obmevo.corbit.stationcomponent.action.ServerActionFeedbackUpload;
import se.obmevo.corbit.stationcomponent.action.ServerActionForEach;
import se.obmevo.corbit.stationcomponent.action.ServerActionIPTC;
import se.obmevo.corbit.stationcomponent.action.ServerActionImageMagick;
import se.obmevo.corbit.stationcomponent.action.ServerActionMove;
import se.obmevo.corbit.stationcomponent.action.ServerActionPDFMerge;
import se.obmevo.corbit.stationcomponent.action.ServerActionPDFSplit;
import se.obmevo.corbit.stationcomponent.action.ServerActionQXP;
import se.obmevo.corbit.stationcomponent.action.ServerActionREST;
import se.obmevo.corbit.stationcomponent.action.ServerActionRightsChanger;
import se.obmevo.corbit.stationcomponent.action.ServerActionSoftColor;
import se.obmevo.corbit.stationcomponent.action.ServerActionStopStation;
import se.obmevo.corbit.stationcomponent.action.ServerActionStorage;
import se.obmevo.corbit.stationcomponent.action.ServerActionTextFile;
import se.obmevo.corbit.stationcomponent.action.ServerActionUnzip;
import se.obmevo.corbit.stationcomponent.action.ServerActionWait;
import se.obmevo.corbit.stationcomponent.action.ServerActionXMP;
import se.obmevo.corbit.stationcomponent.action.ServerActionZip;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterEmail;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterFile;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterFolder;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterMisc;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterTimer;
import se.obmevo.corbit.stationcomponent.source.ServerSourceEmail;
import se.obmevo.corbit.stationcomponent.source.ServerSourceFTP;
import se.obmevo.corbit.stationcomponent.source.ServerSourceFolder;
import se.obmevo.corbit.stationcomponent.source.ServerSourceMultiFolder;
import se.obmevo.corbit.stationcomponent.source.ServerSourceTimer;
import se.obmevo.core.LUtil;

public class MigrationV6Util
{
   
   /**
    * Prefix of old-style encoded passwords
    */
   private static final String ENCODED_PASSWORD_START = "--PW--";

   
   /**
    * Models created by formatV6Plugin, grouped by their old "instanceID"; a list is kept per id
    * because ids may repeat. The map is created on first use, so code reads it through
    * getOldModels rather than this field.
    */
   private static Map<Integer, List<IPropertyModel>> mmapOldModel;
   
   /**
    * Creates a plugin instance from an old class name.
    * 
    * @param strClass Plugin class
    */
   public static IPropertyModel createPluginInstance(String strClass)
   {
      Class<?> cls = null;
      Constructor<?> constructor = null;
      IPropertyModel mod = null;
      try {
         // A null class name yields a null result without any log entry. Names that
         // getRealClassName does not recognise are loaded unchanged.
         cls = strClass == null ? null : Class.forName(getRealClassName(strClass));
         constructor = cls == null ? null : cls.getConstructor();
         // The class must be public and have a public no-argument constructor. A class that does
         // not implement IPropertyModel fails this cast with a ClassCastException, which is not in
         // the catch list and reaches the caller.
         mod = constructor == null ? null : (IPropertyModel) constructor.newInstance();
      }
      catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
         // Any reflection failure is logged and the method returns null, so callers must check for
         // null.
         LogUtil.log(Level.SEVERE, "Could not create plugin instance of class <b>", strClass, "</b>", e);
      }
      cls = null;
      constructor = null;
      return mod;
   }
   

   /**
    * Returns null when the class cannot be resolved or instantiated. A non-null model is also
    * stored in the shared old-model map if it has a numeric instanceID.
    */
   public static IPropertyModel formatV6Plugin(String strXML, StringBuffer strLog) throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException
   {
      IPropertyModel mod = null;
      Document doc = null;
      Element elRoot = null;
      String strClass = null;
      try {
         // A parse failure is only logged; the method goes on with a null document and so a null
         // root element.
         doc = LUtil.getXMLDocument(strXML);
      }
      catch (IOException e) {
         LogUtil.log(Level.SEVERE, LogUtil.wrapCollapsible("Error formatting old plugin from XML", StringUtil.htmlEscape(strXML), e));
      }
      elRoot = doc == null ? null : doc.getDocumentElement();
      
      strClass = LUtil.getNodeAttribute(elRoot, "class");
      mod = createPluginInstance(strClass);
      
      if (mod != null) {
         try {
            // The caller's log buffer is attached only while properties are applied and is
            // detached right after.
            mod.setTempLog(strLog);
            mod.setModelProperties(formatV6Properties(elRoot), true);
            mod.setTempLog(null);
         }
         catch (Exception e) {
            LogUtil.log(Level.SEVERE, "Could not set properties in old plugin: "+mod, e);
         }
         
         try {
            // A missing instanceID falls back to "---", which makes parseInt throw. The catch
            // below then only warns, so the model is returned but never registered and getOldModel
            // cannot find it. For "42" the model is stored under key 42.
            int iOldID = Integer.parseInt(mod.getModelProperty("instanceID", "---"));
            // A repeated id keeps all models. The warning shows the models already stored, and the
            // new one is then appended after them.
            if (!getOldModels().containsKey(iOldID)) getOldModels().put(iOldID, new ArrayList<IPropertyModel>());
            else {
               LogUtil.log(Level.WARNING, "More than one old plugin with ID "+iOldID+": "+getOldModels().get(iOldID));
            }
            getOldModels().get(iOldID).add(mod);
         }
         catch (Exception e) {
            LogUtil.log(Level.WARNING, "Could not add old plugin: "+mod);
         }
         // Runs after registration. A non-empty instanceName becomes the model's name and is
         // removed from its properties; an empty one leaves both untouched.
         if (mod.getModelProperty("instanceName", "").length() > 0) {
            mod.setName(mod.getModelProperty("instanceName", ""));
            mod.removeModelProperty("instanceName");
         }
      }
      
      doc = null;
      elRoot = null;
      strClass = null;
      
      return mod;
   }
   

   /**
    * Builds a map from each paramName to its decoded paramValue. A null root gives an empty map,
    * and a param missing either its name or its value is skipped.
    */
   private static Map<String, String> formatV6Properties(Element elRoot) throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException
   {

      // Handle parameters here
      Map<String, String> mapProperty = new HashMap<String, String>();
      
      Node elParam = null;
      Node elTmp = null;
      NodeList lstParam = null;
      String strKey = null;
      String strValue = null;
      boolean fEncoded = false;
      boolean fDecrypted = false;
      StringBuffer strLog = new java.lang.StringBuffer();
      if (elRoot != null)
      {
         // getElementsByTagName matches param elements at any depth below the root, not only
         // direct children.
         lstParam = elRoot == null ? null : elRoot.getElementsByTagName("param");
         int iParamM = lstParam == null ? 0 : lstParam.getLength();
         for (int iParam = 0; iParam < iParamM; iParam++)
         {
            elParam = lstParam.item(iParam);
            
            strKey = null;
            strValue = null;
            
            try
            {
               // Any exception while reading the name leaves strKey null, so this param is skipped
               // below.
               strKey = LUtil.getNodeValue(((Element)elParam).getElementsByTagName("paramName").item(0));
            }
            catch (Exception e) {}
            try {
               elTmp = ((Element)elParam).getElementsByTagName("paramValue").item(0);
               // The flags are declared outside the loop, so they must be assigned on every pass.
               fEncoded = "true".equals(LUtil.getNodeAttribute(elTmp, "encodedValue"));
               strValue = LUtil.getNodeValue(elTmp);
               // When paramValue is missing, strValue stays null and this line throws before
               // fDecrypted is assigned. That is why the catch resets both flags.
               fDecrypted = "true".equals(LUtil.getNodeAttribute(elTmp, "decrypted")) || (!fEncoded && strValue.startsWith(ENCODED_PASSWORD_START));
            }
            catch (Exception e) {
               // Without this reset, the encoded or decrypted state of the previous param would
               // carry over to this one.
               fEncoded = false;
               fDecrypted = false;
            }
            if (strKey != null && strValue != null)
            {
               // A value counts as decrypted either through the "decrypted" attribute or by
               // starting with the prefix while not XML-encoded. For "--PW--abc" the prefix is
               // removed and "abc" goes to decodePassword.
               if (fDecrypted && strValue.startsWith(ENCODED_PASSWORD_START))
               {
                  strValue = strValue.substring(ENCODED_PASSWORD_START.length());
               }
               // Password decoding takes precedence over XML decoding when both flags are set. A
               // value with neither flag is kept as it is.
               strValue = fDecrypted ? StringUtil.decodePassword(strValue) : fEncoded ? LUtil.decodeXMLValue(strValue) : strValue;
               strValue = strValue.replaceAll("\\'", "'");
               // This pattern has no trailing %, so any token that begins with it is renamed. For
               // example, "%STATION_BUCKET_X%" becomes "%WORKFLOW_BUCKET_X%".
               strValue = strValue.replaceAll("%STATION_BUCKET", "%WORKFLOW_BUCKET");
               strValue = strValue.replaceAll("%STATION_NAME%", "%WORKFLOW_NAME%");
               // This log only collects entries inside the method and is not passed back to the
               // caller.
               strLog.append("<li>").append(StringUtil.xmlEscape(strKey)).append(": <b>").append(StringUtil.xmlEscape(strValue)).append("</b></li>");
               // If a paramName repeats, the later param's value overwrites the earlier one.
               mapProperty.put(strKey, strValue);
            }
         }
      }
      
      elParam = null;
      elTmp = null;
      lstParam = null;
      strKey = null;
      strValue = null;
      
      return mapProperty;
   }
   



   /**
    * Returns a schedule that fires every 10 seconds. The safety margin is given in seconds and
    * stored in milliseconds: 30 becomes 30000. Margins above about 2147483 seconds overflow the
    * int multiplication.
    */
   public static ScheduleModel formatV6Schedule(String strSchedule, boolean fScanAtActivation, int iSafetyMarginSeconds)
   {
      ScheduleModel mod = new ScheduleModel();
      mod.setScheduleTask(ScheduleTask.SECONDLY);
      mod.setInterval(10);
      mod.setSafetyMargin(iSafetyMarginSeconds * 1000);
      mod.setScanAtActivation(fScanAtActivation);
      
      
      return mod;
   }


   /**
    * Returns the first model, in insertion order, registered under iOldID whose class is cls or a
    * subtype of it. It returns null if the id is unknown or nothing matches. With models
    * [ServerFilterFile, ServerActionCopy] under one id and cls ServerActionCopy, the second model
    * is returned.
    */
   public static IPropertyModel getOldModel(int iOldID, Class<? extends IPropertyModel> cls)
   {
      if (getOldModels().get(iOldID) != null) 
      {
         for (IPropertyModel mod : getOldModels().get(iOldID)) {
            if (cls.isAssignableFrom(mod.getClass())) 
            {
               return mod;
            }
         }
      }
      return null;
   }
   


   
   /**
    * Creates the map lazily on first access; every reader and writer in this class goes through
    * here.
    */
   private static Map<Integer, List<IPropertyModel>> getOldModels()
   {
      if (mmapOldModel == null) mmapOldModel = new HashMap<Integer, List<IPropertyModel>>();
      return mmapOldModel;
   }


   
   // Maps old class names to their current counterparts
   private static final String getRealClassName(String strClass)
   {
      // Exact matches are tested first, in order, and some old names share a target, for example
      // both database actions and both FTP sources. The "se.obmevo.filetrain.core." prefix rule
      // comes after the XMPModel and WorkflowModel entries, so those two keep their own targets.
      // Any other core class only has its package swapped: "se.obmevo.filetrain.core.Foo" becomes
      // "se.obmevo.corbit.common.Foo". strClass must be non-null for the prefix test.
      String strResult = strClass;
      if ("se.obmevo.filetrain.action.adpoint.AdPoint".equals(strResult)) strResult = ServerActionAdPoint.class.getName();
      else if ("se.obmevo.filetrain.action.ActionAppleScript".equals(strResult)) strResult = ServerActionAppleScript.class.getName();
      else if ("se.obmevo.filetrain.action.ActionBackup".equals(strResult)) strResult = ServerActionBackup.class.getName();
      else if ("se.obmevo.filetrain.action.ActionBucket".equals(strResult)) strResult = ServerActionBucket.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCallas".equals(strResult)) strResult = ServerActionCallasPDFToolbox.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCargoAddFileToJob".equals(strResult)) strResult = ServerActionCargoAddFileToJob.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCargoAttachFileToFile".equals(strResult)) strResult = ServerActionCargoAttachFileToFile.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCargoCreateJob".equals(strResult)) strResult = ServerActionCargoCreateJob.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCargoForceUpdate".equals(strResult)) strResult = ServerActionCargoForceUpdate.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCargoUpdateFile".equals(strResult)) strResult = ServerActionCargoUpdateFile.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCharConverter".equals(strResult)) strResult = ServerActionCharConverter.class.getName();
      else if ("se.obmevo.filetrain.action.ActionClaro".equals(strResult)) strResult = ServerActionClaro.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCommandLine".equals(strResult)) strResult = ServerActionCLI.class.getName();
      else if ("se.obmevo.filetrain.action.ActionCopy".equals(strResult)) strResult = ServerActionCopy.class.getName();
      else if ("se.obmevo.filetrain.action.addon.ActionDatabase".equals(strResult)) strResult = ServerActionDatabase.class.getName();
      else if ("se.obmevo.filetrain.action.database.ActionDatabase".equals(strResult)) strResult = ServerActionDatabase.class.getName();
      else if ("se.obmevo.filetrain.action.ActionDelete".equals(strResult)) strResult = ServerActionDelete.class.getName();
      else if ("se.obmevo.filetrain.action.ActionEmail".equals(strResult)) strResult = ServerActionEmail.class.getName();
      else if ("se.obmevo.filetrain.action.ActionEmailCopy".equals(strResult))
         strResult = ServerActionEmailCopy.class.getName();
      else if ("se.obmevo.filetrain.action.ActionEmailMove".equals(strResult)) strResult = ServerActionEmailMove.class.getName();
      else if ("se.obmevo.filetrain.action.ActionFeedbackUpload".equals(strResult)) strResult = ServerActionFeedbackUpload.class.getName();
      else if ("se.obmevo.filetrain.action.ActionForEach".equals(strResult)) strResult = ServerActionForEach.class.getName();
      else if ("se.obmevo.filetrain.action.ActionFTP".equals(strResult)) strResult = ServerActionFTP.class.getName();
      else if ("se.obmevo.filetrain.action.ActionImageMagick".equals(strResult)) strResult = ServerActionImageMagick.class.getName();
      else if ("se.obmevo.filetrain.action.ActionIPTCInserter".equals(strResult)) strResult = ServerActionIPTC.class.getName();
      else if ("se.obmevo.filetrain.action.ActionMove".equals(strResult)) strResult = ServerActionMove.class.getName();
      else if ("se.obmevo.filetrain.action.ActionPDFMerge".equals(strResult)) strResult = ServerActionPDFMerge.class.getName();
      else if ("se.obmevo.filetrain.action.ActionPDFSplit".equals(strResult)) strResult = ServerActionPDFSplit.class.getName();
      else if ("se.obmevo.filetrain.action.qxp.ActionQXP".equals(strResult))strResult = ServerActionQXP.class.getName();
      else if ("se.obmevo.filetrain.action.ActionREST".equals(strResult)) strResult = ServerActionREST.class.getName();
      else if ("se.obmevo.filetrain.action.ActionRightsChanger".equals(strResult)) strResult = ServerActionRightsChanger.class.getName();
      else if ("se.obmevo.filetrain.action.ActionSoftColor".equals(strResult)) strResult = ServerActionSoftColor.class.getName();
      else if ("se.obmevo.filetrain.action.ActionStopStation".equals(strResult)) strResult = ServerActionStopStation.class.getName();
      else if ("se.obmevo.filetrain.action.ActionStorage".equals(strResult)) strResult = ServerActionStorage.class.getName();
      else if ("se.obmevo.filetrain.action.ActionTextFile".equals(strResult)) strResult = ServerActionTextFile.class.getName();
      else if ("se.obmevo.filetrain.action.ActionUnzip".equals(strResult)) strResult = ServerActionUnzip.class.getName();
      else if ("se.obmevo.filetrain.action.ActionWait".equals(strResult)) strResult = ServerActionWait.class.getName();
      else if ("se.obmevo.filetrain.action.ActionXMPEditor".equals(strResult)) strResult = ServerActionXMP.class.getName();
      else if ("se.obmevo.filetrain.action.ActionZip".equals(strResult)) strResult = ServerActionZip.class.getName();
      else if ("se.obmevo.filetrain.core.XMPModel".equals(strResult)) strResult = XMPModel.class.getName();
      else if ("se.obmevo.filetrain.core.WorkflowModel".equals(strResult)) strResult = ServerWorkflowModel.class.getName();
      else if (strClass.startsWith("se.obmevo.filetrain.core.")) strResult = "se.obmevo.corbit.common." + strClass.substring("se.obmevo.filetrain.core.".length());
      else if ("se.obmevo.filetrain.filter.FilterEmail".equals(strResult)) strResult = ServerFilterEmail.class.getName();
      else if ("se.obmevo.filetrain.filter.FilterFile".equals(strResult)) strResult = ServerFilterFile.class.getName();
      else if ("se.obmevo.filetrain.filter.FilterFolder".equals(strResult)) strResult = ServerFilterFolder.class.getName();
      else if ("se.obmevo.filetrain.filter.FilterMisc".equals(strResult)) strResult = ServerFilterMisc.class.getName();
      else if ("se.obmevo.filetrain.filter.FilterTimer".equals(strResult)) strResult = ServerFilterTimer.class.getName();
      else if ("se.obmevo.filetrain.source.SourceEmail".equals(strResult)) strResult = ServerSourceEmail.class.getName();
      else if ("se.obmevo.filetrain.source.SourceFolder".equals(strResult)) strResult = ServerSourceFolder.class.getName();
      else if ("se.obmevo.filetrain.source.SourceFTP".equals(strResult)) strResult = ServerSourceFTP.class.getName(); 
      else if ("se.obmevo.filetrain.source.SourceFTPFolder".equals(strResult))strResult = ServerSourceFTP.class.getName();
      else if ("se.obmevo.filetrain.source.SourceMultiFolder".equals(strResult))strResult = ServerSourceMultiFolder.class.getName();
      else if ("se.obmevo.filetrain.source.SourceTimer".equals(strResult))strResult = ServerSourceTimer.class.getName();
      // An unmatched name comes back unchanged. If no such class exists, Class.forName fails in
      // createPluginInstance, which logs the error.
      return strResult;
   }


   /**
    * Meant to run once all plugins have been formatted. It visits every registered model,
    * duplicates included, and runs checkModelProperties with silent mode turned on just for that
    * call. Each model is then logged with its name, class and HTML form.
    */
   public static final void postHandle()
   {
      for (List<IPropertyModel> lstMod : getOldModels().values()) {
         for (IPropertyModel mod : lstMod)
         {
            mod.setSilent(true);
            mod.checkModelProperties();
            mod.setSilent(false);
            LUtil.log(Level.INFO, LogUtil.wrapCollapsible("Migration of model <b>"+mod.getName()+"</b> ["+mod.getClass().getName()+"]", mod.toHTMLString()));
         }
      }
   }

}
