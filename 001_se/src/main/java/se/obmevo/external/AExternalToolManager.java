package se.obmevo.external;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Element;

/**
 * Keeps the known tools in an observable list and relays their events to manager listeners.
 */
public abstract class AExternalToolManager implements IExternalToolManager {
	// Variables
	private ObservableList<IExternalTool> mlstTool;
	private ObservableList<String> mlstToolID;
	private ExternalToolListener mlistenerTool;
	protected transient EventListenerList mlistenerList = new EventListenerList();
	
	/**
	 * Constructor.
	 */
	public AExternalToolManager() {
	}

	@Override
	public void addExternalToolManagerListener(ExternalToolManagerListener listener) {
		if (mlistenerList == null)
			mlistenerList = new EventListenerList();
		mlistenerList.add(ExternalToolManagerListener.class, listener);
	}
	
	/**
	 * Changes setup for specified tool.
	 * 
	 * @param strToolID <code>String</code> Tool ID to update.
	 * @param elXML <code>Element</code> XML setup for the given tool.
	 * @param fOverrideStatus <code>boolean</code> Overrides old status with the new status.
	 * @param fOverrideVersion <code>boolean</code> Overrides old version with the new version.
	 * @param fFireChange <code>boolean</code> Whether listeners are notified of changes caused by the new setup.
	 */
	public void change(String strToolID, Element elXML, boolean fOverrideStatus, boolean fOverrideVersion, boolean fFireChange) {
		// Locks on the list object itself; other code must lock the same list for this to exclude
		// it.
		synchronized (getAllExternalTools())
		{
			for (Iterator iterator = getAllExternalTools().iterator(); iterator.hasNext();)
			{
				IExternalTool tool = (IExternalTool) iterator.next();
				
				// Every tool with a matching ID is updated, not only the first.
				if (tool.getExternalToolID().equals(strToolID))
				{
					// With fFireChange false the shared relay listener is detached around the
					// update so no change events reach manager listeners.
					if (!fFireChange)
					{
						tool.removeExternalToolListener(getListenerTool());
					}
					
					tool.setSetupXML(elXML, fOverrideStatus, fOverrideVersion);
					
					if (!fFireChange)
					{
						tool.addExternalToolListener(getListenerTool());
					}
				}
			}
		}
	}
	
	/**
	 * Fires change event when tool setup changes.
	 * 
	 * @param tool <code>IExternalTool</code> Tool.
	 */
	protected void fireExternalToolSetupChanged(IExternalTool tool) {
		if (mlistenerList == null)
			return;
		
		Object[] rglistener = mlistenerList.getListenerList();
		
		// The listener array holds class and listener pairs, so the loop steps by two and reads
		// the listener at i + 1.
		for (int i = 0; i < (rglistener.length - 1); i+=2)
			if (rglistener[i] == ExternalToolManagerListener.class)
				((ExternalToolManagerListener)rglistener[i + 1]).externalToolSetupChanged(tool);
		
		rglistener = null;
	}
	
	/**
	 * Fires change event when tool status changes.
	 * 
	 * @param tool <code>IExternalTool</code> Tool.
	 */
	protected void fireExternalToolStatusChanged(IExternalTool tool) {
		if (mlistenerList == null)
			return;
		
		// Guaranteed to return a non-null array
		Object[] rglistener = mlistenerList.getListenerList();

		for (int i = 0; i < (rglistener.length - 1); i+=2)
			if (rglistener[i] == ExternalToolManagerListener.class)
				((ExternalToolManagerListener)rglistener[i + 1]).externalToolStatusChanged(tool);
		
		rglistener = null;
	}
	
	/**
	 * Fires change event when tool version changes.
	 * 
	 * @param tool <code>IExternalTool</code> Tool.
	 */
	protected void fireExternalToolVersionChanged(IExternalTool tool) {
		if (mlistenerList == null)
			return;
		
		// Guaranteed to return a non-null array
		Object[] rglistener = mlistenerList.getListenerList();

		for (int i = 0; i < (rglistener.length - 1); i+=2)
			if (rglistener[i] == ExternalToolManagerListener.class)
				((ExternalToolManagerListener)rglistener[i + 1]).externalToolVersionChanged(tool);
		
		rglistener = null;
	}
	
	/**
	 * Fires change when tool usage changes.
	 */
	protected void fireExternalToolUsageChanged() {
		if (mlistenerList == null)
			return;
		
		List<String> lstID = null;
		// Guaranteed to return a non-null array
		Object[] rglistener = mlistenerList.getListenerList();

		for (int i = 0; i < (rglistener.length - 1); i+=2)
			if (rglistener[i] == ExternalToolManagerListener.class)
			{
				// Each listener gets its own copy, so changes by one listener are not seen by the
				// others.
				lstID = new ArrayList<String>();
				lstID.addAll(getAllExternalToolsUsed());
				((ExternalToolManagerListener)rglistener[i + 1]).externalToolUsageChanged(lstID);
			}
		
		lstID = null;
		rglistener = null;
	}
	
