/*
 * Holds static helpers for a workflow that build small XML strings, fetch user data from a Cargo
 * server, load per-file metadata into a shared bucket map, and bind JDBC CallableStatement
 * parameters from descriptor maps. getCargoUserData posts a multipart request and hands the
 * response to a CargoObjectResponseReader thread, which deserializes the reply while the caller
 * polls until the thread ends. The load methods read EXIF, image data from ImageMagick identify,
 * IPTC, MP3 tags and XMP, and store each result under a prefix plus the file path. Each load
 * method also writes a "...Loaded." marker set to "true", even when the read failed. Two static
 * manager references are shared by every caller through their setters and getters.
 */
package se.obmevo.corbit.common.util;

import com.pelbera.util.LogUtil;
import com.imagero.reader.tiff.ImageFileDirectory;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.v1.ID3V1Tag;
import org.blinkenlights.jid3.v2.ID3V2Tag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.ExifUtil;
import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.ProcessResponse;
import se.obmevo.corbit.common.FTIPTCManager;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.core.LUtil;
import se.obmevo.external.ExifTool;
import se.obmevo.external.ImageMagick;
import se.obmevo.xmp.IXMPManager;
import se.obmevo.xmp.XMPUtil;

/**
 * Every member is static or a static nested class, so nothing here holds per-instance state.
 */
public class FTUtil
{
  // Properties
  public static final String PROP_PDFMERGE_SOURCE_XML_LIST_DEPRECATED ="PDFMerge.sourceXMLList";  // Old deprecated property
  /**
   * Holds the unprefixed form of the deprecated PDFMerge property name above.
   */
  public static final String PROP_SOURCE_XML_LIST                   = "sourceXMLList";
  
  
  // Cargo call connect timeout (ms)
  public static final int CARGO_CALL_TIMEOUT = 15000;
  
  // Recognition 
  public static final String RECOGNITION_INDEX                      = "index";
  /**
   * setParameter and registerOutParameter check only for RECOGNITION_INDEX, so this value, like
   * any other, makes the recognition value act as a parameter name.
   */
  public static final String RECOGNITION_KEY                        = "key";
  
  // Parameters
  public static final String PARAMETER_NONE                         = "none";
  public static final String PARAMETER_IN                           = "in";
  public static final String PARAMETER_OUT                          = "out";
  public static final String PARAMETER_INOUT                        = "inout";

  // PDFMerge properties
  public static final String PROP_TITLE                             = "pdfTitle";
  public static final String PROP_SUBJECT                           = "pdfSubject";
  public static final String PROP_AUTHOR                            = "pdfAuthor";
  public static final String PROP_KEYWORDS                          = "pdfKeywords";
  public static final String PROP_TIMEOUT                           = "timeout";
  public static final String PROP_CHECK_MISSING_FILES               = "checkMissingFiles";
  public static final String PROP_INCLUDE_HYPERLINKS                = "pdfIncludeHyperlinks";
  public static final String PROP_EXPORT_LISTS_AS_HYPERLINKS        = "pdfExportListsAsHyperlinks";
  public static final String PROP_EXPORT_INDEXES_AS_HYPERLINKS      = "pdfExportIndexesAsHyperlinks";
  public static final String PROP_EXPORT_LISTS_AS_BOOKMARKS         = "pdfExportListsAsBookmarks";
    
  public static final String PROP_PAGE_RANGE                        = "pdfPageRange";
  public static final String PROP_LOWRES                            = "pdfLowRes";
  
  public static final String PROP_EXTRA_PARAMETERS                  = "extraParameters";
    
  

  // Members
  private static IXMPManager  mmgrXMP;
  /**
   * Both managers are shared by the whole process and stay null until their setters are called.
   */
  private static ISystemBucketManager mmgrSystemBucket;
  
  
  /**
   * Writes each item's toString() inside a CDATA section, one tab-indented sourceItem per line,
   * and inserts the text verbatim. For example, ["a.pdf"] gives
   * "<sourceList>\n\t<sourceItem><![CDATA[a.pdf]]></sourceItem>\n</sourceList>". An empty list
   * gives only the two enclosing tags, and a null list or null item throws NullPointerException.
   */
  public static final String formatSourceList(List<Object> lstData)
  {
    StringBuffer strXML = new StringBuffer();
    strXML.append("<sourceList>");
    int iM = lstData.size();
    for(int i = 0 ; i < iM ; i++)
    {
      strXML.append("\n\t<sourceItem><![CDATA[").append(lstData.get(i).toString()).append("]]></sourceItem>");
    }
    strXML.append("\n</sourceList>");
    return strXML.toString();
  }
  
