package com.pelbera.app.prime;

import com.pelbera.AVersionModel;
import com.pelbera.ActiveState;
import com.pelbera.RunnableModel;
import com.pelbera.util.StringUtil;

import java.io.IOException;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Data model for every prime handler model
 */
public abstract class APrimeHandlerModel extends AVersionModel implements RunnableModel {

	private static final long serialVersionUID = 1L;

	/** Activity status of this prime handler */
	private ObjectProperty<ActiveState> mpropActiveState;
	/** Property for the root folder */
	private StringProperty mpropRootFolder;
	/** Property for the input folder */
	private StringProperty mpropInputFolder;
	/** Property for the success workflow */
	private ObjectProperty<WorkflowConfiguration> mpropWorkflowOut;
	/** Property for the error workflow */
	private ObjectProperty<WorkflowConfiguration> mpropWorkflowError;
	/** Property for the timeout workflow */
	private ObjectProperty<WorkflowConfiguration> mpropWorkflowTimeout;
	/** No result is expected from executing the jobs within this many seconds */
	private IntegerProperty mpropTimeout;
	/** Number of items waiting to be queued */
	private IntegerProperty mpropQueueCount;
	/** Number of items processing */
	private IntegerProperty mpropProcessingCount;
	/** Total number of items processed successfully */
	private IntegerProperty mpropProcessedOk;
	/** Total number of items processed unsuccessfully */
	private IntegerProperty mpropProcessedError;
	/** Total number of items timed out */
	private IntegerProperty mpropProcessedTimeout;
	/** Total number of ignored files */
	private IntegerProperty mpropProcessedIgnored;
	/** List of actions that can be done prior to and after a job */
	private ObservableList<APrimeHandlerTriggerActionModel> mlstTriggerAction;

	/**
	 * Running state
	 */
	public ObjectProperty<ActiveState> activeStateProperty() {
		// Defaults to STOPPED until setXML or setActiveState changes it.
		if(mpropActiveState == null)
			mpropActiveState = new SimpleObjectProperty<>(this, "Activity State", ActiveState.STOPPED);
		return mpropActiveState;
	}
	
	/**
	 * Get the current state
	 */
	public ActiveState getActiveState() {
		return activeStateProperty().get();
	}

	/**
	 * Obtain the input folder
	 */
	public String getInputFolder() {
		return inputFolderProperty().get(); 
	}

	/** 
	 * Get the root folder
	 */
	public String getRootFolder() {
		return rootFolderProperty().get(); 
	}
	
	/**
	 * Obtain the timeout value
	 */
	public Integer getTimeout() {
		return timeoutProperty().get();
	}
	
	/**
	 * Obtain the model for the Error Folder
	 */
	public WorkflowConfiguration getWorkflowError() {
		return workflowErrorProperty().get();
	}
	
	/**
	 * Obtain the model for the Success Folder
	 */
	public WorkflowConfiguration getWorkflowOut() {
		return workflowOutProperty().get();
	}
	
	/**
	 * Obtain the model for the Timeout Folder
	 */
	public WorkflowConfiguration getWorkflowTimeout() {
		return workflowTimeoutProperty().get();
	}
	

	/**
	 * Override this function to add more sub classes of information
	 * 
	 * @param str
	 */
	protected void htmlStringCreated(StringBuffer str) {
		super.htmlStringCreated(str);
		
		// Each workflow row calls toHTMLString() on its configuration, so all three workflow
		// properties must hold a non-null value here.
		str.append("<tr><th>Active State</th><td>")				.append(getActiveState())							.append("</td></tr>");
		str.append("<tr><th>Timeout</th><td>")					.append(getTimeout())								.append("</td></tr>");
		str.append("<tr><th>Queue Count</th><td>")				.append(queueCountProperty().get())					.append("</td></tr>");
		str.append("<tr><th>Processing Count</th><td>")			.append(processingCountProperty().get())			.append("</td></tr>");
		str.append("<tr><th>Processed OK Count</th><td>")		.append(processedOKCountProperty().get())			.append("</td></tr>");
		str.append("<tr><th>Processed Error Count</th><td>")	.append(processedErrorCountProperty().get())		.append("</td></tr>");
		str.append("<tr><th>Processed Timeout Count</th><td>")	.append(processedTimeoutCountProperty().get())		.append("</td></tr>");
		str.append("<tr><th>Processed Ignored Count</th><td>")	.append(processedIgnoredCountProperty().get())		.append("</td></tr>");
		str.append("<tr><th>Root Folder</th><td>")				.append(getRootFolder())							.append("</td></tr>");
		str.append("<tr><th>Workflow Success</th><td>")			.append(getWorkflowOut().toHTMLString())			.append("</td></tr>");
		str.append("<tr><th>Workflow Error</th><td>")			.append(getWorkflowError().toHTMLString())			.append("</td></tr>");
		str.append("<tr><th>Workflow Timeout</th><td>")			.append(getWorkflowTimeout().toHTMLString())		.append("</td></tr>");
		
		str.append("<tr><th>Triggered Actions</th><td><ul>");
		// Triggers are listed in list order, the same order toXML writes and setXML reads them.
		for(APrimeHandlerTriggerActionModel trigger : getTriggerActions())
			str.append("<li>").append(trigger.toHTMLString()).append("</li>");
		str.append("</ul></td></tr>");

	}