	public abstract void reset();

	/**
	 * Returns a list of all tool IDs.
	 * 
	 * @return <code>ObservableList<String></code> List of all tool IDs.
	 */
	public ObservableList<String> getAllExternalToolIDs() {
		if (mlstToolID == null)
		{
			// Built lazily from the current tools and then kept in sync by a listener on the tool
			// list.
			mlstToolID = FXCollections.observableArrayList();
			
			for (IExternalTool tool: getAllExternalTools())
			{
				mlstToolID.add(tool.getExternalToolID());
			}
			
			getAllExternalTools().addListener(new ListChangeListener<IExternalTool>() {

                @Override
                public void onChanged(ListChangeListener.Change<? extends IExternalTool> c) {
                	while (c.next()) {
                		for (IExternalTool tool: c.getRemoved()) {
							// Removal is by ID value, so if two tools share an ID only one entry
							// is removed per removed tool.
							mlstToolID.remove(tool.getExternalToolID());
						}
						
                		for (IExternalTool tool: c.getAddedSubList()) {
							mlstToolID.add(tool.getExternalToolID());
						}
					}
                }
			});
		}
		
		return mlstToolID;
	}
	
	/**
	 * Returns list of all known tools.
	 * 
	 * @return <code>ObservableList<IExternalTool></code> List of all known tools.
	 */
	public ObservableList<IExternalTool> getAllExternalTools() {
		if (mlstTool == null)
		{
			// Adding or removing a tool attaches or detaches the relay listener, so events flow
			// only for tools in the list.
			mlstTool = FXCollections.observableArrayList();
			
			mlstTool.addListener(new ListChangeListener<IExternalTool>() {

                @Override
                public void onChanged(ListChangeListener.Change<? extends IExternalTool> c) {
                	while (c.next()) {
						for (IExternalTool tool: c.getAddedSubList()) {
							tool.addExternalToolListener(getListenerTool());
						}
						
						for (IExternalTool tool: c.getRemoved()) {
							tool.removeExternalToolListener(getListenerTool());
						}
					}
                }
			});
		}
		
		return mlstTool;
	}
	
	/**
	 * Returns the IDs of all tools in use.
	 * 
	 * @return <code>ObservableList</code> containing tool IDs.
	 */
	@Override
	public abstract ObservableList<String> getAllExternalToolsUsed();
	
	/**
	 * Gets all external tools used but not available.
	 * 
	 * @return <code>List</code> Tools used by objects, but not available on the system.
	 */
	public List<String> getAllExternalToolsUsedButNotFound() {
		// Method variables
		List<String> rgstrUsed = getAllExternalToolsUsed();
		List<String> rgstrUsedNotFound = new ArrayList<String>();
		int iM = (rgstrUsed == null ? 0 : rgstrUsed.size());
		int i;
		
		for (i = 0; i < iM; i++)
		{
			// A used ID with no matching tool counts as used but not found.
			IExternalTool tool = getExternalTool(rgstrUsed.get(i));
			if (tool == null || !tool.isAvailable())
			{
				rgstrUsedNotFound.add(rgstrUsed.get(i));
			}
		}
		
		rgstrUsed = null;
		
		return rgstrUsedNotFound;
	}
	
	/**
	 * Finds a tool based on its setup ID.
	 * 
	 * @param strExternalToolID <code>String</code> ID.
	 * 
	 * @return <code>IExternalTool</code>, if found.
	 */
	@Override
	public IExternalTool getExternalTool(String strExternalToolID) {
		// Method variables
		IExternalTool toolResult = null;
		
		// Returns the first tool with a matching ID, or null when none matches.
		for (IExternalTool tool: getAllExternalTools())
		{
			if (tool.getExternalToolID().equals(strExternalToolID))
			{
				toolResult = tool;
				break;
			}
		}
		
		return toolResult;
	}
	
	/**
	 * Returns external tool listener.
	 * 
	 * @return <code>ExternalToolListener</code> listener.
	 */
	protected ExternalToolListener getListenerTool() {
		// One shared instance is needed so the removal in change and in the list listener detaches
		// the same object that was added.
		if (mlistenerTool == null)
		{
			mlistenerTool = new ExternalToolListener() {
				
				@Override
				public void externalToolSetupChanged(IExternalTool tool) {
					fireExternalToolSetupChanged(tool);
				}
				
				@Override
				public void externalToolStatusChanged(IExternalTool tool) {
					fireExternalToolStatusChanged(tool);
				}
				
				@Override
				public void externalToolVersionChanged(IExternalTool tool) {
					fireExternalToolVersionChanged(tool);
				}
			};
		}
		
		return mlistenerTool;
	}
	
	@Override
	public void removeExternalToolManagerListener(ExternalToolManagerListener listener) {
		// Recreates the list if missing so removal never fails on a null list.
		if (mlistenerList == null)
			mlistenerList = new EventListenerList();
		mlistenerList.remove(ExternalToolManagerListener.class, listener);
	}

}