  /**
   * Sends cargoRequest "701-getUserData" with the login name and password as multipart text
   * fields, then blocks until the reader thread has deserialized the reply. It returns the reply
   * as a map only when it is a Hashtable. Any other result, including an exception stored by the
   * reader, becomes an IOException.
   */
  public static Map<String, Object> getCargoUserData(String strServer, String strUserName, String strPassword, LogListener logger)
  throws InterruptedException, IOException
  {
    HttpClient        client          = null;
    HttpPost          method          = null;
    MultipartEntityBuilder           entity          = null;
    HttpResponse      response        = null;
    CargoObjectResponseReader reader  = null;
    Object            objResponse     = null;
    Map<String, Object> hsResult      = null;
    
    // Only the 15 s connect timeout is set here; no socket read timeout is configured, so a server
    // that stalls mid-reply keeps the reader thread and this caller waiting.
    RequestConfig         requestConfig  = RequestConfig.custom()
        .setConnectTimeout(CARGO_CALL_TIMEOUT)
        .build();  
    client         = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();

    method         = new HttpPost(strServer);
    entity         = LUtil.createCargoEntityBuilder(logger);
    LUtil.addCargoHttpTextParameter(entity, "cargoRequest", "701-getUserData", logger);
    LUtil.addCargoHttpTextParameter(entity, "loginName", strUserName, logger);
    LUtil.addCargoHttpTextParameter(entity, "loginPassword", strPassword, logger);
    method.setEntity(entity.build());
    response       = client.execute(method);

    // Deserialization runs on its own thread while this method polls every 10 ms until the thread
    // ends. An interrupt during the sleep propagates as InterruptedException and leaves the reader
    // running.
    reader          = new CargoObjectResponseReader(response); // The response reader deserializes the entity object
    reader.start();
    while(reader.isAlive())
    {
      Thread.sleep(10);
    }
    objResponse =  reader.getResponse();
    // Because the reader stores caught exceptions as its result, this check turns read failures
    // and non-Hashtable replies into one IOException. Its message is the object's toString, or "-"
    // when the reader produced nothing.
    if(objResponse == null || !(objResponse instanceof Hashtable))
    {
      throw new IOException(objResponse == null ? "-" : objResponse.toString());
    }
    
    // The cast is unchecked; keys and values of the Hashtable are not verified here.
    hsResult         = (Map<String, Object>)objResponse;
    client = null;
    method = null;
    entity = null;
    response = null;
    reader = null;
    objResponse = null;
    requestConfig = null;
    
    return hsResult;
  }

  /**
   * Returns null until setSystemBucketManager has been called.
   */
  public static ISystemBucketManager getSystemBucketManager()
  {
    return mmgrSystemBucket;
  }
  
  /**
   * Returns null until setXMPManager has been called.
   */
  public static IXMPManager getXMPManager()
  {
    return mmgrXMP;
  }
  
  /**
   * Reads EXIF into bucket as source.exif.[Station Document FilePath] =>  Map
   *                      source.exifDir.[Station Document FilePath] =>  ImageFileDirectory[]
   *                      exifLoaded.[Station Document FilePath] => "true"
   * @param hsBucketWeak
   * @param file
   * @param workflow
   */
  public static void loadExif(Map<String, Object> hsBucketWeak, IFileItem file, IWorkflowModel workflow)
  {
    Map<Integer, String>    hsTmp           = null;
    ImageFileDirectory[]    rgifd           = null;
    
    // Default exif
    try
    {
      // An IOException here leaves rgifd null, which only skips the source.exifDir entry; the tag
      // read below still runs.
      rgifd           = ExifUtil.readExif(file);
    }
    catch (IOException e)
    {
    }
    
    // Any Throwable, errors included, is swallowed so that one unreadable file does not stop the
    // workflow; the source.exif entry is then left out.
    try
    {
      hsTmp           = FTIPTCManager.readEXIF(file, workflow);
    }
    catch(Throwable e)
    {
      hsTmp           = null;
    }
    if(hsTmp != null)
    {
      hsBucketWeak.put("source.exif." + file.getFilePath(), hsTmp);
    }
    if(rgifd != null)
    {
      hsBucketWeak.put("source.exifDir." + file.getFilePath(), rgifd);
    }
    
    // The marker is written even when both reads failed, so a missing source.exif or
    // source.exifDir entry is the only sign of failure.
    hsBucketWeak.put("exifLoaded." + file.getFilePath(), "true");
    hsTmp = null;
    rgifd = null;
  }
  