	/**
	 * Input folder that files are located.
	 */
	public StringProperty inputFolderProperty() {
		if(mpropInputFolder == null)
			mpropInputFolder = new SimpleStringProperty(this, "Input folder");
		return mpropInputFolder;
	}

	/**
	 * Number of items had error.
	 */
	public IntegerProperty processedErrorCountProperty() {
		if(mpropProcessedError == null)
			mpropProcessedError = new SimpleIntegerProperty(this, "processed error count", 0);
		return mpropProcessedError;
	}
	

	/**
	 * Number of items ignored.
	 */
	public IntegerProperty processedIgnoredCountProperty() {
		if(mpropProcessedIgnored == null)
			mpropProcessedIgnored = new SimpleIntegerProperty(this, "processed ignored count", 0);
		return mpropProcessedIgnored;
	}
	
	/**
	 * Number of items processed.
	 */
	public IntegerProperty processedOKCountProperty() {
		if(mpropProcessedOk == null)
			mpropProcessedOk = new SimpleIntegerProperty(this, "processed ok count", 0);
		return mpropProcessedOk;
	}
	
	/**
	 * Number of items timed out.
	 */
	public IntegerProperty processedTimeoutCountProperty() {
		if(mpropProcessedTimeout == null)
			mpropProcessedTimeout = new SimpleIntegerProperty(this, "processed timeout count", 0);
		return mpropProcessedTimeout;
	}
	
	/**
	 * Number of items being processed.
	 */
	public IntegerProperty processingCountProperty() {
		if(mpropProcessingCount == null)
			mpropProcessingCount = new SimpleIntegerProperty(this, "processing count", 0);
		return mpropProcessingCount;
	}
	
	/**
	 * Total number of items waiting to be processed.
	 */
	public IntegerProperty queueCountProperty() {
		if(mpropQueueCount == null)
			mpropQueueCount = new SimpleIntegerProperty(this, "queue count", 0);
		return mpropQueueCount;
	}

	/**
	 * Root folder of this handler. Setting it places the output folder at rootFolder/out
	 * and the errored output folder at rootFolder/error.
	 */
	public StringProperty rootFolderProperty() {
		if(mpropRootFolder == null)
			mpropRootFolder = new SimpleStringProperty(this, "root folder");
		return mpropRootFolder;
	}

	/**
	 * Set the current activity state
	 */
	public void setActiveState(ActiveState state) {
		// A bound property throws on set(), so any binding is dropped before the value is written;
		// the same pattern is used by the other setters.
		if(activeStateProperty().isBound())
			activeStateProperty().unbind();
		activeStateProperty().set(state);
	}
	
	/**
	 * Set the input folder
	 */
	public APrimeHandlerModel setInputFolder(String str) {
		inputFolderProperty().set(str);
		return this;
	}

	/** 
	 * Set the root folder. All workflow folders are placed within this folder
	 */
	public APrimeHandlerModel setRootFolder(String strRoot) {
		// The workflow folders are derived from the workflows current at call time; setting a
		// workflow afterwards replaces them and loses these paths.
		if(rootFolderProperty().isBound())
			rootFolderProperty().unbind();
		rootFolderProperty().set(strRoot);
		
		// Derive the output, report and original file folders of each workflow from the root folder
		getWorkflowOut().setOutputFolder(strRoot + "/out");
		getWorkflowOut().setReportFolder(strRoot + "/report");
		getWorkflowOut().setOriginalFileFolder(strRoot + "/orig");
		
		getWorkflowError().setOutputFolder(strRoot + "/error");
		getWorkflowError().setReportFolder(strRoot + "/report");
		getWorkflowError().setOriginalFileFolder(strRoot + "/orig");
		
		getWorkflowTimeout().setOutputFolder(strRoot + "/timeout");
		getWorkflowTimeout().setReportFolder(strRoot + "/report");
		getWorkflowTimeout().setOriginalFileFolder(strRoot + "/orig");
			
		return this;
	}
	
