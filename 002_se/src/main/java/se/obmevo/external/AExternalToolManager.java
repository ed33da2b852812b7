/*
 * Shared base for managers of external tools, which holds the tools in a lazily created JavaFX
 * observable list. A listener on that list attaches one shared tool listener to every added tool
 * and detaches it from every removed one. Through it, setup, status and version events from any
 * tool are fired again to the ExternalToolManagerListener objects registered on the manager. A
 * second observable list of tool IDs is built on first request and kept in step with the tool
 * list. Subclasses supply the IDs of the tools in use and a reset, and change applies new setup
 * XML to tools by ID, with or without firing events.
 */
package se.obmevo.external;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Element;

public abstract class AExternalToolManager implements IExternalToolManager
{

	// [public methods] //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void addExternalToolManagerListener(ExternalToolManagerListener listener)
	{
		// The list is created again when null, because the field is transient and is therefore
		// null after deserialization.
		if (this.mlistenerList == null)
		{
			this.mlistenerList = new EventListenerList();
		}
		this.mlistenerList.add(ExternalToolManagerListener.class, listener);
	}

	public void change(String strToolID, Element elXML, boolean fOverrideStatus, boolean fOverrideVersion, boolean fFireChange)
	{
		// The method locks on the tool list itself while iterating it. Every tool with a matching
		// ID is updated, not only the first one.
		synchronized (this.getAllExternalTools())
		{
			Iterator iterator = this.getAllExternalTools().iterator();
			while (iterator.hasNext())
			{
				IExternalTool tool = (IExternalTool)iterator.next();
				if (tool.getExternalToolID().equals(strToolID))
				{
					// When fFireChange is false, the shared listener is detached around
					// setSetupXML, so any events the tool raises in the meantime do not reach the
					// manager's listeners.
					if (!fFireChange)
					{
						tool.removeExternalToolListener(this.getListenerTool());
					}
					tool.setSetupXML(elXML, fOverrideStatus, fOverrideVersion);
					if (!fFireChange)
					{
						tool.addExternalToolListener(this.getListenerTool());
					}
				}
			}
		}
	}

	protected void fireExternalToolSetupChanged(IExternalTool tool)
	{
		if (this.mlistenerList == null)
		{
			return;
		}

		Object[] rglistener = this.mlistenerList.getListenerList();

		// getListenerList holds pairs of listener class and listener, so i steps by two and i + 1
		// is the listener.
		for (int i = 0; i < rglistener.length - 1; i += 2)
		{
			if (rglistener[i] == ExternalToolManagerListener.class)
			{
				((ExternalToolManagerListener)rglistener[i + 1]).externalToolSetupChanged(tool);
			}
		}

		rglistener = null;
	}

	protected void fireExternalToolStatusChanged(IExternalTool tool)
	{
		if (this.mlistenerList == null)
		{
			return;
		}

		Object[] rglistener = this.mlistenerList.getListenerList();

		for (int i = 0; i < rglistener.length - 1; i += 2)
		{
			if (rglistener[i] == ExternalToolManagerListener.class)
			{
				((ExternalToolManagerListener)rglistener[i + 1]).externalToolStatusChanged(tool);
			}
		}

		rglistener = null;
	}

	protected void fireExternalToolVersionChanged(IExternalTool tool)
	{
		if (this.mlistenerList == null)
		{
			return;
		}

		Object[] rglistener = this.mlistenerList.getListenerList();

		for (int i = 0; i < rglistener.length - 1; i += 2)
		{
			if (rglistener[i] == ExternalToolManagerListener.class)
			{
				((ExternalToolManagerListener)rglistener[i + 1]).externalToolVersionChanged(tool);
			}
		}

		rglistener = null;
	}

	protected void fireExternalToolUsageChanged()
	{
		if (this.mlistenerList == null)
		{
			return;
		}

		List<String> lstID = null;
		Object[] rglistener = this.mlistenerList.getListenerList();

		for (int i = 0; i < rglistener.length - 1; i += 2)
		{
			if (rglistener[i] == ExternalToolManagerListener.class)
			{
				// Each listener gets its own new copy of the used IDs, so a listener that edits
				// its list cannot affect the next one.
				lstID = new ArrayList<String>();
				lstID.addAll(this.getAllExternalToolsUsed());
				((ExternalToolManagerListener)rglistener[i + 1]).externalToolUsageChanged(lstID);
			}
		}

		lstID = null;
		rglistener = null;
	}