  /**
   * Reads dimensions, colorspace and resolution etc into
   * bucket as source.imagedata.[Station Document FilePath] => Map
   *             imageDataLoaded.[Station Document FilePath] = true
   * @param hsBucket
   * @param fileSource
   * @param workflow
   */
  public static void loadImageData(Map<String, Object> hsBucket, IFileItem fileSource, IWorkflowModel workflow, LogListener logger)
  {
    // Starts as an empty map, so when identify gives no response an empty imagedata map is still
    // stored in the bucket.
    Map<String, Object>      hsTmp         = new HashMap<String, Object>();
    File                     fileProcess   = null;
    String                   strFileContent= null;
    ProcessResponse          response      = null;
    double[]                 rgdSize       = null;
    String                   strOutput     = null;
    String                   strCS         = null;
    
    // identify runs through a temporary script rather than directly. Each platform branch writes
    // its own script, runs it only if the file exists, and deletes it in finally.
    if(LUtil.WIN)
    {
      try
      {
        fileProcess            = LUtil.createTempFile("FTImage", ".bat");
        // In a .bat file a literal percent sign must be written twice, so the Windows format uses
        // %%r where the shell scripts use %r. In all three branches identify prints tokens of the
        // form name:value: for the parser below.
        strFileContent         = new StringBuilder("\"").append(((ImageMagick)LUtil.getExternalToolManager().getExternalTool("imagemagick")).getIdentifyPath()).append("\" ")
                                                                              .append("-format \"cs:%%r: w:%%w: h:%%h: x:%%x: y:%%y:\" ")
                                                                              .append(" \"").append(fileSource.getFilePath()).append("\"").toString();
        LUtil.writeFileBytes(fileProcess, strFileContent.getBytes("UTF-8"), false);
        
        if(fileProcess.exists())
        {
          response             = LUtil.runCommand(logger, fileProcess.getPath());
        }
      }
      catch(Exception e)
      {
        if(workflow != null && workflow.getLogger() != null)
        {
          LogUtil.log(workflow.getLogger(), Level.SEVERE, "Could not identify image", e);
        }
      }
      finally
      {
        LUtil.delete(fileProcess, logger);
      }
    }
    else if(LUtil.OSX)
    {
      try
      {
        // On OS X the script is run by tcsh.
        fileProcess            = LUtil.createTempFile("FTImage", ".sh");
        strFileContent         = "#!/bin/tcsh\n\n";
        strFileContent         = new StringBuilder(strFileContent).append("\"").append(((ImageMagick)LUtil.getExternalToolManager().getExternalTool("imagemagick")).getIdentifyPath()).append("\" ")
                                                                              .append("-format \"cs:%r: w:%w: h:%h: x:%x: y:%y:\" ")
                                                                              .append(" \"").append(fileSource.getFilePath()).append("\"\n").toString();
        LUtil.writeFileBytes(fileProcess, strFileContent.getBytes("UTF-8"), false);
        
        if(fileProcess.exists())
        {
          // Marks the script executable before running it. Spaces are backslash-escaped only in
          // this chmod argument; the run below uses the plain path.
          LUtil.runCommand(null, "chmod", "755", fileProcess.getPath().replaceAll(" ", "\\ "));
          response             = LUtil.runCommand(logger, fileProcess.getPath());
        }
      }
      catch(Throwable e)
      {
        // After any failure the OS X branch writes the same script into the same temp file and
        // tries once more; a second failure is only logged.
        try
        {
          strFileContent         = "#!/bin/tcsh\n\n";
          strFileContent         = new StringBuilder(strFileContent).append("\"").append(((ImageMagick)LUtil.getExternalToolManager().getExternalTool("imagemagick")).getIdentifyPath()).append("\" ")
                                                                                .append("-format \"cs:%r: w:%w: h:%h: x:%x: y:%y:\" ")
                                                                                .append(" \"").append(fileSource.getFilePath()).append("\"\n").toString();
          LUtil.writeFileBytes(fileProcess, strFileContent.getBytes("UTF-8"), false);
          
          if(fileProcess.exists())
          {
            LUtil.runCommand(null, "chmod", "755", fileProcess.getPath().replaceAll(" ", "\\ "));
            response             = LUtil.runCommand(logger, fileProcess.getPath());
          }
        }
        catch(Throwable e2)
        {
          if(workflow != null && workflow.getLogger() != null)
          {
            LogUtil.log(workflow.getLogger(), Level.SEVERE, "Could not identify image", e2);
          }
        }
      }
      finally
      {
        LUtil.delete(fileProcess, logger);
      }
    }
    else
    {
      try
      {
        fileProcess            = LUtil.createTempFile("FTImage", ".sh");
        // Systems that are neither Windows nor OS X get a bash script with the same identify
        // command.
        strFileContent         = "#!/bin/bash\n\n";
        strFileContent         = new StringBuilder(strFileContent).append("\"").append(((ImageMagick)LUtil.getExternalToolManager().getExternalTool("imagemagick")).getIdentifyPath()).append("\" ")
                                                                              .append("-format \"cs:%r: w:%w: h:%h: x:%x: y:%y:\" ")
                                                                              .append(" \"").append(fileSource.getFilePath()).append("\"\n").toString();
        LUtil.writeFileBytes(fileProcess, strFileContent.getBytes("UTF-8"), false);
        
        if(fileProcess.exists())
        {
          LUtil.runCommand(null, "chmod", "755", fileProcess.getPath().replaceAll(" ", "\\ "));
          response             = LUtil.runCommand(logger, fileProcess.getPath());
        }
      }
      catch(Exception e)
      {
        if(workflow != null && workflow.getLogger() != null)
        {
          LogUtil.log(workflow.getLogger(), Level.SEVERE, "Could not identify image", e);
        }
      }
      finally
      {
        LUtil.delete(fileProcess, logger);
      }
    }
    
    // :::::::::::::::::::::::: Data
    if(response != null)
    {
      if(workflow != null && workflow.getLogger() != null)
      {
        LogUtil.log(workflow.getLogger(), Level.FINER,   
                                                                 "Response in identifying image ", (fileSource == null ? "" : fileSource.getFilePath()), 
                                                                 "<br />Process result: <i>", Integer.valueOf(response.getProcessResult()),
                                                                 "</i><br />Output: <i>", response.getOutput(),
                                                                 "</i><br />Error: <i>", response.getError(), "</i>");
      }
      
      // On Windows the output is cut after the quoted file path, which appears in the echoed
      // command line, and the rest is trimmed. On other systems the output is used as is.
      strOutput                                                            = LUtil.WIN ? response.getOutput().substring(response.getOutput().indexOf(new StringBuilder(" \"").append(fileSource.getFilePath()).append("\"").toString())
                                                                                     + new StringBuilder(" \"").append(fileSource.getFilePath()).append("\"").toString().length()).trim() : response.getOutput();
      // Each value is the text between its tag and the next colon. A missing colorspace becomes an
      // empty string, a missing width or height 0, and a missing resolution 72. For example,
      // "w:600: h:300: x:300: y:150:" gives width 600, height 300, and resolutions 300 and 150.
      strCS                                                                = strOutput.indexOf("cs:") == -1 ? null : strOutput.substring(strOutput.indexOf("cs:") + 3, strOutput.indexOf(":", strOutput.indexOf("cs:") + 3));

      double                   dW                                          = Double.parseDouble(strOutput.indexOf("w:") == -1 ? "0" : strOutput.substring(strOutput.indexOf("w:") + 2, strOutput.indexOf(":", strOutput.indexOf("w:") + 2)));
      double                   dH                                          = Double.parseDouble(strOutput.indexOf("h:") == -1 ? "0" : strOutput.substring(strOutput.indexOf("h:") + 2, strOutput.indexOf(":", strOutput.indexOf("h:") + 2)));
      double                   dXRes                                       = Double.parseDouble(strOutput.indexOf("x:") == -1 ? "72" : strOutput.substring(strOutput.indexOf("x:") + 2, strOutput.indexOf(":", strOutput.indexOf("x:") + 2)));
      double                   dYRes                                       = Double.parseDouble(strOutput.indexOf("y:") == -1 ? "72" : strOutput.substring(strOutput.indexOf("y:") + 2, strOutput.indexOf(":", strOutput.indexOf("y:") + 2)));
      
      // Physical size is pixels divided by dots per inch, times 25.4 mm per inch. From the
      // example, 600 px at 300 dpi gives 2 in, which is 50.8 mm, and 300 px at 150 dpi also gives
      // 50.8 mm.
      rgdSize                                                              = new double[2];
      rgdSize[0]                                                           = (dW/dXRes)*25.4;
      rgdSize[1]                                                           = (dH/dYRes)*25.4;
      
      // Resolutions are stored as Double objects, while pixel and millimetre sizes are stored as
      // decimal strings, for example "600.0" and "50.8".
      hsTmp.put("colorspace", strCS == null ? "" : strCS);
      hsTmp.put("resolution.x", new Double(dXRes));
      hsTmp.put("resolution.y", new Double(dYRes));
      hsTmp.put("width.px", new StringBuilder().append(dW).toString());
      hsTmp.put("height.px", new StringBuilder().append(dH).toString());
      hsTmp.put("width.mm", new StringBuilder().append(rgdSize[0]).toString());
      hsTmp.put("height.mm", new StringBuilder().append(rgdSize[1]).toString());
    }
    else
    {
      if(workflow != null && workflow.getLogger() != null)
      {
        LogUtil.log(workflow.getLogger(), Level.WARNING,   
                                                               "No response in identifying image ", (fileSource == null ? "" : fileSource.getFilePath()));
      }
    }
    if(hsTmp != null)
    {
      hsBucket.put("source.imagedata." + fileSource.getFilePath(), hsTmp);
    }
    // Like the other loaders, the marker is set whether or not identify succeeded.
    hsBucket.put("imageDataLoaded." + fileSource.getFilePath(), "true");
    hsTmp = null;
    fileProcess = null;
    strFileContent = null;
    response = null;
    strOutput = null;
    strCS = null;
    rgdSize = null;
  }
  