	/**
	 * Set the timeout value. Anything under 0 is not valid.
	 */
	public APrimeHandlerModel setTimeout(int iSeconds) {
		if(timeoutProperty().isBound())
			timeoutProperty().unbind();
		// Negative values are clamped to 0, e.g. -5 becomes 0.
		timeoutProperty().set(Math.max(0, iSeconds));
		return this;
	}
	
	/**
	 * Set the information on what to do if an error occurred
	 */
	public APrimeHandlerModel setWorkflowError(WorkflowConfiguration data) {
		if(workflowErrorProperty().isBound())
			workflowErrorProperty().unbind();
		workflowErrorProperty().set(data);
		return this;
	}
	
	/**
	 * Set the information on what to do when a file is processed successfully
	 */
	public APrimeHandlerModel setWorkflowOut(WorkflowConfiguration data) {
		if(workflowOutProperty().isBound())
			workflowOutProperty().unbind();
		workflowOutProperty().set(data);
		return this;
	}
	
	/**
	 * Set the information on what to do when a file timed out
	 */
	public APrimeHandlerModel setWorkflowTimeout(WorkflowConfiguration data) {
		if(workflowTimeoutProperty().isBound())
			workflowTimeoutProperty().unbind();
		workflowTimeoutProperty().set(data);
		return this;
	}

	/**
	 * Override the setXML to read the state, timeout, workflows and trigger actions
	 */
	@Override
	public void setXML(Element el) {
		// With a null element the state becomes STOPPED, the timeout 60 and all workflows fresh
		// defaults.
		super.setXML(el);
		
		WorkflowConfiguration cfgWorkflow = null;
		
		try {
			// Only the exact attribute value "true" counts as running; a missing or other value
			// gives STOPPED.
			setActiveState(el != null && "true".equals((String)StringUtil.getXPathResult(el, "./@running", null, XPathConstants.STRING)) 
					? ActiveState.RUNNING : ActiveState.STOPPED);
		} catch (XPathExpressionException | IllegalArgumentException err) {
			err.printStackTrace();
		}
		// A missing or non-numeric timeout makes parseInt throw, which is ignored, so the previous
		// timeout stays.
		try {setTimeout(el == null ? 60 : Integer.parseInt((String)StringUtil.getXPathResult(el, "./@timeout", null, XPathConstants.STRING)));} catch (Exception err) {}
		
		// A new configuration is made for each workflow so the three never share one instance;
		// only the first child of each wrapper element is read.
		cfgWorkflow = new WorkflowConfiguration();
		if(el != null)
			try {cfgWorkflow.setXML((Element)StringUtil.getXPathResult(el, "./workflowOut/*[1]", null, XPathConstants.NODE));} catch (XPathExpressionException | IllegalArgumentException err) {err.printStackTrace();}
		setWorkflowOut(cfgWorkflow);
		
		cfgWorkflow = new WorkflowConfiguration();
		if(el != null)
			try {cfgWorkflow.setXML((Element)StringUtil.getXPathResult(el, "./workflowError/*[1]", null, XPathConstants.NODE));} catch (XPathExpressionException | IllegalArgumentException err) {err.printStackTrace();}
		setWorkflowError(cfgWorkflow);
		
		cfgWorkflow = new WorkflowConfiguration();
		if(el != null)
			try {cfgWorkflow.setXML((Element)StringUtil.getXPathResult(el, "./workflowTimeout/*[1]", null, XPathConstants.NODE));} catch (XPathExpressionException | IllegalArgumentException err) {err.printStackTrace();}
		setWorkflowTimeout(cfgWorkflow);
		
		// Existing triggers are dropped first so reading the same XML twice does not duplicate
		// them.
		getTriggerActions().clear();
		APrimeHandlerTriggerActionModel trigger = null;
		String strClass = null;
		NodeList lstTrigger = null;
		try {lstTrigger = el==null ? null : (NodeList)StringUtil.getXPathResult(el, "./triggerActionList/propertyModel", null, XPathConstants.NODESET);} catch (XPathExpressionException | IllegalArgumentException err) {err.printStackTrace();}
		for(int i = 0, iM = lstTrigger == null ? 0 : lstTrigger.getLength(); i < iM; i ++) {
			try {
				// Each trigger is built by reflection from its "class" attribute, so the class
				// needs a public no-argument constructor; an entry that fails is skipped and the
				// rest still load.
				strClass = (String)StringUtil.getXPathResult((Element)lstTrigger.item(i), "./@class", null, XPathConstants.STRING);
				// A class that is not an APrimeHandlerTriggerActionModel throws
				// ClassCastException, which is not caught here.
				trigger = (APrimeHandlerTriggerActionModel) Class.forName(strClass).newInstance();
				trigger.setXML((Element)lstTrigger.item(i));
				getTriggerActions().add(trigger);
			} catch (XPathExpressionException | IllegalArgumentException | InstantiationException | IllegalAccessException | ClassNotFoundException err) {
				err.printStackTrace();
			}
		}
		
		trigger = null;
		strClass = null;
		lstTrigger = null;
		cfgWorkflow = null;
	}