	public ObservableList<String> getAllExternalToolIDs()
	{
		if (this.mlstToolID == null)
		{
			// The list is built once from the tools present now and then kept in sync by a
			// listener on the tool list.
			this.mlstToolID = FXCollections.observableArrayList();

			for (IExternalTool tool : this.getAllExternalTools())
			{
				this.mlstToolID.add(tool.getExternalToolID());
			}

			this.getAllExternalTools().addListener(new ListChangeListener<IExternalTool>()
			{
				public void onChanged(ListChangeListener.Change<? extends IExternalTool> c)
				{
					while (c.next())
					{
						// Removed IDs are taken out before added IDs are appended, and additions
						// always go to the end. For example, with tools a and b, replacing b by c
						// gives the IDs a, c. List.remove drops only the first equal ID.
						for (IExternalTool tool : c.getRemoved())
						{
							AExternalToolManager.this.mlstToolID.remove(tool.getExternalToolID());
						}
						for (IExternalTool tool : c.getAddedSubList())
						{
							AExternalToolManager.this.mlstToolID.add(tool.getExternalToolID());
						}
					}
				}
			});
		}
		return this.mlstToolID;
	}

	public ObservableList<IExternalTool> getAllExternalTools()
	{
		if (this.mlstTool == null)
		{
			this.mlstTool = FXCollections.observableArrayList();
			this.mlstTool.addListener(new ListChangeListener<IExternalTool>()
			{
				public void onChanged(ListChangeListener.Change<? extends IExternalTool> c)
				{
					while (c.next())
					{
						// Each new tool gets the same shared listener, which routes its events to
						// the fire methods. Removed tools lose it, so they stop reporting.
						for (IExternalTool tool : c.getAddedSubList())
						{
							tool.addExternalToolListener(AExternalToolManager.this.getListenerTool());
						}
						for (IExternalTool tool : c.getRemoved())
						{
							tool.removeExternalToolListener(AExternalToolManager.this.getListenerTool());
						}
					}
				}
			});
		}
		return this.mlstTool;
	}

	public abstract ObservableList<String> getAllExternalToolsUsed();

	/**
	 * Lists the used IDs that have no tool in the list or whose tool reports itself as not
	 * available. A null used list gives an empty result.
	 */
	public List<String> getAllExternalToolsUsedButNotFound()
	{
		List<String> rgstrUsed = this.getAllExternalToolsUsed();
		List<String> rgstrUsedNotFound = new ArrayList<String>();
		int iM = rgstrUsed == null ? 0 : rgstrUsed.size();

		for (int i = 0; i < iM; i++)
		{
			IExternalTool tool = this.getExternalTool(rgstrUsed.get(i));
			if (tool == null || !tool.isAvailable())
			{
				rgstrUsedNotFound.add(rgstrUsed.get(i));
			}
		}

		rgstrUsed = null;

		return rgstrUsedNotFound;
	}

	public IExternalTool getExternalTool(String strExternalToolID)
	{
		IExternalTool toolResult = null;

		for (IExternalTool tool : this.getAllExternalTools())
		{
			// Returns the first tool with an equal ID, or null when none matches.
			if (tool.getExternalToolID().equals(strExternalToolID))
			{
				toolResult = tool;
				break;
			}
		}

		return toolResult;
	}

	protected ExternalToolListener getListenerTool()
	{
		// One instance is created and reused, so the remove calls detach the same object that was
		// attached.
		if (this.mlistenerTool == null)
		{
			this.mlistenerTool = new ExternalToolListener()
			{
				public void externalToolSetupChanged(IExternalTool tool)
				{
					AExternalToolManager.this.fireExternalToolSetupChanged(tool);
				}

				public void externalToolStatusChanged(IExternalTool tool)
				{
					AExternalToolManager.this.fireExternalToolStatusChanged(tool);
				}

				public void externalToolVersionChanged(IExternalTool tool)
				{
					AExternalToolManager.this.fireExternalToolVersionChanged(tool);
				}
			};
		}
		return this.mlistenerTool;
	}

	public void removeExternalToolManagerListener(ExternalToolManagerListener listener)
	{
		// Creates the list if it is null, so removal still works after deserialization.
		if (this.mlistenerList == null)
		{
			this.mlistenerList = new EventListenerList();
		}
		this.mlistenerList.remove(ExternalToolManagerListener.class, listener);
	}

	public abstract void reset();

	// [protected properties] ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected transient EventListenerList mlistenerList = new EventListenerList();

	// [private properties] //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private ObservableList<IExternalTool> mlstTool;

	/**
	 * Created on the first call of getAllExternalToolIDs and null until then.
	 */
	private ObservableList<String> mlstToolID;
	/**
	 * Created on the first call of getListenerTool and shared by every tool in the list.
	 */
	private ExternalToolListener mlistenerTool;

}