  /**
   * Reads IPTC into bucket as source.iptc.[Station Doc Inst FilePath] => Map
   *                            iptcLoaded.[Station Doc Inst FilePath] = "true"
   * @param hsBucket
   * @param fileSource
   */
  public static void loadIPTC(Map<String, Object>hsBucket, IFileItem fileSource)
  {
    Map<Integer, String>    hsTmp           = null;
    
    try
    {
      // Any Throwable from the IPTC read is swallowed and leaves out the source.iptc entry. The
      // iptcLoaded marker below is written regardless.
      hsTmp           = FTIPTCManager.readIPTC(fileSource);
    }
    catch (Throwable e)
    {
      hsTmp           = null;
    }
    if(hsTmp != null)
    {
      hsBucket.put("source.iptc." + fileSource.getFilePath(), hsTmp);
    }
    hsBucket.put("iptcLoaded." + fileSource.getFilePath(), "true");
    hsTmp = null;
  }
  
  /**
   * Reads MP3 tags into bucket as source.mp3.[Station Document FilePath] =>  Map
   *                          mp3Loaded.[Station Document FilePath] => "true"
   * @param mapBucket
   * @param file
   */
  public static void loadMP3(Map<String, Object> mapBucket, IFileItem file)
  {
    Map<String, String>             mapTmp              = null;
    MP3File                         fileMP3             = null;
    ID3V1Tag                        tagID3v1            = null;
    ID3V2Tag                        tagID3v2            = null;
    
    try
    {
      // The map is created inside the try, so it is stored only if opening the file and reading
      // both tags all succeed.
      mapTmp                = new HashMap<String, String>();
      fileMP3               = new MP3File(file.getLocalFile());
      tagID3v1              = fileMP3.getID3V1Tag();
      tagID3v2              = fileMP3.getID3V2Tag();
      // ID3v1 fields go in first and matching ID3v2 fields overwrite them, so v2 wins wherever
      // both tags exist. track and trackCount come only from v2.
      if(tagID3v1 != null)
      {
        mapTmp.put("album", tagID3v1.getAlbum());
        mapTmp.put("artist", tagID3v1.getArtist());
        mapTmp.put("comment", tagID3v1.getComment());
        mapTmp.put("genre", tagID3v1.getGenre().toString());
        mapTmp.put("title", tagID3v1.getTitle());
        mapTmp.put("year", new StringBuilder().append(tagID3v1.getYear()).toString());
      }
      if(tagID3v2 != null)
      {
        mapTmp.put("album", tagID3v2.getAlbum());
        mapTmp.put("artist", tagID3v2.getArtist());
        mapTmp.put("comment", tagID3v2.getComment());
        mapTmp.put("genre", tagID3v2.getGenre());
        mapTmp.put("title", tagID3v2.getTitle());
        mapTmp.put("trackCount", new StringBuilder().append(tagID3v2.getTotalTracks()).toString());
        mapTmp.put("track", new StringBuilder().append(tagID3v2.getTrackNumber()).toString());
        mapTmp.put("year", new StringBuilder().append(tagID3v2.getYear()).toString());
      }
      // If a file has neither tag, an empty map is still stored. A failure partway through drops
      // the map entirely, even if some fields were already filled.
      mapBucket.put("source.mp3." + file.getFilePath(), mapTmp);
    }
    catch(Throwable e)
    {
    }
    // The marker is set even when the read threw, so callers must check for source.mp3 to know
    // whether tags were found.
    mapBucket.put("mp3Loaded." + file.getFilePath(), "true");
    mapTmp = null;
    fileMP3 = null;
    tagID3v1 = null;
    tagID3v2 = null;
  }
  