	/**
	 * Timeout property
	 */
	public IntegerProperty timeoutProperty() {
		if(mpropTimeout == null)
			mpropTimeout = new SimpleIntegerProperty(this, "timeout", -1);
		return mpropTimeout;
	}
	
	/**
	 * Override this to write the state, timeout, workflows and trigger actions
	 */
	public Element toXML() throws IOException {
		Element elRoot = super.toXML();
		Document doc = elRoot.getOwnerDocument();
		Element elTmp = null;
		Element elWorkflow = null;
		Element elTrigger = null;

		// Running state and timeout values
		elRoot.setAttribute("running", ActiveState.isRunning(getActiveState()) ? "true" : "false");
	
		// Written as the integer text that setXML parses back.
		elRoot.setAttribute("timeout", getTimeout().toString());
		
		elTmp = doc.createElement("workflowOut");
		
		elWorkflow = getWorkflowOut().toXML();
		// Nested elements may come from another document, so they are adopted before being
		// appended to this one.
		doc.adoptNode(elWorkflow);
		elTmp.appendChild(elWorkflow);
		
		elRoot.appendChild(elTmp);
		
		elTmp = doc.createElement("workflowError");
		
		elWorkflow = getWorkflowError().toXML();
		doc.adoptNode(elWorkflow);
		elTmp.appendChild(elWorkflow);
		
		elRoot.appendChild(elTmp);
		
		elTmp = doc.createElement("workflowTimeout");
		
		elWorkflow = getWorkflowTimeout().toXML();
		doc.adoptNode(elWorkflow);
		elTmp.appendChild(elWorkflow);
		
		elRoot.appendChild(elTmp);
		
		
		// The list element is written even when empty, so setXML clears triggers to an empty list
		// on read.
		elTmp = doc.createElement("triggerActionList");
		for(APrimeHandlerTriggerActionModel trigger : getTriggerActions()) {
			elTrigger = trigger.toXML();
			doc.adoptNode(elTrigger);
			elTmp.appendChild(elTrigger);
		}
		elRoot.appendChild(elTmp);
		
		doc = null;
		elTmp = null;
		elWorkflow = null;
		
		return elRoot;
	}
	
	/**
	 * List of actions to perform prior and after converting
	 */
	public ObservableList<APrimeHandlerTriggerActionModel> getTriggerActions() {
		if(mlstTriggerAction == null)
			mlstTriggerAction = FXCollections.observableArrayList();
		return mlstTriggerAction;
	}
	
	/**
	 * Model for the error directory
	 */
	public ObjectProperty<WorkflowConfiguration> workflowErrorProperty() {
		if(mpropWorkflowError == null)
			mpropWorkflowError = new SimpleObjectProperty<WorkflowConfiguration>(this, "Workflow Error", new WorkflowConfiguration());
		return mpropWorkflowError;
	}

	/**
	 * Model for the processed file directory
	 */
	public ObjectProperty<WorkflowConfiguration> workflowOutProperty() {
		if(mpropWorkflowOut == null)
			mpropWorkflowOut = new SimpleObjectProperty<WorkflowConfiguration>(this, "Workflow Out", new WorkflowConfiguration());
		return mpropWorkflowOut;
	}
	
	/**
	 * Model for the timeout file directory
	 */
	public ObjectProperty<WorkflowConfiguration> workflowTimeoutProperty() {
		if(mpropWorkflowTimeout == null)
			mpropWorkflowTimeout = new SimpleObjectProperty<WorkflowConfiguration>(this, "Workflow Timeout", new WorkflowConfiguration());
		return mpropWorkflowTimeout;
	}
	
}
