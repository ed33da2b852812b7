package se.obmevo.corbit.common;

import com.pelbera.IComparableSetupModel;
import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.layout.LayoutToggleSwitchModel;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.bucket.BucketString;
import se.obmevo.bucket.IBucketItem;
import se.obmevo.core.LUtil;

/**
 * Base model for workflows.
 * @see IWorkflowModel
 */
public abstract class AWorkflowModel
	extends AGeneralTransferModel
	implements IWorkflowModel
{
	private static final long serialVersionUID = 1L;

	/*
	 * Keys for workflow execution properties, to be supplied by an input point to e.g. a transfer point.
	 */
	/** Key for a boolean property telling if the derived class should start on base start or not. */
	public static final String INPUT_KEY_ACTIVATE_ON_START = "workflow.activateOnStart";

	/** Key for a boolean property telling if we should use the cache in case the derived class has one or not. */
	public static final String INPUT_KEY_USE_CACHE = "workflow.useCache";

	/*
	 * Compare keys
	 */
	/** Key for comparing the station name. */
	public static final String COMPARE_NAME = "station.name";

	/** Key for comparing the station active state. Opposed to the property "autoActivate". Equivalent to "isRunning()." */
	public static final String COMPARE_ACTIVE = "station.active";
	/** Key for comparing queue count. */
	public static final String COMPARE_QUEUE = "station.queue";
	/** Key for comparing the processing count. */
	public static final String COMPARE_PROCESSING = "station.processing";
	/** Key for comparing the handled ok count. */
	public static final String COMPARE_HANDLED_OK = "station.handled.ok";
	/** Key for comparing the handled error count. */
	public static final String COMPARE_HANDLED_ERROR = "station.handled.error";
	/** Key for comparing the handled ignored count. */
	public static final String COMPARE_HANDLED_IGNORED = "station.handled.ignored";


	/*
	 * Property keys
	 */
	/** Key for the boolean (stored as String) property signifying if this station should activate when core starts. */
	public static final String P_AUTO_ACTIVATE = "autoActivate";
	/** Key for the bucket list property. */
	public static final String P_BUCKET_LIST = "bucketList";
	/** Key for the boolean (stored as String) property signifying that the database id is invalid (not overwritten by import). */
	public static final String P_DATABASE_DELETED = "databaseDeleted";
	/** Key for the integer (stored as String) property telling database id. -1 means no id. */
	public static final String P_DATABASE_ID = "databaseID";
	/** Key for the integer (stored as String) property telling count for fails. */
	public static final String P_HANDLED_ERROR_COUNT = "handledErrorCount";
	/** Key for the integer (stored as String) property telling count for ignored handles. */
	public static final String P_HANDLED_IGNORED_COUNT = "handledIgnoredCount";
	/** Key for the integer (stored as String) property telling count for ok handles. */
	public static final String P_HANDLED_OK_COUNT = "handledOkCount";
	/** Key for the integer (stored as String) property telling the maximum amount of concurrent handling. */
	public static final String P_MAX_CONCURRENT_HANDLING = "maxConcurrentHandling";
	/** Key for the integer (stored as String) property telling count for tasks currently being processed. */
	public static final String P_PROCESSING_COUNT = "processingCount";
	/** Key for the integer (stored as String) property telling count for tasks to process. */
	public static final String P_QUEUE_COUNT = "queueCount";
	/** Key for the running state property telling if the station is running/stopped. */
	public static final String P_RUNNING_STATE = "runningState";
	/** Key for a boolean property telling us if we should track internal state, somewhat resource intensive, mainly for debugging. */
	public static final String P_TRACK_STATE = "trackState";

	/** Key for the integer (stored as String) property telling count to suspend the station before failing it completely. */
	public static final String P_SUSPENSION_COUNT_BEFORE_FAILURE = "suspensionCountBeforeFailure";
	/** Key for the long (stored as String) property telling the suspension timeout in milliseconds. */
	public static final String P_SUSPENSION_TIMEOUT = "suspensionTimeoutMS";

	/** Key for the integer (stored as String) property telling how many ms (from start) the station should wait before being started. */
	public static final String P_TTS = "timeToStart";
	/** Key for the boolean (stored as String) property signifying if this station should utilize cache. */
	public static final String P_USE_CACHE = "useCache";

	/** Key for the long property describing how long we sleep before we can be sure the workflow has been initialized. */
	public static final String P_TEMP_STARTUP_DELAY = "tempStartupDelay";

	/*
	 * Property keys for XML items
	 */
	/** XML key for the workflow map property. */
	public static final String P_WORKFLOW_MAP_XML = "xml-workflowMap";

	/** Change listener for changes in the workflow map model. */
	private transient ChangeListener<Number> mlistenerMapChange;

	/*
	 * Properties
	 */
	private transient IntegerProperty mpropQueueCount;
	private transient IntegerProperty mpropProcessingCount;
	private transient IntegerProperty mpropHandledOkCount;
	private transient IntegerProperty mpropHandledErrorCount;
	private transient IntegerProperty mpropHandledIgnoredCount;
	private transient ObjectProperty<StationRunningState> mpropRunningState;
	private transient ObjectProperty<WorkflowMapModel> mpropWorkflowMap;

	private transient ObjectProperty<IWComponentUtil> mpropWComponentUtil;

	private transient Logger mlogger;

	/**
	 * Overriden to make sure we update the appropriate core properties on core updates.
	 * @param cmp The layout component that made a change, notifying us.
	 */
	@Override
	public void applyTransferChange(final ILayoutComponent<? extends ILayoutComponentModel> cmp)
	{
		super.applyTransferChange(cmp);
		final String strRefUID = cmp.getLayoutModel().getInputReferenceUID();
		// Bucket references are tested before the switch because they carry a variable index and
		// cannot be switch cases.
		if(strRefUID.startsWith("bucket."))
		{
			// The suffix after "bucket." is the list index, for example "bucket.2" gives index 2.
			// A non-numeric suffix or an index outside the list throws.
			final int iIndex = Integer.parseInt(strRefUID.substring("bucket.".length()));
			final WorkflowBucketModel mod = getBucketItems().get(iIndex);
			mod.setValue(new BucketString(((LayoutTextFieldModel)cmp.getLayoutModel()).getText()));
			// Writing the same item back into its slot fires a list change, so observers see the
			// value update.
			getBucketItems().set(iIndex, mod);
		}
		else switch(strRefUID)
		{
			case INPUT_KEY_ACTIVATE_ON_START:
				setAutoActivate(((LayoutToggleSwitchModel)cmp.getLayoutModel()).isSelected());
				break;
			case INPUT_KEY_USE_CACHE:
				setUsingCache(((LayoutToggleSwitchModel)cmp.getLayoutModel()).isSelected());
				break;
		}
	}

	@Override
	protected void checkModelPropertiesImpl()
	{
		super.checkModelPropertiesImpl();

		String strOld = null;
		// Transition of the list key format, begin
		strOld = getModelProperty("xml-list.bucketList", "");
		// An existing value under the new key wins. The legacy key is removed in either case, so
		// this runs only once per model.
		if(strOld.length() > 0)
		{
			if(getModelProperty("xmllist-bucketList", "").isEmpty())
				setModelProperty("xmllist-bucketList", strOld);
			removeModelProperty("xml-list.bucketList");
		}
		// Transition of the list key format, end

		// Transition from suspension counter (seconds) to suspension timeout (milliseconds), begin
		strOld = getModelProperty("suspensionTimeout", "");
		if(strOld.length() > 0)
		{
			// The old key held seconds and the new key holds milliseconds, for example "45"
			// becomes 45000. A value that is not numeric throws here and the old key stays.
			setSuspensionTimeout(Integer.parseInt(strOld) * 1000);
			removeModelProperty("suspensionTimeout");
		}
		// Transition from suspension counter (seconds) to suspension timeout (milliseconds), end

		// Transition of bucket for workflows from Map<String> to List<WorkflowBucketModel>, begin
		strOld = getModelProperty("workflowBucketList", "");
		if(strOld.length() > 0)
		{
			Element elRoot = null;
			NodeList lstItem = null;
			Element elRootTmp = null;
			WorkflowBucketModel bucket = null;
			try
			{
				elRoot = StringUtil.getXMLRootElement(strOld);
				lstItem = (NodeList)LUtil.getXPathResult(elRoot, "//workflowBucket", null, XPathConstants.NODESET);
			}
			catch(IOException|XPathExpressionException|IllegalArgumentException e)
			{log(Level.SEVERE, "Could not convert bucket", e);}
			// If the old bucket XML could not be parsed, no items are converted, but the legacy
			// key is still removed below and its content is lost.
			final int iItemCount = (lstItem == null ? 0 : lstItem.getLength());
			for(int i = 0; i < iItemCount; ++i)
			{
				elRootTmp = (Element)lstItem.item(i);
				bucket = new WorkflowBucketModel();
				try
				{
					bucket.setKey((String)LUtil.getXPathResult(elRootTmp, "./key", null, XPathConstants.STRING));
					bucket.setValue(new BucketString((String)LUtil.getXPathResult(elRootTmp, "./value", null, XPathConstants.STRING)));
					// Converted buckets are appended to any buckets already present, so a key can
					// end up in the list twice.
					getBucketItems().add(bucket);
				}
				catch(XPathExpressionException|IllegalArgumentException e)
				{log(Level.SEVERE, "Could not convert bucket", e);}
			}
			elRoot = null;
			lstItem = null;
			elRootTmp = null;
			bucket = null;
			removeModelProperty("workflowBucketList");
		}
		// Transition of bucket for workflows from Map<String> to List<WorkflowBucketModel>, end

		// Transition of lower level map and draw model export, begin
		strOld = getModelProperty("xml.list.workflowComponentList", "");
		if(strOld != null && strOld.length() > 0)
		{
			if(getWorkflowMap().getModelProperty("xmllist-workflowComponentList", "").isEmpty())
				getWorkflowMap().setModelProperty("xmllist-workflowComponentList", strOld);
			removeModelProperty("xml.list.workflowComponentList");
		}
		strOld = getModelProperty("xml-list.workflowComponentList", "");
		if(strOld != null && strOld.length() > 0)
		{
			if(getWorkflowMap().getModelProperty("xmllist-workflowComponentList", "").isEmpty())
				getWorkflowMap().setModelProperty("xmllist-workflowComponentList", strOld);
			removeModelProperty("xml-list.workflowComponentList");
		}
		strOld = getModelProperty("xml.list.workflowComponentLinkList", "");
		if(strOld != null && strOld.length() > 0)
		{
			if(getWorkflowMap().getModelProperty("xmllist-workflowComponentLinkList", "").isEmpty())
				getWorkflowMap().setModelProperty("xmllist-workflowComponentLinkList", strOld);
			removeModelProperty("xml.list.workflowComponentLinkList");
		}
		strOld = getModelProperty("xml-list.workflowComponentLinkList", "");
		if(strOld != null && strOld.length() > 0)
		{
			if(getWorkflowMap().getModelProperty("xmllist-workflowComponentLinkList", "").isEmpty())
				getWorkflowMap().setModelProperty("xmllist-workflowComponentLinkList", strOld);
			removeModelProperty("xml-list.workflowComponentLinkList");
		}
		// Unlike the component lists, the layout XML overwrites the map's value. If both legacy
		// keys exist, the second one wins.
		strOld = getModelProperty("workflowLayoutXML", "");
		if(strOld != null && strOld.length() > 0)
		{
			getWorkflowMap().setWorkflowLayoutXML(strOld);
			removeModelProperty("workflowLayoutXML");
		}
		strOld = getModelProperty("xml.workflowLayoutXML", "");
		if(strOld != null && strOld.length() > 0)
		{
			getWorkflowMap().setWorkflowLayoutXML(strOld);
			removeModelProperty("xml.workflowLayoutXML");
		}
		// Transition of lower level map and draw model export, end
		strOld = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(final String strCompareID, final IComparableSetupModel<?> mod)
	{
		switch(strCompareID)
		{
			case COMPARE_HANDLED_ERROR:
				// The other model's count minus this one sorts by descending count, for example
				// counts 3 and 7 give 4. A null model always compares as -1. Very large counts
				// could overflow the subtraction.
				return (mod == null ? -1 : ((AWorkflowModel)mod).getHandledErrorCount() - getHandledErrorCount());

			case COMPARE_HANDLED_IGNORED:
				return (mod == null ? -1 : ((AWorkflowModel)mod).getHandledIgnoredCount() - getHandledIgnoredCount());

			case COMPARE_HANDLED_OK:
				return (mod == null ? -1 : ((AWorkflowModel)mod).getHandledOkCount() - getHandledOkCount());

			case COMPARE_QUEUE:
				return (mod == null ? -1 : ((AWorkflowModel)mod).getQueueCount() - getQueueCount());

			case COMPARE_NAME:
				// The result is negated so that names sort in reverse order, matching the
				// descending order of the counters.
				return (mod == null ? -1 : -1 * getName().compareTo(((AWorkflowModel)mod).getName()));

			case COMPARE_PROCESSING:
				return (mod == null ? -1 : ((AWorkflowModel)mod).getProcessingCount() - getProcessingCount());

			case COMPARE_ACTIVE:
				// The comparison is handed to the running states, with the roles swapped the same
				// way as for the counters.
				return (mod == null ? -1 : ((AWorkflowModel)mod).getRunningState().compare(strCompareID, getRunningState()));
		}
		return super.compare(strCompareID, mod);
	}

	/*
	 * Inherit doc
	 */
	@Override
	protected Object createListItem(final String strKey, final String strIdentifier)
	{
		if(P_BUCKET_LIST.equals(strKey))
			return new WorkflowBucketModel();
		return super.createListItem(strKey, strIdentifier);
	}

	/*
	 * Creates the logger used for this station, or null if the station has no name. Can be overridden by derived classes.
	 */
	public Logger createLogger()
	{
		// A station with an empty name has no logger, and log() then drops its messages silently.
		if(getName().isEmpty())
			return null;
		return LogUtil.addLogger(
				getLoggerID(),
				new StringBuilder("workflow/").append(StringUtil.folderNameEscape(getName())).toString(),
				new StringBuilder("_core-").append(StringUtil.fileNameEscape(getName())).toString());
	}

	/*
	 * Removes the logger of this station, if one was created.
	 */
	protected void finalizeLogger()
	{
		// The logger is deregistered only if one was created, and the cached reference is always
		// cleared.
		if(mlogger != null)
			LogUtil.removeLogger(getLoggerID());
		mlogger = null;
	}

	/*
	 * Returns the bucket list of this workflow.
	 */
	public ObservableList<WorkflowBucketModel> getBucketItems()
	{
		return (ObservableList<WorkflowBucketModel>)getList(P_BUCKET_LIST);
	}

	/*
	 * Inherit doc
	 */
	@Override
	public int getDatabaseID()
	{
		// A missing key yields -1, which means no id. setDatabaseID stores null for any negative
		// id, so it reads back as -1.
		return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
	}

	/*
	 * Inherit doc
	 */
	@Override
	public int getHandledErrorCount()
	{
		return handledErrorCountProperty().get();
	}

	/*
	 * Inherit doc
	 */
	@Override
	public int getHandledIgnoredCount()
	{
		return handledIgnoredCountProperty().get();
	}

	/*
	 * Inherit doc
	 */
	@Override
	public int getHandledOkCount()
	{
		return handledOkCountProperty().get();
	}

	/**
	 * Returns the listener for changes in the workflow map model.
	 */
	private ChangeListener<Number> getListenerMapChange()
	{
		if(mlistenerMapChange == null)
			mlistenerMapChange = new ChangeListener<Number>()
			{
				@Override
				public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue)
				{
					try
					{
						// Any change time in the map reserializes the whole map into the XML
						// property, so the stored XML follows every edit.
						setModelProperty(P_WORKFLOW_MAP_XML, getWorkflowMap().toXML());
					}
					catch(TransformerException|IOException e)
					{e.printStackTrace();}
				}
			};
		return mlistenerMapChange;
	}

	/*
	 * Inherit doc
	 */
	@Override
	protected String getListItemIdentifier(final String strKey, final Object item)
	{
		if(P_BUCKET_LIST.equals(strKey))
			return "";
		return super.getListItemIdentifier(strKey, item);
	}

	/*
	 * Inherit doc
	 */
	@Override
	public Logger getLogger()
	{
		if(mlogger == null)
			mlogger = createLogger();
		return mlogger;
	}

	/*
	 * Returns the ID used for registering the logger of this station.
	 */
	public String getLoggerID()
	{
		return getVCID();
	}

	/*
	 * Inherit doc
	 */
	@Override
	public int getMaxConcurrentHandling()
	{
		// When nothing is set, handling defaults to one at a time.
		return Integer.parseInt(getModelProperty(P_MAX_CONCURRENT_HANDLING, "1"));
	}

	/*
	 * Inherit doc
	 */
	@Override
	public int getProcessingCount()
	{
		return processingCountProperty().get();
	}

	/*
	 * Inherit doc
	 */
	@Override
	protected Class<?> getPropertyListClass(final String strKey)
	{
		if(P_BUCKET_LIST.equals(strKey))
			return WorkflowBucketModel.class;
		return super.getPropertyListClass(strKey);
	}

	/*
	 * Inherit doc
	 */
	@Override
	public int getQueueCount()
	{
		return queueCountProperty().get();
	}

	/*
	 * Inherit doc
	 */
	@Override
	public StationRunningState getRunningState()
	{
		return runningStateProperty().get();
	}

	/*
	 * Inherit doc
	 */
	@Override
	protected String getSaveValueToXML(final String strKey)
	{
		return super.getSaveValueToXML(strKey);
	}

	/*
	 * Inherit doc
	 */
	@Override
	public int getSuspensionCountBeforeFailure()
	{
		// When nothing is set, the value is -1.
		return Integer.parseInt(getModelProperty(P_SUSPENSION_COUNT_BEFORE_FAILURE, "-1"));
	}

	/*
	 * Inherit doc
	 */
	@Override
	public long getSuspensionTimeout()
	{
		// When nothing is set, the default is 30 seconds, given in milliseconds under the current key.
		return Long.parseLong(getModelProperty(P_SUSPENSION_TIMEOUT, "30000"));
	}

	/**
	 * @return Number of milliseconds before a station of this model can completely be considered as having started.
	 */
	public long getTempStartupDelay()
	{
		return Long.parseLong(getModelProperty(P_TEMP_STARTUP_DELAY, "0"));
	}

	/*
	 * Inherit doc
	 */
	@Override
	public long getTimeToStart()
	{
		return Long.parseLong(getModelProperty(P_TTS, "0"));
	}

	/*
	 * Inherit doc
	 */
	@Override
	public IBucketItem getWorkflowBucket(final String strKey)
	{
		// The lock is on the list itself, so lookups are serialized with setStationBucket. Only
		// the first entry with a matching key is returned.
		synchronized(getWorkflowBuckets())
		{
			for(final WorkflowBucketModel entry: getWorkflowBuckets())
				if(entry.getKey().equals(strKey))
					return entry.getValue();
		}
		return null;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public ObservableList<WorkflowBucketModel> getWorkflowBuckets()
	{
		return (ObservableList<WorkflowBucketModel>)getList(P_BUCKET_LIST);
	}

	/*
	 * Inherit doc
	 */
	@Override
	public WorkflowMapModel getWorkflowMap()
	{
		return workflowMapProperty().get();
	}

	/*
	 * Property for the handled error count, mirrored into the model properties.
	 */
	public IntegerProperty handledErrorCountProperty()
	{
		if(mpropHandledErrorCount == null)
		{
			mpropHandledErrorCount = new SimpleIntegerProperty(this, "handled error count", 0);
			// Each counter change is written into the string model properties. modelPropertySet
			// feeds a parsed value back, and that is a no-op because the setters skip equal
			// values.
			mpropHandledErrorCount.addListener((observable, oldValue, newValue) -> setModelProperty(P_HANDLED_ERROR_COUNT, new StringBuilder().append(newValue).toString()));
		}
		return mpropHandledErrorCount;
	}

	/*
	 * Property for the handled ignored count, mirrored into the model properties.
	 */
	public IntegerProperty handledIgnoredCountProperty()
	{
		if(mpropHandledIgnoredCount == null)
		{
			mpropHandledIgnoredCount = new SimpleIntegerProperty(this, "handled ignored count", 0);
			mpropHandledIgnoredCount.addListener((observable, oldValue, newValue) -> setModelProperty(P_HANDLED_IGNORED_COUNT, new StringBuilder().append(newValue).toString()));
		}
		return mpropHandledIgnoredCount;
	}

	/*
	 * Property for the handled ok count, mirrored into the model properties.
	 */
	public IntegerProperty handledOkCountProperty()
	{
		if(mpropHandledOkCount == null)
		{
			mpropHandledOkCount = new SimpleIntegerProperty(this, "handled ok count", 0);
			mpropHandledOkCount.addListener((observable, oldValue, newValue) -> setModelProperty(P_HANDLED_OK_COUNT, new StringBuilder().append(newValue).toString()));
		}
		return mpropHandledOkCount;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public boolean hasComponentWithVCID(final String strVCID)
	{
		if(getWorkflowMap().hasComponentWithVCID(strVCID))
			return true;
		return false;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public boolean isAutoActivate()
	{
		return "true".equals(getModelProperty(P_AUTO_ACTIVATE, "false"));
	}

	/*
	 * Inherit doc
	 */
	@Override
	public boolean isDatabaseDeleted()
	{
		return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
	}

	/*
	 * Inherit doc
	 */
	@Override
	public boolean isTrackingInternalState()
	{
		return "true".equals(getModelProperty(P_TRACK_STATE, "false"));
	}

	/**
	 * @return true if the station is currently handling data. usually determined by checking {@link #getRunningState()} == StationRunningState#RUNNING but may differ due to derived implementation.
	 */
	public boolean isRunning()
	{
		if(getRunningState() == StationRunningState.RUNNING)
			return true;
		return false;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public boolean isUsingCache()
	{
		return "true".equals(getModelProperty(P_USE_CACHE, "false"));
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void log(final Level level, final Object ... rgMessage)
	{
		if(getLogger() != null)
			LogUtil.log(getLogger(), level, rgMessage);
	}

	/*
	 * Inherit doc
	 */
	@Override
	protected void modelPropertySet(final String strKey, final String strValue)
	{
		super.modelPropertySet(strKey, strValue);
		if("name".equals(strKey))
		{
			// Clearing the cache makes getLogger create a logger under the new name on its next
			// call. The old registration is not removed here.
			mlogger = null; // Logger is recreated with the new name on the next fetch
		}
		else if(P_HANDLED_ERROR_COUNT.equals(strKey))
		{
			try
			{
				setHandledErrorCount(Integer.parseInt(strValue));
			}
			catch(Exception e)
			{/* Not worth logging */}
		}
		else if(P_HANDLED_IGNORED_COUNT.equals(strKey))
		{
			try
			{
				setHandledIgnoredCount(Integer.parseInt(strValue));
			}
			catch(Exception e)
			{/* Not worth logging */}
		}
		else if(P_HANDLED_OK_COUNT.equals(strKey))
		{
			try
			{
				setHandledOkCount(Integer.parseInt(strValue));
			}
			catch(Exception e)
			{/* Not worth logging */}
		}
		else if(P_PROCESSING_COUNT.equals(strKey))
		{
			try
			{
				setProcessingCount(Integer.parseInt(strValue));
			}
			catch(Exception e)
			{/* Not worth logging */}
		}
		else if(P_QUEUE_COUNT.equals(strKey))
		{
			try
			{
				setQueueCount(Integer.parseInt(strValue));
			}
			catch(Exception e)
			{/* Not worth logging */}
		}
		else if(P_RUNNING_STATE.equals(strKey))
		{
			try
			{
				setRunningState(StationRunningState.getRunningState(strValue));
			}
			catch(Exception e)
			{/* Not worth logging */}
		}
		else if(P_WORKFLOW_MAP_XML.equals(strKey))
		{
			// The map listener is detached while the map is loaded from XML, so loading does not
			// write the map back into this same property and start a loop; it is attached again
			// afterwards even if parsing fails.
			getWorkflowMap().latestChangeTimeProperty().removeListener(getListenerMapChange());
			try
			{
				getWorkflowMap().setXML(StringUtil.getXMLRootElement(strValue));
			}
			catch(IOException e)
			{e.printStackTrace();}
			getWorkflowMap().latestChangeTimeProperty().addListener(getListenerMapChange());
		}
	}

	/*
	 * Property for the processing count, mirrored into the model properties.
	 */
	public IntegerProperty processingCountProperty()
	{
		if(mpropProcessingCount == null)
		{
			mpropProcessingCount = new SimpleIntegerProperty(this, "processing count", 0);
			mpropProcessingCount.addListener((observable, oldValue, newValue) ->
			{
				log(Level.FINER, new StringBuilder("Processing count: ").append(newValue).toString());
				setModelProperty(P_PROCESSING_COUNT, new StringBuilder().append(newValue).toString());
			});
		}
		return mpropProcessingCount;
	}

	/*
	 * Property for the queue count, mirrored into the model properties.
	 */
	public IntegerProperty queueCountProperty()
	{
		if(mpropQueueCount == null)
		{
			mpropQueueCount = new SimpleIntegerProperty(this, "queue count", 0);
			mpropQueueCount.addListener((observable, oldValue, newValue) ->
			{
				log(Level.FINER, new StringBuilder("Queue count: ").append(newValue).toString());
				setModelProperty(P_QUEUE_COUNT, new StringBuilder().append(newValue).toString());
			});
		}
		return mpropQueueCount;
	}

	/*
	 * Resets the running state and all counters.
	 */
	public void resetForExport()
	{
		// The counters and the state are reset through their properties, so the model properties
		// are rewritten to zero and STOPPED before export.
		setRunningState(StationRunningState.STOPPED);
		setHandledErrorCount(0);
		setHandledIgnoredCount(0);
		setHandledOkCount(0);
		setProcessingCount(0);
		setQueueCount(0);
	}

	/*
	 * Property for the running state, mirrored into the model properties.
	 */
	public ObjectProperty<StationRunningState> runningStateProperty()
	{
		if(mpropRunningState == null)
		{
			mpropRunningState = new SimpleObjectProperty<StationRunningState>(this, "running state", StationRunningState.STOPPED);
			// A null state would throw here, because getValue is called on the new value.
			mpropRunningState.addListener((observable, oldValue, newValue) -> setModelProperty(P_RUNNING_STATE, newValue.getValue()));
		}
		return mpropRunningState;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setAutoActivate(final boolean fAuto)
	{
		setModelProperty(P_AUTO_ACTIVATE, fAuto ? "true" : "false");
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setDatabaseDeleted(final boolean fDeleted)
	{
		setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setDatabaseID(final int iID)
	{
		setModelProperty(P_DATABASE_ID, iID < 0 ? null : new StringBuilder().append(iID).toString());
	}

	/*
	 * Inherit doc
	 */
	@Override
	public IWorkflowModel setHandledErrorCount(final int iCount)
	{
		// The property is set only on a real change, which prevents a loop when the value comes
		// back through modelPropertySet.
		if(iCount != getHandledErrorCount())
			handledErrorCountProperty().set(iCount);
		return this;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public IWorkflowModel setHandledIgnoredCount(final int iCount)
	{
		if(iCount != getHandledIgnoredCount())
			handledIgnoredCountProperty().set(iCount);
		return this;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public IWorkflowModel setHandledOkCount(final int iCount)
	{
		if(iCount != getHandledOkCount())
			handledOkCountProperty().set(iCount);
		return this;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setMaxConcurrentHandling(final int i)
	{
		setModelProperty(P_MAX_CONCURRENT_HANDLING, new StringBuilder().append(i).toString());
	}

	/*
	 * Inherit doc
	 */
	@Override
	public IWorkflowModel setProcessingCount(final int iCount)
	{
		if(iCount != getProcessingCount())
			processingCountProperty().set(iCount);
		return this;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public IWorkflowModel setQueueCount(final int iCount)
	{
		if(iCount != getQueueCount())
			queueCountProperty().set(iCount);
		return this;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setRunningState(final StationRunningState state)
	{
		// Unlike the counters there is no equality check here. The property itself fires nothing
		// when the same state is set.
		runningStateProperty().set(state);
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setStationBucket(final String strKey, final IBucketItem value)
	{
		IBucketItem valueOld = getWorkflowBucket(strKey);
		// Clearing a missing key, or setting an equal value, is a no-op.
		if(value == null && valueOld == null)
			return;
		if(value != null && value.equals(valueOld))
			return;
		synchronized(getWorkflowBuckets())
		{
			boolean fHandled = false;
			int iIndex = 0;
			for(final WorkflowBucketModel entry: getWorkflowBuckets())
			{
				if(entry.getKey().equals(strKey))
				{
					if(value == null)
						getWorkflowBuckets().remove(entry);
					else
					{
						entry.setValue(value);
						// The entry is put back at its own index so that list observers are
						// notified of the changed value.
						getWorkflowBuckets().set(iIndex, entry);
					}
					fHandled = true;
					break;
				}
				else
					iIndex += 1;
			}
			// A key that was not found is appended, but only when a value is given. A null value
			// for an unknown key adds nothing.
			if(!fHandled)
				if(value != null)
					getWorkflowBuckets().add(new WorkflowBucketModel(strKey, value));
		}
		valueOld = null;
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setSuspensionCountBeforeFailure(final int iTimes)
	{
		setModelProperty(P_SUSPENSION_COUNT_BEFORE_FAILURE, new StringBuilder().append(iTimes).toString());
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setSuspensionTimeout(final long lTime)
	{
		// A negative timeout removes the key, so the next read falls back to the default.
		setModelProperty(P_SUSPENSION_TIMEOUT, lTime < 0 ? null : new StringBuilder().append(lTime).toString());
	}

	/**
	 * @param lMillis Number of milliseconds before a station of this model can completely be considered as having started.
	 */
	public void setTempStartupDelay(final long lMillis)
	{
		setModelProperty(P_TEMP_STARTUP_DELAY, lMillis < 0 ? null : new StringBuilder().append(lMillis).toString());
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setTimeToStart(final long lTime)
	{
		setModelProperty(P_TTS, new StringBuilder().append(lTime).toString());
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setTrackingInternalState(final boolean fTrack)
	{
		setModelProperty(P_TRACK_STATE, fTrack ? "true" : "false");
	}

	/*
	 * Inherit doc
	 */
	@Override
	public void setUsingCache(final boolean fCache)
	{
		setModelProperty(P_USE_CACHE, fCache ? "true" : "false");
	}

	/*
	 * Stores the given map as XML in the model properties.
	 */
	public void setWorkflowMap(final WorkflowMapModel map)
	{
		try
		{
			// Only the XML is stored. modelPropertySet then loads it into the current map object,
			// and the given instance is not kept.
			setModelProperty(P_WORKFLOW_MAP_XML, map.toXML());
		}
		catch(TransformerException|IOException e)
		{/* Not worth logging */}
	}

	/*
	 * Property for the workflow component util, bound into the workflow map.
	 */
	public ObjectProperty<IWComponentUtil> workflowComponentUtilProperty()
	{
		// This property is created lazily with no value, and every workflow map binds to it.
		if(mpropWComponentUtil == null)
			mpropWComponentUtil = new SimpleObjectProperty<IWComponentUtil>(this, "workflow component util");
		return mpropWComponentUtil;
	}

	/*
	 * Property for the workflow map; changes in the map are mirrored into the model properties as XML.
	 */
	public ObjectProperty<WorkflowMapModel> workflowMapProperty()
	{
		if(mpropWorkflowMap == null)
		{
			// The map is created lazily together with its first, empty WorkflowMapModel.
			mpropWorkflowMap = new SimpleObjectProperty<WorkflowMapModel>(this, "workflow map", new WorkflowMapModel());
			// The initial map gets the same util binding and change listener that the replacement
			// listener gives later maps.
			mpropWorkflowMap.get().workflowComponentUtilProperty().bind(workflowComponentUtilProperty());
			mpropWorkflowMap.get().latestChangeTimeProperty().addListener(getListenerMapChange());
			// On replacement the listener and the binding move from the old map to the new one.
			// Otherwise edits to a detached map would still overwrite this model's XML.
			mpropWorkflowMap.addListener((observable, oldValue, newValue) ->
			{
				final WorkflowMapModel oldMap = oldValue;
				final WorkflowMapModel newMap = newValue;
				if(oldMap != null)
				{
					oldMap.latestChangeTimeProperty().removeListener(getListenerMapChange());
					oldMap.workflowComponentUtilProperty().unbind();
				}
				if(newMap != null)
				{
					newMap.latestChangeTimeProperty().addListener(getListenerMapChange());
					// A new map may arrive already bound elsewhere; it is unbound first so that it
					// binds to this model's util property alone.
					newMap.workflowComponentUtilProperty().unbind();
					newMap.workflowComponentUtilProperty().bind(workflowComponentUtilProperty());
				}
				try
				{
					// A null map clears the stored XML. A map that cannot be turned into XML
					// leaves the previously stored XML unchanged.
					setModelProperty(P_WORKFLOW_MAP_XML, newMap == null ? null : newMap.toXML());
				}
				catch(TransformerException|IOException e)
				{e.printStackTrace();}
			});
		}
		return mpropWorkflowMap;
	}
}