  /**
   * Reads XMP into bucket as source.xmp.xml.[Station Document FilePath] =>  [XML content] (String)
   *                      source.xmp.[Station Document FilePath] =>  [XML Document] (org.w3c.dom.Document)
   *                      xmpLoaded.[Station Document FilePath] => "true"
   * @param hsBucket
   * @param fileTmp
   * @param logger
   */
  public static void loadXMP(Map<String, Object> hsBucket, IFileItem fileTmp, LogListener logger)
  {
    // Delegates with only the LogListener, which is also passed on to the XMP read.
    loadXMP(hsBucket, fileTmp, logger, null);
  }
  
  /**
   * Reads XMP into bucket as source.xmp.xml.[Station Document FilePath] =>  [XML content] (String)
   *                      source.xmp.[Station Document FilePath] =>  [XML Document] (org.w3c.dom.Document)
   *                      xmpLoaded.[Station Document FilePath] => "true"
   * @param hsBucket
   * @param fileTmp
   * @param logger
   */
  public static void loadXMP(Map<String, Object> hsBucket, IFileItem fileTmp, Logger logger)
  {
    // Delegates with only the java.util.logging logger, so the XMP read itself receives a null
    // LogListener.
    loadXMP(hsBucket, fileTmp, null, logger);
  }
  
