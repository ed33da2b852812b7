/*
 * Holds the state of one workflow handler working on one detected object. Persisted values such as
 * status, times, VCIDs, database ID and bucket XML are kept as string model properties. Transient
 * runtime state covers the source object, the filter and action in progress, downloaded and
 * temporary files, events, two buckets and a logger. The strong bucket is an observable map whose
 * listener writes it back to P_BUCKET_XML on every change, and setting that property from outside
 * parses the XML back into the map. shutdown deletes registered files through cleanupResources and
 * then closes the logger for good, after which log falls back to the workflow's log.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

import javax.mail.MessagingException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.IItemWrapper;
import se.obmevo.LogListener;
import se.obmevo.bucket.BucketUtil;
import se.obmevo.bucket.IBucketItem;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.corbit.common.wcomponent.source.SourceFTPModel;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailAttachment;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.ftp.LFtpFile;

public abstract class HandlingModel extends APropertyModel implements IFTDatabaseModel, LogListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * First path segment of the default log root folder built in getLogRootFolder.
	 */
	public static final String LOG_FOLDER = "handling";

	/**
	 * checkModelPropertiesImpl moves values from the older "bucketXML" key to this key.
	 */
	public static final String P_BUCKET_XML = "xml-bucketXML";
	public static final String P_DATABASE_DELETED = "databaseDeleted";
	public static final String P_DATABASE_ID= "databaseID";
	public static final String P_DETECTED_TIME = "detected";
	public static final String P_HANDLING_END_TIME = "handlingEnd";
	public static final String P_HANDLING_START_TIME = "handlingStart";
	public static final String P_MODIFICATION_TIME = "modificationTime";
	public static final String P_SOURCE_VCID = "sourceVCID";
	public static final String P_STATUS = "status";
	public static final String P_SUSPENSION_COUNT = "suspensionCount";
	public static final String P_SUSPENSION_END_TIME = "suspensionEnd";
	public static final String P_WORKFLOW_VCID = "workflowVCID";
	/**
	 * The key text is used as-is when reading and writing, so changing it would stop matching
	 * values already stored under it.
	 */
	public static final String P_SOURCE_DETECTED_ITEM_UID = "sourceDetectedtemUID";
	public static final String P_LOG_ROOT_FOLDER = "logRootFolder";
	/**
	 * Status codes are stored as text under P_STATUS, and getStatus returns 0 (queued) when none
	 * is set. Codes 10 to 13 are finished outcomes, and suspended is the only negative code.
	 */
	public static final int STATUS_QUEUED = 0;
	public static final int STATUS_SUSPENDED = -10;
	public static final int STATUS_HANDLING = 1;
	public static final int STATUS_HANDLED_OK = 10;
	public static final int STATUS_HANDLED_FAILED = 11;
	public static final int STATUS_HANDLED_IGNORED = 12;
	public static final int STATUS_HANDLED_ABRUPTED = 13;

	public static final int STATUS_REMOVED = 20;

	/**
	 * Created on first use by getEvents. isHandled and isIgnored scan it for events of type
	 * "actionEnds", locking on the list.
	 */
	private transient List<HandlingEvent> mlstEvent;

	/**
	 * The object being handled. The typed getters (getFile, getFTPFile, getEmail, getTimer,
	 * getAsset) cast it and return null when its runtime type differs.
	 */
	private transient IItemWrapper mobjSource;

	/**
	 * The object currently being filtered, which getLocalFilteredFile turns into a local file.
	 */
	private transient IItemWrapper mobjTempFilter;
	private transient List<IItemWrapper> mlstObjectHandle;

	/**
	 * Created once by getListenerBucketChange. The same instance must be used for add and remove
	 * so that modelPropertySet can detach and reattach it.
	 */
	private transient MapChangeListener<String, IBucketItem> mlistenerBucketChange;
	private transient FTLogger mlogger;
	/**
	 * Keyed by object ID. Files registered here are deleted by cleanupResources, and access goes
	 * through a lock on this map.
	 */
	private transient Map<String, FTFile> mmapLocalFile;
	/**
	 * Per object ID, true means the file was reported removed, so getLocalAttachmentFile stops
	 * handing it out. It is cleared together with the local-file map.
	 */
	private transient Map<String, Boolean> mmapLocalFileRemoved;
	/**
	 * Files added by addFileToDeleteAfterHandling, deleted and cleared by cleanupResources.
	 */
	private transient List<File> mlstTempFile;
	private transient AStationFilterModel mfilterCurrent;
	private transient AWorkflowActionModel mactionCurrent;
	/**
	 * Values are persisted through P_BUCKET_XML by the change listener, and every reader and
	 * writer locks on this map.
	 */
	private transient ObservableMap<String, IBucketItem> mhsBucketStrong;
	/**
	 * Holds arbitrary objects and is never written to a property, so its contents last only as
	 * long as this instance.
	 */
	private transient Map<String, Object> mhsBucketWeak;
	/**
	 * When set, overrides the source object's own ID in getObjectID and is pushed into any source
	 * set later.
	 */
	private String mstrObjectID;
	/**
	 * Not marked transient, unlike the runtime state above. It is generated once by getUID and
	 * stays fixed for this instance.
	 */
	private String mstrUID;
	/**
	 * Set by shutdown, after which getLogger no longer creates a logger.
	 */
	private boolean mfClosed;

	public HandlingModel()
	{
		super();
	}

	/**
	 * The source object is set before the log call, so a logger created by that call can take its
	 * object ID and log file name from the source.
	 */
	public HandlingModel(String strWorkflowVCID, String strSourceVCID, IItemWrapper objSource, SourceDetectedItem detectedItem)
	{
		this();
		setWorkflowVCID(strWorkflowVCID);
		setSourceVCID(strSourceVCID);
		setSourceObject(objSource);
		if (detectedItem != null)
		{
			setSourceDetectedItemUID(detectedItem.getUID());
		}
		// A null detected item is logged as "-", and then no detected UID property is written.
		log(Level.INFO, "Source detected UID: " + (detectedItem == null ? "-" : detectedItem.getUID()));
	}

	public void addEvent(HandlingEvent evt)
	{
		getEvents().add(evt);
	}

	/**
	 * Adds a temporary file to be deleted when the resources of this handler are cleaned up
	 * @param file
	 */
	public void addFileToDeleteAfterHandling(File file) 
	{
		getTempFileResources().add(file);
	}

	public void addObjectToHandle(IItemWrapper obj) {
		getObjectsToHandle().add(obj);
	}

	@Override
	protected void checkModelPropertiesImpl() {
		// Migration rule: a value already present under P_BUCKET_XML wins over the old one, and
		// the old key is removed in either case.
		super.checkModelPropertiesImpl();
		// Moves the old bucketXML property to the xml- prefixed property
		String strOld = null;
		strOld = getModelProperty("bucketXML", "");
		if (strOld != null && strOld.length() > 0)
		{
			if (getModelProperty(P_BUCKET_XML, "").isEmpty())
			{
				setModelProperty(P_BUCKET_XML, strOld);
			}
			removeModelProperty("bucketXML");
		}
		strOld = null;
		
	}

	/**
	 * Deletes every registered local file, then every temporary file, and empties both registries.
	 * Afterwards isDownloaded returns false for all IDs, and attachments that were earlier
	 * reported removed can be registered again.
	 */
	public void cleanupResources()
	{
		Iterator<String> enm = null;
		String strKey = null;
		FTFile fileLocalTmp = null;
		FTFile fileParentTmp = null;
		int i;
		int iM;
		log(Level.FINER, "Cleans up resources");
		// Cleans up resources
		synchronized (getLocalFiles())
		{
			enm = getLocalFiles().keySet().iterator();
			// Removes locally downloaded files
			while (enm != null && enm.hasNext())
			{
				strKey = enm.next();
				fileLocalTmp = getLocalFiles().get(strKey);
				if (isLogging(Level.FINE))
				{
					log(Level.FINE, "Deletes locally downloaded file " + (fileLocalTmp == null ? null : fileLocalTmp.getPath()));
				}
				// Deletes the file and then its empty parent folders starting with L-
				if (fileLocalTmp != null && fileLocalTmp.fileExists())
				{
					// The parent is taken before the file is deleted. The loop then deletes each
					// empty ancestor whose name starts with "L-" and stops at the first one that
					// is null, non-empty or named otherwise. Example: for .../out/L-1/L-2/a.txt,
					// it deletes a.txt, then L-2 and L-1 if each is empty, and stops at out.
					fileParentTmp = fileLocalTmp.copyWithParent();
					fileLocalTmp.deleteFile();
					while (fileParentTmp != null && fileParentTmp.getName().startsWith("L-") && fileParentTmp.listFileNames().length < 1)
					{
						fileLocalTmp = fileParentTmp;
						fileParentTmp = fileLocalTmp.copyWithParent();
						if (isLogging(Level.FINE))
						{
							log(Level.FINE, "Deletes parent folder since it starts with 'L- 'and is empty");
						}
						fileLocalTmp.deleteFile();
					}
				}
			}
			// Clearing the removed flags too means this handler keeps no memory of earlier
			// removals after cleanup.
			getLocalFiles().clear();
			getLocalFilesRemoved().clear();
		}
		
		synchronized (getTempFileResources())
		{
			// Removes temp files
			for (i = 0, iM = getTempFileResources().size(); i < iM; i++)
			{
				// Each java.io.File is wrapped in an FTFile so the same existence check and delete
				// as above apply. Missing files are skipped silently.
				fileLocalTmp = new FTFile(getTempFileResources().get(i));
				if (fileLocalTmp != null && fileLocalTmp.fileExists())
				{
					if (isLogging(Level.FINE))
					{
						log(Level.FINE, "Deleting other misc resource file: " + fileLocalTmp.getPath());
					}
					fileLocalTmp.deleteFile();
				}
			}
			getTempFileResources().clear();
		}
		
		if (isLogging(Level.FINE))
		{
			log(Level.FINE, "Resources are cleaned up");
		}
		enm = null;
		strKey = null;
		fileLocalTmp = null;
		fileParentTmp = null;
	}

	/** Compares the source object of another handler with this handler's source object.
	 * <br />
	 * See {@link #compareWorkflowObject(IItemWrapper, boolean)} for the return values.
	 * 
	 * @param obj
	 * @return
	 */
	public int compareWorkflowObject(HandlingModel obj)
	{
		return compareWorkflowObject(obj.getSourceObject(), obj.getSourceObject().isWeakReference());
	}

	/**
	 * Compare source object for a workflow handler. 
	 * Return constant means, 
	 * <br />
	 * <b>-1</b> Not applicable, 
	 * <br />
	 * <b>0</b> Applicable, equal including last modification time, 
	 * <br />
	 * <b>1</b> Applicable, equal except last modification time, or a timer, 
	 * <br />
	 * <b>10</b> Applicable, both are weak references to the same object, 
	 * <br />
	 * <b>11</b> Applicable, weak source reference to the same object, for FTP files with different last modification time, 
	 * <br />
	 * <b>12</b> Applicable, weak source reference to the same FTP file with equal last modification time
	 * 
	 * @param obj Object to compare this handler's source with
	 * @param fObjectWeakReference The parameter object is a weak reference 
	 * @return
	 */
	public int compareWorkflowObject(IItemWrapper obj, boolean fObjectWeakReference)
	{
		// -1 (not applicable) stays the result when no branch matches, for example a weak source
		// that is neither an FTP file nor an email.
		int iResult = -1;
		// Two handlers without any source count as applicable with a differing time (1).
		if (getSourceObject() == null && obj == null)
		{
			iResult = 1;
		}
		else if (getSourceObject().isWeakReference())
		{
			if (fObjectWeakReference)
			{
				// When both sides are weak, only identity is compared. For FTP files that is the
				// file path, for emails the object ID, and a match gives 10 whatever the
				// modification times are.
				if (getFTPFile() != null)
				{
					iResult = (obj != null 
							&& obj instanceof LFtpFile
							&& ((LFtpFile) obj).getFilePath().equals(getFTPFile().getFilePath())) ? 10 : -1;
				}
				else if (getEmail() != null)
				{
					iResult = (obj != null 
							&& obj instanceof LEmailData
							&& ((LEmailData) obj).getObjectID().equals(getEmail().getObjectID())) ? 10 : -1;
				}
			}
			else
			{
				if (getFTPFile() != null)
				{
					// Example: a weak source /in/a.csv with lastModified 100 against a non-weak
					// /in/a.csv with 200 gives 11, with 100 gives 12, and a different path gives
					// -1.
					iResult = (obj != null 
							&& obj instanceof LFtpFile
							&& ((LFtpFile) obj).getFilePath().equals(getFTPFile().getFilePath()) 
							? (((LFtpFile) obj).lastModified() != getFTPFile().lastModified() ? 11 : 12) : -1);
				}
				else if (getEmail() != null)
				{
					// Emails carry no modification-time check here, so a matching ID always gives
					// 11.
					iResult = (obj != null 
							&& obj instanceof LEmailData
							&& ((LEmailData) obj).getObjectID().equals(getEmail().getObjectID())) ? 11 : -1;
				}
			}
		}
		else if (getFile() != null)
		{
			// Example: source /data/x.txt modified at 100 against an FTFile /data/x.txt modified
			// at 100 gives 0, modified at 200 gives 1, and /data/y.txt gives -1.
			iResult = (obj != null 
					&& obj instanceof FTFile
					&& ((FTFile) obj).getPath().equals(getFile().getPath()) 
					? (obj.getLastModified() != getSourceObject().getLastModified() ? 1 : 0) : -1);
		}
		else if (getFTPFile() != null)
		{
			iResult = (obj != null 
					&& obj instanceof LFtpFile
					&& ((LFtpFile) obj).getFilePath().equals(getFTPFile().getFilePath()) 
					? (obj.getLastModified() != getSourceObject().getLastModified() ? 1 : 0) : -1);
		}
		else if (getEmail() != null)
		{
			// Email sources never report 1, since a matching object ID alone gives 0.
			iResult = (obj != null 
					&& obj instanceof LEmailData
					&& ((LEmailData) obj).getObjectID().equals(getEmail().getObjectID())) ? 0 : -1;
		}
		else if (getTimer() != null)
		{
			// Any timer object matches a timer source, and always with 1, so timers never compare
			// as equal including time (0).
			iResult = (obj != null && obj instanceof FTTimerObject) ? 1 : -1;
		}
		else if (getAsset() != null) 
		{
			iResult = (obj != null 
					&& obj instanceof PortfolioAssetModel
					&& ((PortfolioAssetModel) obj).getID().equals(getAsset().getID()) 
					? (obj.getLastModified() != getSourceObject().getLastModified() ? 1 : 0) : -1);
		}
		return iResult;
	}

	public PortfolioAssetModel getAsset()
	{
		return ((getSourceObject() != null && getSourceObject() instanceof PortfolioAssetModel) ? (PortfolioAssetModel) getSourceObject() : null);
	}

	/**
	 * Returns the current action being processed
	 * @return
	 */
	public AWorkflowActionModel getCurrentAction() {
		return mactionCurrent;
	}

	/**
	 * Returns the current filter being processed
	 * @return
	 */
	public AStationFilterModel getCurrentFilter() {
		return mfilterCurrent;
	}

	@Override
	public int getDatabaseID()
	{
		// Returns -1 when no ID is stored, because setDatabaseID writes null for negative IDs.
		return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
	}
	public long getDetectedTime() {
		return Long.parseLong(getModelProperty(P_DETECTED_TIME, "0"));
	}
	public LEmailData getEmail() {
		return (getSourceObject() != null && getSourceObject() instanceof LEmailData ? (LEmailData) getSourceObject() : null);
	}

	public List<HandlingEvent> getEvents()
	{
		if (mlstEvent == null)
		{
			mlstEvent = new ArrayList<HandlingEvent>();
		}
		return mlstEvent;
	}

	public FTFile getFile() {
		return (getSourceObject() != null && getSourceObject() instanceof FTFile ? (FTFile) getSourceObject() : null);
	}

	public IItemWrapper getFilteredObject() 
	{
		return mobjTempFilter;
	}

	public LFtpFile getFTPFile() {
		return (getSourceObject() != null && getSourceObject() instanceof LFtpFile ? (LFtpFile) getSourceObject() : null);
	}

	public long getHandlingEndTime() {
		return Long.parseLong(getModelProperty(P_HANDLING_END_TIME, "0"));
	}
	public long getHandlingStartTime() {
		return Long.parseLong(getModelProperty(P_HANDLING_START_TIME, "0"));
	}

	@Override
	public long getModificationTime()
	{
		// With no stored value this returns the current time, so each call can differ until
		// setModificationTime stores a positive time.
		return (Long.parseLong(getModelProperty(P_MODIFICATION_TIME, String.valueOf(System.currentTimeMillis()))));
	}

	public String getObjectID()
	{
		// Precedence is the explicit ID first, then the source object's ID, then a placeholder
		// text when there is no source.
		return (mstrObjectID == null ? (getSourceObject() == null ? "-unknown object ID-" : getSourceObject().getObjectID()) : mstrObjectID);
	}

	/**
	 * Fills a table of rows that depends on the source type. Only when one type matched is the
	 * result wrapped with a header, the strong bucket table and the source XML. A source of any
	 * other type gives an empty string.
	 */
	public String getObjectInfoHTML()
	{
		StringBuffer strInfo = new StringBuffer();
		String strColorHeader = "#cacaca";
		String strTypeHeader = "";
		String [] rgstrFileSize = null;
		if (getTimer() != null)
		{
			strTypeHeader = "Timer";
			strInfo.append("[timer]");
		}
		else if (getAsset() != null)
		{
			strTypeHeader = "Asset " + getAsset().getID();
			strInfo.append("[Portfolio Asset]");
		}
		else if (getFile() != null)
		{
			strTypeHeader = "[File] " + getFile().getPath();
			rgstrFileSize = LUtil.convertFileSize(getFile().getLength());
			strInfo.append("<tr><th>Mod time</th><th>Type</th><th>Size</th><th>Permissions</th></tr>");
			strInfo.append("<tr><td>").append(LUtil.getTime(new Date(getFile().lastModified()), "yyyy-MM-dd HH.mm.ss"))
						.append("</td><td>").append(getFile().isDirectory() ? "Folder" : "File")
						.append("</td><td>").append((rgstrFileSize != null && rgstrFileSize.length > 0 ? rgstrFileSize[0] : ""))
								.append(" ").append((rgstrFileSize != null && rgstrFileSize.length > 1 ? rgstrFileSize[1] : ""))
								.append(" [").append(getFile().getLength()).append(" bytes]")
						.append("</td><td>").append((getFile().canRead() ? "R" : "-"))
									.append((getFile().canWrite() ? "W" : "-")).append((getFile().canExecute() ? "X" : "-"))
						.append("</td></tr>");
		}
		else if (getFTPFile() != null)
		{
			strTypeHeader = "[FTP file] " + getFTPFile().getFilePath();
			rgstrFileSize = LUtil.convertFileSize(getFTPFile().getLength());
			strInfo.append("<tr><th>FTP Server</th><th>Mod time</th><th>Type</th><th>Size</th></tr>");
			// Requires the source model of an FTP-file handler to be a SourceFTPModel; any other
			// source model fails the cast.
			strInfo.append("<tr><td>").append(((SourceFTPModel) getSource()).getFTPServerAddress())
							.append("</td><td>").append(LUtil.getTime(new Date(getFTPFile().lastModified()), "yyyy-MM-dd HH.mm.ss"))
						.append("</td><td>").append(getFTPFile().isDirectory() ? "Folder" : "File")
						.append("</td><td>").append((rgstrFileSize != null && rgstrFileSize.length > 0 ? rgstrFileSize[0] : ""))
								.append(" ").append((rgstrFileSize != null && rgstrFileSize.length > 1 ? rgstrFileSize[1] : ""))
								.append(" [").append(getFTPFile().getLength()).append(" bytes]")
						.append("</td></tr>");
		}
		else if (getEmail() != null)
		{
			strTypeHeader = "[Email] " + getEmail().getFromAddress();
			strInfo.append("<tr><th>Sent time</th><th>Received time</th><th>Subject</th><th>Sender</th></tr>");
			strInfo.append("<tr><td>").append(LUtil.getTime(getEmail().getSentDate(), "yyyy-MM-dd HH.mm.ss"))
					.append("</td><td>").append(LUtil.getTime(getEmail().getReceivedDate(), "yyyy-MM-dd HH.mm.ss"))
					.append("</td><td>").append(LUtil.string2safeXMLLog(getEmail().getSubject()))
					.append("</td><td>").append(LUtil.string2safeXMLLog(getEmail().getFromPersonal())).append(" [")
											.append(StringUtil.htmlEscape(String.valueOf(getEmail().getFromAddress()))).append("]")
					.append("</td></tr>");
		}
		
		if (strInfo.length() > 0)
		{
			strInfo.insert(0, new StringBuilder().append("<div>Object (").append(StringUtil.htmlEscape(String.valueOf(getObjectID()))).append(", detected UID: ").append(StringUtil.htmlEscape(String.valueOf(getSourceDetectedItemUID()))).append(")</div>")
						.append(getSourceObject().isWeakReference() ? "<b>Source is weak reference</b>" : "")
					.append("<table class=\"table table-sm\"><thead><tr><th>")
					.append(StringUtil.htmlEscape(strTypeHeader))
					.append("</th></tr></thead><tbody><tr><td>")
					.append("<table class=\"table table-condensed table-striped\">").toString());
			strInfo.append("</table></td></tr></tbody></table>");
			// Strong bucket items
			strInfo.append("<h5>Strong bucket</h5><table class=\"table table-condensed table-striped\"><thead><tr><th>Key</th><th>Value</th></tr></thead><tbody>");
			// Iterates under the bucket's lock so no concurrent put or remove changes the key set
			// during the loop.
			synchronized (getStrongBucket())
			{
				String strV = null;
				for (String strKey : getStrongBucket().keySet())
				{
					// Values are never null here, because setStrongBucketValue removes the key
					// instead of storing null. Example: a 250-character value is shown collapsed
					// under "Long value [250 characters]".
					strV = getStrongBucketValue(strKey).toString();
					if (strV.length() > 100)
					{
						strV = LogUtil.wrapCollapsible("Long value [" + strV.length() + " characters]", StringUtil.htmlEscape(strV));
					}
					else
					{
						strV = StringUtil.htmlEscape(strV);
					}
					strInfo.append("<tr><td>").append(StringUtil.htmlEscape(String.valueOf(strKey))).append("</td><td>").append(strV).append("</td></tr>");
				}
			}
			strInfo.append("</tbody></table>");

			// Throwable is caught so that a failure to render the source XML still returns
			// everything built so far, plus an error block.
			try
			{
				strInfo.append(LogUtil.wrapCollapsible("Source Object XML",
										StringUtil.htmlEscape(StringUtil.formatXML(getSourceObject().toXML()))));
			}
			catch (Throwable e)
			{
				strInfo.append(LogUtil.wrapDiv(Level.SEVERE, "Source Object XML could not be created", e));
			}
		}
		strColorHeader = null;
		strTypeHeader = null;
		rgstrFileSize = null;
		return strInfo.toString();
	}

	public List<IItemWrapper> getObjectsToHandle() {
		if (mlstObjectHandle == null) 
		{
			mlstObjectHandle = new ArrayList<IItemWrapper>();
		}
		return mlstObjectHandle;
	}

	protected MapChangeListener<String, IBucketItem> getListenerBucketChange()
	{
		if(mlistenerBucketChange == null)
		{
			// Runs on every put, remove or clear of the strong bucket and rewrites P_BUCKET_XML
			// from the whole map.
			mlistenerBucketChange = new MapChangeListener<String, IBucketItem>()
			{
				@Override
				public void onChanged(Change<? extends String, ? extends IBucketItem> change)
				{
					// The internally-silent flag makes modelPropertySet skip parsing the XML it is
					// given. Otherwise each write would clear and refill the very map that fired
					// this change.
					setInternallySilent(true);
					try
					{
						setModelProperty(P_BUCKET_XML, getStrongBucketXML());
					}
					catch (DOMException | TransformerException | IOException e)
					{
						LUtil.log(Level.SEVERE, "Could not set bucket XML", e);
					}
					finally
					{
						// Restoring the flag in finally keeps later external writes of the bucket
						// XML effective even after a failed serialisation.
						setInternallySilent(false);
					}
				}
			};
		}
		return mlistenerBucketChange;
	}

	/**
	 * Returns null when the source is not an email or the attachment was reported removed. The
	 * first call registers an FTFile for the attachment's local path under its object ID, and
	 * later calls return that same registered instance.
	 */
	public FTFile getLocalAttachmentFile(LEmailAttachment attachment) throws MessagingException, IOException, InterruptedException
	{
		FTFile fileLocalTmp = null;
		FTFile fileResult = null;
		if (getEmail() == null)
		{
			return null;
		}
		synchronized(getLocalFiles())
		{
			// Continues when there is no flag yet or the flag is false. Only an explicit true, set
			// by reportRemoved, blocks it.
			if (!getLocalFilesRemoved().containsKey(attachment.getObjectID()) || !getLocalFilesRemoved().get(attachment.getObjectID()))
			{
				if (!getLocalFiles().containsKey(attachment.getObjectID()))
				{
					fileLocalTmp = new FTFile(attachment.getLocalFilePath());
					getLocalFiles().put(attachment.getObjectID(), fileLocalTmp);
					getLocalFilesRemoved().put(attachment.getObjectID(), Boolean.FALSE);
				}
				fileResult = getLocalFiles().get(attachment.getObjectID());
			}
		}
		fileLocalTmp = null;
		return fileResult;
	}

	/**
	 * These files are built from the attachment paths without being registered, so
	 * cleanupResources does not delete them. Without an email source the list is empty.
	 */
	public List<File> getLocalAttachments() throws IOException, MessagingException, InterruptedException
	{
		List<File> vfile = new ArrayList<File>();
		List<LEmailAttachment> vAtt = (getEmail() == null ? null : getEmail().getAttachments());
		for (int i = 0, iM = vAtt == null ? 0 : vAtt.size(); i < iM; i++)
		{
			vfile.add(new File(vAtt.get(i).getLocalFilePath()));
		}
		vAtt = null;
		return vfile;
	}

	protected Map<String, FTFile> getLocalFiles()
	{
		if(mmapLocalFile == null)
		{
			mmapLocalFile = new HashMap<String, FTFile>();
		}
		return mmapLocalFile;
	}

	protected Map<String, Boolean> getLocalFilesRemoved()
	{
		if(mmapLocalFileRemoved == null)
		{
			mmapLocalFileRemoved = new HashMap<String, Boolean>();
		}
		return mmapLocalFileRemoved;
	}

	/**
	 * The filtered object must be set, since equals is called on it. Attachments and FTP files,
	 * whether the source's own or another, are registered for deletion by cleanupResources. A
	 * plain FTFile is returned unregistered, and any other type yields null.
	 */
	public FTFile getLocalFilteredFile() throws MessagingException, IOException, InterruptedException
	{
		IItemWrapper obj = getFilteredObject();
		boolean fSaveToLocalFiles = false;
		fSaveToLocalFiles =  (obj instanceof LEmailAttachment
				? true
				: (obj.equals(getFTPFile())
						? true
						: (obj instanceof LFtpFile
							? true
							: (obj instanceof FTFile
								? false
								: false))));
		FTFile fileLocal = (obj instanceof LEmailAttachment
							? getLocalAttachmentFile((LEmailAttachment) obj)
							: (obj.equals(getFTPFile())
								? getLocalFtpFile()
								: (obj instanceof LFtpFile
									? new FTFile(((LFtpFile) obj).getLocalFile())
									: (obj instanceof FTFile
										? (FTFile) obj
										: null))));
		if (fSaveToLocalFiles && fileLocal != null)
		{
			// Registering again also resets the removed flag to false for this object ID.
			getLocalFiles().put(obj.getObjectID(), fileLocal);
			getLocalFilesRemoved().put(obj.getObjectID(), Boolean.FALSE);
		}
		return fileLocal;
	}

	public FTFile getLocalFtpFile() throws IOException
	{
		// Uses the source's FTP file, with fSaveFile true, through the abstract overload.
		return getLocalFtpFile(getFTPFile(), true);
	}

	public abstract FTFile getLocalFtpFile(LFtpFile fileFTP, boolean fSaveFile) throws IOException;

	private String getLogFileName()
	{
		return getSourceObject() == null ? "-unknown-" : getSourceObject().getName();
	}

	public String getLogRootFolder()
	{
		// Computed once and stored, so every later log goes to the same folder. The path takes the
		// form LOG_FOLDER/escaped workflow name/time text plus the escaped source name. When the
		// workflow is null the stored empty value makes the next call try again.
		String strLogRootFolder = getModelProperty(P_LOG_ROOT_FOLDER, "");
		if (strLogRootFolder.isEmpty())
		{
			if (getWorkflow() != null)
			{
				strLogRootFolder = new StringBuilder().append(LOG_FOLDER)
											.append("/").append(StringUtil.folderNameEscape(getWorkflow().getName()))
											.append("/").append(CommonUtil.getTime("HHmmss (SSS) "))
												.append(StringUtil.folderNameEscape(getLogFileName())).toString();
			}
			setModelProperty(P_LOG_ROOT_FOLDER, strLogRootFolder);
		}
		return strLogRootFolder;
	}

	public FTLogger getLogger()
	{
		if (mlogger == null)
		{
			// Stays null after shutdown, or when the object ID or log root folder is empty. log
			// then falls back to the workflow.
			if (!mfClosed && getObjectID() != null && !getObjectID().isEmpty() && getLogRootFolder() != null && !getLogRootFolder().isEmpty())
			{
				mlogger = new FTLogger(getObjectID(), getLogRootFolder(), "_main");
			}
		}
		return mlogger;
	}

	public abstract AWorkflowSourceModel getSource();
	
	public String getSourceDetectedItemUID() 
	{
		return getModelProperty(P_SOURCE_DETECTED_ITEM_UID, "");
	}

	public String getSourceVCID() {
		return getModelProperty(P_SOURCE_VCID, "");
	}
	public IItemWrapper getSourceObject() {
		return mobjSource;
	}
	public int getStatus() {
		return Integer.parseInt(getModelProperty(P_STATUS, "0"));
	}
	public ObservableMap<String, IBucketItem> getStrongBucket()
	{
		if (mhsBucketStrong == null) {
			// The change listener is attached once, when the map is created, so every later change
			// is persisted.
			mhsBucketStrong = FXCollections.observableMap(new HashMap<String, IBucketItem>());
			mhsBucketStrong.addListener(getListenerBucketChange());
		}
		return mhsBucketStrong;
	}

	public IBucketItem getStrongBucketValue(String strKey)
	{
		IBucketItem item = null;
		synchronized (getStrongBucket())
		{
			item = getStrongBucket().get(strKey);
		}
		return item;
	}

	/**
	 * Builds <bucket> with one <bucketItem><key/><value/></bucketItem> per entry, which is the
	 * shape setStrongBucketXML reads back. Empty keys, and items for which BucketUtil.getElement
	 * returns null, are left out.
	 */
	public Element getStrongBucketXML() throws DOMException, IOException
	{
		Document doc = StringUtil.getEmptyDocument("bucket");
		Element elItem = null;
		Element elKey = null;
		Element elValue = null;
		Element elValueTmp = null;
		IBucketItem item = null;
		synchronized(getStrongBucket())
		{
			for (String strKey : getStrongBucket().keySet())
			{
				if (!strKey.isEmpty())
				{
					item = getStrongBucket().get(strKey);
					elValueTmp = BucketUtil.getElement(item);
					if (elValueTmp !=  null)
					{
						elItem = doc.createElement("bucketItem");
						doc.getDocumentElement().appendChild(elItem);
	
						elKey = doc.createElement("key");
						elKey.appendChild(doc.createTextNode(strKey));
						elItem.appendChild(elKey);
						
						elValue = doc.createElement("value");
						// adoptNode moves the item's element into this document so it can be
						// appended there.
						elValue.appendChild(doc.adoptNode(elValueTmp));
						elItem.appendChild(elValue);
					}
				}
			}
		}
		elItem = null;
		elKey = null;
		elValue = null;
		item = null;
		return doc.getDocumentElement();
	}

	public int getSuspensionCount() {
		return Integer.parseInt(getModelProperty(P_SUSPENSION_COUNT, "0"));
	}
	public long getSuspensionEndTime() {
		return Long.parseLong(getModelProperty(P_SUSPENSION_END_TIME, "0"));
	}

	private List<File> getTempFileResources()
	{
		if (mlstTempFile == null)
		{
			mlstTempFile = new ArrayList<File>();
		}
		return mlstTempFile;
	}

	public FTTimerObject getTimer()
	{
		return (getSourceObject() != null && getSourceObject() instanceof FTTimerObject ? (FTTimerObject) getSourceObject() : null);
	}

	@Override
	public String getUID() {
		// Generated on first call and stable afterwards for this instance.
		if (mstrUID == null) {
			mstrUID = UUID.randomUUID().toString();
		}
		return mstrUID;
	}

	public Map<String, Object> getWeakBucket()
	{
		if (mhsBucketWeak == null) {
			mhsBucketWeak = new HashMap<String, Object>();
		}
		return mhsBucketWeak;
	}

	public Object getWeakBucketValue(String strKey)
	{
		Object obj = null;
		synchronized (getWeakBucket())
		{
			obj = getWeakBucket().get(strKey);
		}
		return obj;
	}

	public abstract IWorkflowModel getWorkflow();
	public String getWorkflowVCID() {
		return getModelProperty(P_WORKFLOW_VCID, "");
	}
	@Override
	public boolean isDatabaseDeleted()
	{
		return ("true".equals(getModelProperty(P_DATABASE_DELETED, "false")));
	}

	/**
	 * True means that this handler has a registered local file for the object ID.
	 * @param strObjectID
	 * @return
	 */
	public boolean isDownloaded(String strObjectID)
	{
		boolean fResult = false;
		synchronized(getLocalFiles())
		{
			fResult = getLocalFiles().containsKey(strObjectID);
		}
		return fResult;
	}

	/**
	 * Scans the events for an "actionEnds" event whose action VIID equals strActionVIID. The first
	 * match stops the search.
	 */
	public boolean isHandled(IItemWrapper obj, String strActionVIID)
	{
		boolean fHandled = false;
		synchronized(getEvents())
		{
			for (HandlingEvent evt : getEvents())
			{
				if ("actionEnds".equals(evt.getType()) && evt.getActionVIID().equals(strActionVIID))
				{
					fHandled = true;
					break;
				}
			}
		}
		return fHandled;
	}

	public boolean isIgnored()
	{
		// Starts at true, so a handler with no events, or with no "actionEnds" event, counts as
		// ignored.
		boolean fIgnored = true;
		synchronized(getEvents())
		{
			for (HandlingEvent evt : getEvents())
			{
				if ("actionEnds".equals(evt.getType()))
				{
					fIgnored = false;
					break;
				}
			}
		}
		return fIgnored;
	}

	@Override
	public boolean isLogging(Level level)
	{
		// getLogger can return null, for example after shutdown, and then nothing is logging.
		FTLogger logger = getLogger();
		return logger != null && logger.isLogging(level);
	}

	public boolean isSuspended() {
		// The default end time of 0 means no suspension. Example: an end time of now plus 60000 ms
		// reports suspended for the next minute.
		if (getSuspensionEndTime() > System.currentTimeMillis())
		{
			return true;
		}
		return false;
	}

	@Override
	public void log(Level level, String strMessage)
	{
		log(level, strMessage, null);
	}

	@Override
	public void log(Level level, String strMessage, Throwable t)
	{
		// A silent model drops messages entirely, including the workflow fallback. Without a
		// logger or workflow the message is also dropped.
		if (isLogSilent()) 
		{
			return;
		}
		if (getLogger() != null)
		{
			getLogger().log(level, strMessage, t);
		}
		else if (getWorkflow() != null)
		{
			// Wrapped in a "Handler" block so the message stands apart inside the workflow's own
			// log.
			getWorkflow().log(level, new StringBuilder().append("<div><h3>Handler</h3>").append(strMessage).append("</div>").toString(), t);
		}
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue)
	{
		super.modelPropertySet(strKey, strValue);
		if (!isInternallySilent())
		{
			// Only external writes reach here, since the listener's own writes are internally
			// silent. The listener is detached while the XML is parsed so that each restored item
			// does not rewrite the property, then attached again.
			if (P_BUCKET_XML.equals(strKey))
			{
				synchronized (getStrongBucket())
				{
					getStrongBucket().removeListener(getListenerBucketChange());
						setStrongBucketXML(strValue);
					getStrongBucket().addListener(getListenerBucketChange());
				}
			}
		}
	}

		/** The file is reported as no longer existing.
		 * Marks matching local files as removed and, if the file is the source,
		 * removes its item from the source's detected items
		 * 
		 * @param file
		 */
		public void reportRemoved(FTFile file)
		{
			if (file == null)
			{
				return;
			}
			log(Level.FINER, new StringBuilder().append("File is reported as removed: ").append(file)
										.append(", detected UID: ").append(getSourceDetectedItemUID())
									.toString());
			// Checks if any local file refers to the removed file
			Iterator<String> itKey = getLocalFiles().keySet().iterator();
			while (itKey.hasNext())
			{
				String strKey = itKey.next();
				if (getLocalFiles().get(strKey).getFilePath().equals(file.getFilePath()))
				{
					getLocalFilesRemoved().put(strKey, true);
					itKey.remove();
				}
			}
			if (getSourceObject().equals(file))
			{
				log(Level.FINER, "Removed file is the source of this handler");
				if (getSourceDetectedItemUID() != null && !getSourceDetectedItemUID().isEmpty())
				{
					// Locks on the source's detected-items list, then removes at most one item.
					// The loop breaks right after the removal so the iteration does not continue
					// over a changed list.
					synchronized(getSource().detectedItems())
					{
						log(Level.FINER, "Checks source detection list: #" + getSource().detectedItems().size());
						for (SourceDetectedItem item : getSource().detectedItems())
						{
							if (item.getUID().equals(getSourceDetectedItemUID()))
							{
								log(Level.FINER, "Detection item has been notified about source removed and is removed from detected list");
								getSource().detectedItems().remove(item);
								break;
							}
						}
					}
				}
			}
		}

	public void resetObjectsToHandle()
	{
		getObjectsToHandle().clear();
	}

	public void setCurrentAction(AWorkflowActionModel action) {
		mactionCurrent = action;
	}
	public void setCurrentFilter(AStationFilterModel filter) {
		mfilterCurrent = filter;
	}

	@Override
	public void setDatabaseDeleted(boolean fDeleted)
	{
		setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");
	}

	/**
	 * A negative ID is written as null, which getDatabaseID reads back as -1.
	 */
	@Override
	public void setDatabaseID(int iID)
	{
		setModelProperty(P_DATABASE_ID, iID < 0 ? null : String.valueOf(iID));
	}

	public void setDetectedTime(long lTime) {
		setModelProperty(P_DETECTED_TIME, String.valueOf(lTime));
	}

	public void setFilteredObject(IItemWrapper obj) {
		mobjTempFilter = obj;
	}

	public void setHandlingEndTime(long lTime) {
		setModelProperty(P_HANDLING_END_TIME, String.valueOf(lTime));
	}

	public void setHandlingStartTime(long lTime) {
		setModelProperty(P_HANDLING_START_TIME, String.valueOf(lTime));
	}

	@Override
	public void setModificationTime(long lTime)
	{
		// Zero or negative times are written as null, so getModificationTime falls back to the
		// current time.
		setModelProperty(P_MODIFICATION_TIME, lTime <= 0 ? null : String.valueOf(lTime));
	}

	/** Sets object ID which will also propagate to source object */
	public void setObjectID(String strObjectID)
	{
		// The same ID is also applied by setSourceObject, so source and handler stay in step
		// whichever is set first.
		mstrObjectID = strObjectID;
		if (getSourceObject() != null) {
			getSourceObject().setObjectID(strObjectID);
		}
	}

	/** Resets current object list and sets this object as the next to be handled */
	public void setObjectToHandle(IItemWrapper obj)
	{
		// A null argument only clears the list.
		resetObjectsToHandle();
		if (obj != null) {
			addObjectToHandle(obj);
		}
	}

	public void setSourceDetectedItemUID(String strDetectedItemUID) {
		setModelProperty(P_SOURCE_DETECTED_ITEM_UID, strDetectedItemUID);
	}
	/** Sets the source object and corresponding object ID */
	public void setSourceObject(IItemWrapper obj) {
		mobjSource = obj;
		if (mstrObjectID != null && mobjSource != null) {
			mobjSource.setObjectID(mstrObjectID);
		}
	}
	public void setSourceVCID(String strVCID) {
		setModelProperty(P_SOURCE_VCID, strVCID);
	}
	public void setStatus(int iStatus) {
		setModelProperty(P_STATUS, String.valueOf(iStatus));
	}
	/**
	 * Keys that are null or empty are ignored, though the attempt is still logged. A null item
	 * removes the key. Each put or remove fires the listener, which rewrites P_BUCKET_XML.
	 */
	public void setStrongBucketValue(String strKey, IBucketItem item)
	{
		log(Level.FINER, item == null
				? (new StringBuilder().append("Removes strong bucket <b>").append(strKey).append("</b>").toString())
				: LogUtil.wrapCollapsible(new StringBuilder().append("Sets strong bucket <b>").append(strKey).append("</b>").toString(), StringUtil.htmlEscape(item.toString())));
		synchronized (getStrongBucket())
		{
			if (strKey != null && !strKey.isEmpty())
			{
				if (item == null)
				{
					getStrongBucket().remove(strKey);
				}
				else
				{
					getStrongBucket().put(strKey, item);
				}
			}
		}
	}

	/**
	 * Replaces the whole strong bucket with the items in the XML. Unparseable XML leaves the
	 * bucket empty, and a broken item is logged and skipped while the rest still load. When called
	 * directly with the listener attached, the clear and each put rewrite the property.
	 */
	public void setStrongBucketXML(String strXML)
	{
		Document doc = null;
		NodeList lst = null;
		String strKey = null;
		Element elValue = null;
		IBucketItem item = null;
		log(Level.FINER, LogUtil.wrapCollapsible("Sets strong bucket XML", StringUtil.htmlEscape(strXML)));
		synchronized(getStrongBucket())
		{
			getStrongBucket().clear();
			try
			{
				doc = LUtil.getXMLDocument(strXML);
				lst = (NodeList) LUtil.getXPathResult(doc.getDocumentElement(), "//bucketItem", null, XPathConstants.NODESET);
			}
			catch (IOException | XPathExpressionException | IllegalArgumentException e)
			{
				if (LUtil.isLogging(Level.SEVERE)) {
					LUtil.log(Level.SEVERE, new StringBuilder().append("Could not parse bucket XML<br />").append(LUtil.string2safeXMLLog(strXML)).toString(), e);
				}
			}
			for (int i = 0, iM = lst == null ? 0 : lst.getLength(); i < iM; i++)
			{
				try
				{
					// The key is the text of <key>, and the value is the first element inside
					// <value>, matching what getStrongBucketXML writes.
					strKey = (String) LUtil.getXPathResult((Element) lst.item(i), "./key", null, XPathConstants.STRING);
					elValue = (Element) LUtil.getXPathResult((Element) lst.item(i), "./value/*[1]", null, XPathConstants.NODE);
					item = BucketUtil.parse(elValue);
					setStrongBucketValue(strKey, item);
				}
				catch (Exception e)
				{
					// Formatting the failing node can itself throw a TransformerException, so that
					// case logs the original error without the XML.
					try
					{
						LUtil.log(Level.SEVERE, LogUtil.wrapCollapsible("Could not parse bucket XML key/value: " + strKey, LUtil.string2safeXMLLog(LUtil.formatXML(lst.item(i))), e));
					}
					catch (TransformerException e1)
					{
						LUtil.log(Level.SEVERE, "Could not parse bucket XML key/value", e);
					}
				}
			}
		}
		doc = null;
		lst = null;
		strKey = null;
		elValue = null;
		item = null;
	}

	public void setSuspensionCount(int iCount) {
		setModelProperty(P_SUSPENSION_COUNT, String.valueOf(iCount));
	}

	public void setSuspensionEndTime(long lTime) {
		setModelProperty(P_SUSPENSION_END_TIME, String.valueOf(lTime));
	}

	public void setWeakBucketValue(String strKey, Object item)
	{
		log(Level.FINER, item == null
				? (new StringBuilder().append("Removes weak bucket <b>").append(strKey).append("</b>").toString())
				: LogUtil.wrapCollapsible(new StringBuilder().append("Sets weak bucket <b>").append(strKey).append("</b>").toString(), StringUtil.htmlEscape(item.toString())));
		// Unlike the strong bucket, keys are not checked, and null items remove the entry.
		synchronized (getWeakBucket())
		{
			if (item == null)
			{
				getWeakBucket().remove(strKey);
			}
			else
			{
				getWeakBucket().put(strKey, item);
			}
		}
	}

	public void setWorkflowVCID(String strVCID) {
		setModelProperty(P_WORKFLOW_VCID, strVCID);
	}

	public void shutdown()
	{
		// Order matters: log while the logger is still open, then clean up, which also logs. Only
		// then mark the handler closed so getLogger cannot create a new logger once this one is
		// closed and dropped.
		log(Level.FINE, "Shuts down");
		cleanupResources();
		mfClosed = true;
		if (mlogger!=null) {
			mlogger.close();
			mlogger = null;
		}
	}

}