  /**
   * Reads XMP into bucket as source.xmp.xml.[Station Document FilePath] =>  [XML content] (String)
   *                      source.xmp.[Station Document FilePath] =>  [XML Document] (org.w3c.dom.Document)
   *                      xmpLoaded.[Station Document FilePath] => "true"
   * @param hsBucket
   * @param fileTmp
   * @param logger
   * @param logger2
   */
  public static void loadXMP(Map<String, Object> hsBucket, IFileItem fileTmp, LogListener logger, Logger logger2)
  {
    String          strXML      = null;
    Document        docXMP      = null;
    
    try
    {
      // The XMP packet is extracted with the exiftool external tool and parsed into a DOM
      // Document; a throw from either step lands in the catch.
      strXML          = XMPUtil.readXMP(fileTmp, (ExifTool)LUtil.getExternalToolManager().getExternalTool("exiftool"), logger);
      docXMP          = LUtil.getXMLDocument(strXML);
    }
    catch(Throwable e)
    {
      // The failure is sent to each logger that is present, to both if both are given.
      if(logger != null)
      {
        logger.log(Level.SEVERE, "Could not load XMP", e);
      }
      if(logger2 != null)
      {
        logger2.log(Level.SEVERE, "Could not load XMP", e);
      }
      docXMP          = null;
    }
    // The XML text and the Document are stored together or not at all, since only a successfully
    // parsed document lets either entry in.
    if(docXMP != null)
    {
      hsBucket.put("source.xmp.xml." + fileTmp.getFilePath(), strXML);
      hsBucket.put("source.xmp." + fileTmp.getFilePath(), docXMP);
    }
    hsBucket.put("xmpLoaded." + fileTmp.getFilePath(), "true");
    strXML = null;
    docXMP = null;
  }
  
  
  /**
   * Flattens a map from error ID to action IDs into one errorAction element per pair, inside an
   * errorActionList with version 3. For example, {E1=[A1,A2]} gives two errorAction elements, both
   * with errorID E1 and with actionID A1 then A2. Element order follows the map's key iteration,
   * and IDs are inserted verbatim.
   */
  public static final String parseStationErrorActions(Map<String, List<String>> mapErrorIDActionID)
  {
    StringBuffer           strResult                                    = new StringBuffer();
    Iterator<String>       enm                                          = null;
    String                 strID                                        = null;
    List<String>           lstIDTmp                                     = null;
    int                    iM                                           = 0;
    
    // A null map yields a null iterator, so the loop is skipped and only the empty list element is
    // returned. A null action list for a key is treated as having zero entries.
    enm                                                                 = mapErrorIDActionID == null ? null : mapErrorIDActionID.keySet().iterator();
    strResult.append("<errorActionList version=\"3\">");
    while(enm != null && enm.hasNext())
    {
      strID                                                             = enm.next();
      lstIDTmp                                                          = mapErrorIDActionID.get(strID);
      iM                                                                = lstIDTmp == null ? 0 : lstIDTmp.size();
      for(int i = 0; i < iM; i++)
      {
        strResult.append("<errorAction errorID=\"").append(strID).append("\" ")
                 .append("actionID=\"").append(lstIDTmp.get(i)).append("\" />");
      }
    }
    strResult.append("</errorActionList>");
    
    enm                                                                 = null;
    strID                                                               = null;
    lstIDTmp                                                            = null;
    
    return strResult.toString();
  }
  
  /**
   * When strRecognition is "index", strRecognitionValue is parsed as the parameter position;
   * otherwise it is used as the parameter name. The types "string", "int" and "char" map to
   * VARCHAR, INTEGER and CHAR, and any other text must be a numeric java.sql.Types code or
   * NumberFormatException is thrown. For example, ("int", "index", "2") registers position 2 as
   * INTEGER.
   */
  public static void registerOutParameter(CallableStatement stmtCall, String strType, String strRecognition, String strRecognitionValue)
  throws NumberFormatException, SQLException
  {
    int                  iParameterIndex                                = -1;
    int                  iSQLType                                       = -1000;
    
    iParameterIndex                                                     = RECOGNITION_INDEX.equals(strRecognition) ? Integer.parseInt(strRecognitionValue) : -1;
    if("string".equals(strType))
    {
      iSQLType                                                          = java.sql.Types.VARCHAR;
    }
    else if("int".equals(strType))
    {
      iSQLType                                                          = java.sql.Types.INTEGER;
    }
    else if("char".equals(strType))
    {
      iSQLType                                                          = java.sql.Types.CHAR;
    }
    else
    {
      iSQLType                                                          = Integer.parseInt(strType);
    }
    
    // -1 marks name-based registration; any parsed index other than -1 is passed straight to the
    // driver.
    if(iParameterIndex != -1)
    {
      stmtCall.registerOutParameter(iParameterIndex, iSQLType);
    }
    else
    {
      stmtCall.registerOutParameter(strRecognitionValue, iSQLType);
    }
  }
  
  /**
   * Searches depth-first from node, including node itself, sets the first text or CDATA node found
   * to strValue, and returns whether one was found. Any other node must be an Element because it
   * is cast before its children are searched. For example, in <a><b/>x</a> the empty b returns
   * false, and then the text x is replaced.
   */
  public static final boolean setNodeValueTmp(Node node, String strValue)
  {
    NodeList          lstTmp               = null;
    boolean           fSet                 = false;
    
    if(node != null)
    {
      int iType                                                         = node.getNodeType();
      if(iType == Node.TEXT_NODE)
      {
        node.setNodeValue(strValue);
        return true;
      }
      else if(iType == Node.CDATA_SECTION_NODE)
      {
        node.setNodeValue(strValue);
        return true;
      }
      else
      {
        lstTmp                                                          = ((Element)node).getChildNodes();
        int iM                                                          = lstTmp == null ? 0 : lstTmp.getLength();
        for(int i = 0; i < iM; i++)
        {
          // The search stops at the first child subtree that took the value, so later text nodes
          // keep their content.
          if(setNodeValueTmp(lstTmp.item(i), strValue))
          {
            fSet                                                        = true;
            break;
          }
        }
      }
    }
    else
    {
      return false;
    }
    return fSet;
  }
  
  public static void setParameter(CallableStatement stmtCall, Map<String, Object> hsData)
  throws NumberFormatException, SQLException, ParseException
  {
    // Same as the three-argument form with no index offset.
    setParameter(stmtCall, hsData, 0);
  }
  
  /**
   * Binds one input parameter described by a map with the keys value, recognition,
   * recognitionValue and type, plus dateFormat for dates. iExtraIndex is added only to positional
   * indexes: recognitionValue "1" with offset 2 binds position 3, while a named parameter ignores
   * the offset.
   */
  public static void setParameter(CallableStatement stmtCall, Map<String, Object> hs, int iExtraIndex)
  throws NumberFormatException, SQLException, ParseException
  {
    int                  iParameterIndex                                = -1;
    int                  iSQLType                                       = -1000;
    // The value must be a String or null; any other type fails this cast with ClassCastException.
    String               strVal                                         = (String)hs.get("value");
    Object               objValue                                       = strVal;
    SimpleDateFormat     sdf                                            = new SimpleDateFormat();
    
    // Type resolution matches registerOutParameter: the names string, int and char, or else a
    // numeric java.sql.Types code.
    iParameterIndex                                                     = RECOGNITION_INDEX.equals(hs.get("recognition")) ? Integer.parseInt((String)hs.get("recognitionValue")) + iExtraIndex : -1;
    if("string".equals(hs.get("type")))
    {
      iSQLType                                                          = java.sql.Types.VARCHAR;
    }
    else if("int".equals(hs.get("type")))
    {
      iSQLType                                                          = java.sql.Types.INTEGER;
    }
    else if("char".equals(hs.get("type")))
    {
      iSQLType                                                          = java.sql.Types.CHAR;
    }
    else 
    {
      iSQLType                                                          = Integer.parseInt((String)hs.get("type"));
    }
    // Both null and the literal text "null" bind SQL NULL of the resolved type.
    if(strVal != null && !"null".equals(strVal))
    {
      // Only a type given as the numeric code of java.sql.Types.DATE is parsed, using the
      // dateFormat pattern, into a java.sql.Date. Every other type passes the raw string to
      // setObject for the driver to convert, and a value that does not match the pattern throws
      // ParseException.
      if(iSQLType == java.sql.Types.DATE)
      {
        sdf.applyPattern((String)hs.get("dateFormat"));
        objValue                                                        = new Date((sdf.parse(strVal)).getTime());
      }
      
      if(iParameterIndex != -1)
      {
        stmtCall.setObject(iParameterIndex, objValue, iSQLType);
      }
      else
      {
        stmtCall.setObject((String)hs.get("recognitionValue"), objValue, iSQLType);
      }
    }
    else
    {
      if(iParameterIndex != -1)
      {
        stmtCall.setNull(iParameterIndex, iSQLType);
      }
      else
      {
        stmtCall.setNull((String)hs.get("recognitionValue"), iSQLType);
      }
    }
    
    strVal = null;
    objValue = null;
  }
  
  /**
   * The field is static, so this replaces the manager for every caller; set it before
   * getSystemBucketManager is relied on.
   */
  public static void setSystemBucketManager(ISystemBucketManager mgr)
  {
    mmgrSystemBucket                                                     = mgr;
  }
  
  /**
   * The field is static, so this replaces the XMP manager for every caller, and getXMPManager
   * returns it from then on.
   */
  public static void setXMPManager(IXMPManager mgr)
  {
    mmgrXMP                                                              = mgr;
  }
  
  
  /**
   * A one-shot thread that reads a single Java-serialized object from the response body. The
   * caller starts it and reads getResponse only after it has ended, as getCargoUserData does by
   * polling isAlive.
   */
  public static class CargoObjectResponseReader
  extends Thread
  {
    // Members
    protected                 HttpResponse            mresponse;
    protected                 String                  mstrID;
    protected                 Object                  mobjResponse;
    
    public CargoObjectResponseReader(HttpResponse response)
    {
      // The thread joins the thread group stored under App.mainThreadGroup; if that lookup yields
      // null, Thread falls back to the creating thread's group.
      super(  (ThreadGroup)LUtil.get("App.mainThreadGroup")
            , "Cargo Object Response Reader"
            );
      
      mresponse                                                           = response;
      mobjResponse                                                        = null;
    }
    
    /**
     * Returns null until run has stored a result. After that it holds the object that was read, or
     * the caught IOException, ClassNotFoundException or InterruptedException.
     */
    public Object getResponse()
    {
      return mobjResponse;
    }
    
    @Override
    public void run()
    {
      ObjectInputStream input                                             = null;
      
      // Runtime exceptions, such as a response without an entity, are not caught here: they end
      // the thread and leave the response null, which getCargoUserData reports as "-".
      try
      {
        input = new ObjectInputStream(mresponse.getEntity().getContent());
        // The filter admits only classes under the se.obmevo, com.pelbera and java package trees
        // and rejects all others. A reply containing another class therefore fails with an
        // InvalidClassException, which is stored as the response by the IOException handler.
        input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("se.obmevo.**;com.pelbera.**;java.**;!*"));
        mobjResponse                                                      = input.readObject();
        // If the thread is interrupted during this pause, the object already read is replaced by
        // the InterruptedException.
        Thread.sleep(20);
        try{input.close();}catch(Exception e){}
      }
      catch(IOException eIO)
      {
        mobjResponse                                                      = eIO;
      }
      catch(ClassNotFoundException eCNF)
      {
        mobjResponse                                                      = eCNF;
      }
      catch(InterruptedException eInter)
      {
        mobjResponse                                                      = eInter;
      }
      
      input = null;
    }
  }
  
  /**
   * Follows the same thread pattern as the object reader but reads the body as text. A failure
   * only prints a stack trace and leaves the response null, so callers see null rather than an
   * exception.
   */
  public static class CargoStringResponseReader
  extends Thread
  {
    // Members
    protected                 HttpResponse            mresponse;
    protected                 String                  mstrID;
    protected                 String                  mstrResponse;

    public CargoStringResponseReader(HttpResponse response)
    {
      super(  (ThreadGroup)LUtil.get("App.mainThreadGroup")
            , "Cargo String Response Reader"
            );
      
      mresponse                                                           = response;
      mstrResponse                                                        = null;
    }
    
    public String getResponse()
    {
      return mstrResponse;
    }
    
    @Override
    public void run()
    {
      try
      {
        // EntityUtils uses the charset declared by the entity and falls back to ISO-8859-1 when
        // none is given.
        mstrResponse                                                      = EntityUtils.toString(mresponse.getEntity());
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }


}
