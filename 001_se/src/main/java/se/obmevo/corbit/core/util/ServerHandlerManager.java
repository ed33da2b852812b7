/*
 * Drives each handled object through its lifecycle. Every object* callback sets the
 * HandlingModel's status and timestamps, and the end-of-handling ones notify the source. Each
 * callback saves the change through handlerChanged and logs SQL failures instead of throwing.
 * Suspended handlers sit in a list owned by one lazily started thread, which polls each second and
 * calls objectSuspendedEnd for those no longer suspended. Every callback except objectQueued and
 * objectSuspendedStart drops the handler from that list, and static helpers turn item lists into
 * and out of an itemList XML string.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.IItemWrapper;
import se.obmevo.LThread;
import se.obmevo.corbit.common.HandlingEvent;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.ItemWrapperUtil;
import se.obmevo.corbit.common.notification.FTError;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.IHandlerManager;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;

public class ServerHandlerManager implements IHandlerManager
{
	/**
	 * Created and started on the first call to getSuspensionThread, then reused by every later
	 * callback.
	 */
	private WakeSuspensionThread mthrWakeSuspension;
	
	/**
	 * Records the event on the in-memory handler first, then persists it through the database
	 * server's event store.
	 */
	@Override
	public void addEvent(HandlingModel handler, HandlingEvent evt)
	{
		handler.addEvent(evt);
		
		CorbitServer.getDBServer().getHandlerHandlingEvent().addEvent(handler, evt, handler);
	}

	/**
	 * Wraps each item's formatted toXML output in one itemList root, the form parseItemList reads
	 * back. An item whose conversion or formatting throws is printed and left out, so an empty or
	 * all-failing list gives just the bare root pair.
	 */
	public static String getItemList(List<IItemWrapper> lstItem)
	{
		StringBuffer str = null;
		
		str = new StringBuffer();
		
		str.append("<itemList>");		
		for(IItemWrapper wrapper: lstItem)
		{
			try {
				str.append(StringUtil.formatXML(wrapper.toXML()));
			} catch (TransformerException | IOException e) {
				e.printStackTrace();
			}
		}		
		str.append("</itemList>");
		
		return str.toString();
	}
	
	/**
	 * No polling thread exists until the first callback that touches the suspension list.
	 */
	public WakeSuspensionThread getSuspensionThread()
	{
		if(mthrWakeSuspension==null)
		{
			mthrWakeSuspension = new WakeSuspensionThread();
			mthrWakeSuspension.start();
		}
		
		return mthrWakeSuspension;
	}

	
	/**
	 * Ends handling as failed, with an event message built from the suspension count (three
	 * suspensions give "Failed after 3 tries"). After notifying the source and leaving the
	 * suspension list, it saves the status and adds the failure and the object's length to the
	 * session totals. It then raises a max-suspension system notification carrying the workflow's
	 * VCID and frees the handler's resources.
	 */
	public void objectFailed(ServerWorkflowModel workflow, HandlingModel handler, IItemWrapper objHandle) 
	{
		FTStatement stmt = null;
		HandlingEvent eventTmp = null;
		FTError error = null;
		
		eventTmp = new HandlingEvent(objHandle);
		eventTmp.setMessage("Failed after "+handler.getSuspensionCount() + " tries");
		
		addEvent(handler, eventTmp);
		
		handler.setHandlingEndTime(System.currentTimeMillis());
		handler.setStatus(HandlingModel.STATUS_HANDLED_FAILED);
		
		if(handler.getSource()!=null)
		{
			handler.log(Level.FINER, "Notifies source about object fail");
			handler.getSource().reportHandled(handler.getSourceObject());
		}
		else
			handler.log(Level.WARNING, "No source to notify that object failed");
		
		getSuspensionThread().removeSuspended(handler);

		try
		{
			stmt = CorbitServer.getDBServer().getStatement(handler, true);
			CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
			// The counters are positional: 0,1,0 counts one failure, while objectHandled passes
			// 1,0,0 and objectIgnored passes 0,0,1.
			CorbitServer.getDBServer().getHandlerSession().addHandled(stmt, 0, 1, 0, objHandle.getLength(), handler);
		}
		catch(SQLException e)
		{
			workflow.log(Level.SEVERE, "Could not update database when object failed", e);
		}
		finally
		{
			// Closing in finally releases the statement even when an update throws, and any error
			// from close is ignored.
			if(stmt!=null)
				try{stmt.close();}catch(Exception e){}
		}

		error = new FTError(FTError.ERROR_MAX_SUSPENSION_REACHED, FTError.AT_RUNTIME, "", objHandle);
		error.setWorkflowVCID(workflow.getVCID());
		
		CorbitServerUtil.getServer().addSystemNotification(error);
		
		handler.log(Level.FINE, "Object failed <b>"+objHandle.getName() + "</b>");
		
		// Resources are freed last, after every log and database call that still reads the
		// handler.
		handler.cleanupResources();
		
		stmt = null;
		eventTmp = null;
		error = null;
	}

	/**
	 * Same order as objectFailed, minus the event and notification: OK status, source told,
	 * suspension entry dropped, one handled object and its length counted.
	 */
	public void objectHandled(ServerWorkflowModel station, HandlingModel handler, IItemWrapper objHandle) 
	{
		FTStatement stmt = null;
		
		handler.setHandlingEndTime(System.currentTimeMillis());
		handler.setStatus(HandlingModel.STATUS_HANDLED_OK);
		
		if(handler.getSource()!=null)
		{
			handler.log(Level.FINER, "Notifies source about object handled ok");
			handler.getSource().reportHandled(handler.getSourceObject());
		}
		else
			handler.log(Level.WARNING, "No source to notify that object was handled ok");
		
		getSuspensionThread().removeSuspended(handler);
		
		try
		{
			CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);

			stmt = CorbitServer.getDBServer().getStatement(handler, true);
			CorbitServer.getDBServer().getHandlerSession().addHandled(stmt, 1, 0, 0, objHandle.getLength(), handler);
		}
		catch(SQLException e)
		{
			station.log(Level.SEVERE, "Could not update database when object was handled", e);
		}
		finally
		{
			if(stmt!=null)
				try{stmt.close();}catch(Exception e){}
		}
		
		handler.log(Level.FINE, "Object handled <b>"+objHandle.getName() + "</b>");
		
		handler.cleanupResources();
		stmt = null;
	}
	
	/**
	 * A handler whose start time is already above zero, such as one resumed after suspension,
	 * keeps its first start time. Dropping the suspension entry stops the wake thread from later
	 * resetting this handler to queued.
	 */
	public void objectHandling(HandlingModel handler, IItemWrapper objHandle) 
	{
		if(handler.getHandlingStartTime()<=0)
		handler.setHandlingStartTime(System.currentTimeMillis());
		
		handler.setStatus(HandlingModel.STATUS_HANDLING);
		
		getSuspensionThread().removeSuspended(handler);
		
		try{
			CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
		}
		catch(SQLException e)
		{
			handler.log(Level.SEVERE, "Could not update database when object was started to be handled", e);
		}	
		
	}

	/**
	 * Follows objectHandled step for step, but sets the ignored status and counts one ignored
	 * object.
	 */
	public void objectIgnored(ServerWorkflowModel station, HandlingModel handler, IItemWrapper objHandle) 
	{
		FTStatement stmt = null;

		handler.setHandlingEndTime(System.currentTimeMillis());
		handler.setStatus(HandlingModel.STATUS_HANDLED_IGNORED);
		
		if(handler.getSource()!=null)
		{
			handler.log(Level.FINER, "Notifies source about object ignored");
			handler.getSource().reportHandled(handler.getSourceObject());
		}
		else
			handler.log(Level.WARNING, "No source to notify that object was ignored");
		
		getSuspensionThread().removeSuspended(handler);
		
		try
		{
			CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);


			stmt = CorbitServer.getDBServer().getStatement(handler, true);
			CorbitServer.getDBServer().getHandlerSession().addHandled(stmt, 0, 0, 1, objHandle.getLength(), handler);
						
		}
		catch(SQLException e)
		{
			station.log(Level.SEVERE, "Could not update database when object was ignored", e);
		}
		finally
		{
			if(stmt!=null)
				try{stmt.close();}catch(Exception e){}
		}
		
		handler.log(Level.FINE, "Object ignored <b>"+objHandle.getName() + "</b>");
		
		handler.cleanupResources();
		stmt = null;
	}

	/**
	 * Detection time is stamped only on first detection. The suspension list is left untouched
	 * here.
	 */
	public void objectQueued(ServerWorkflowModel workflow, HandlingModel handler, IItemWrapper objHandle) 
	{
		workflow.log(Level.FINE, LogUtil.wrapCollapsible("Adds object to queue "+handler.getSourceObject().getName(), handler.getObjectInfoHTML()));
		
		handler.log(Level.FINE, LogUtil.wrapCollapsible("Adds object to queue "+handler.getSourceObject().getName(), handler.getObjectInfoHTML()));
		
		if(handler.getDetectedTime()<=0)
		handler.setDetectedTime(System.currentTimeMillis());
		
		handler.setStatus(HandlingModel.STATUS_QUEUED);
		
		try
		{
			CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
		}
		catch(SQLException e)
		{
			workflow.log(Level.SEVERE, "Could not update database when adding to queue", e);
		}		
		
	}
	
	/**
	 * Sets no end time and adds nothing to session totals, but still drops any suspension entry.
	 */
	public void objectRemoved(ServerWorkflowModel workflow, HandlingModel handler, IItemWrapper objHandle) 
	{
		workflow.log(Level.FINE, "Adding object to removed state: ", handler.getObjectInfoHTML());
		
		handler.setStatus(HandlingModel.STATUS_REMOVED);
		
		getSuspensionThread().removeSuspended(handler);
		
		try
		{
			CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
		}
		catch(SQLException e)
		{
			workflow.log(Level.SEVERE, "Could not update database when removing an object", e);
		}
	}

	/**
	 * Reached from checkSuspended on the wake thread. The handler is queued again and saved before
	 * the workflow gets it back through suspensionEnd.
	 */
	public void objectSuspendedEnd(ServerWorkflowModel workflow, HandlingModel handler, IItemWrapper objHandle) 
	{
		HandlingEvent eventTmp = null;
		
		eventTmp = new HandlingEvent(objHandle);
		eventTmp.setType("suspensionEnds");
		addEvent(handler, eventTmp);

		handler.setStatus(HandlingModel.STATUS_QUEUED);
		
		// Runs while checkSuspended holds this list's monitor, and Java monitors are reentrant for
		// the same thread, so this does not block.
		getSuspensionThread().removeSuspended(handler);
		
		try{
			CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
		}
		catch(SQLException e)
		{
			workflow.log(Level.SEVERE, "Could not update database when object was awaken from suspension", e);
		}
		workflow.suspensionEnd(handler);
		
		eventTmp = null;
	}

	/**
	 * Each call raises the count that objectFailed later reports. It sets the wake-up time from
	 * the workflow timeout: at time T with a 60000 ms timeout, the end time is T+60000.
	 */
	public void objectSuspendedStart(ServerWorkflowModel workflow, HandlingModel handler, IItemWrapper objHandle) 
	{
		HandlingEvent eventTmp = null;
		
		eventTmp = new HandlingEvent(objHandle);
		eventTmp.setType("suspensionStarts");
		addEvent(handler, eventTmp);
		
		handler.setSuspensionCount(handler.getSuspensionCount()+1);
		
		handler.setSuspensionEndTime(System.currentTimeMillis()+workflow.getSuspensionTimeout());
		
		handler.setStatus(HandlingModel.STATUS_SUSPENDED);
		
		getSuspensionThread().addSuspended(new SuspensionWrapper(workflow, handler, objHandle));
		
		try{
			 CorbitServer.getDBServer().getHandlerHandling().handlerChanged(handler, handler);
		}
		catch(SQLException e)
		{
			workflow.log(Level.SEVERE, "Could not update database when object was suspended", e);
		}
		
		eventTmp = null;
	}
	
	
	/**
	 * A document whose root is not itemList matches nothing and yields an empty list.
	 */
	public static List<IItemWrapper> parseItemList(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
	{
		List<IItemWrapper> lst = new ArrayList<>();
		IItemWrapper item = null;
		NodeList lstEl = null;
		
		// Every child of the itemList root written by getItemList matches; its tag names the item
		// type. Elements that ItemWrapperUtil maps to null are skipped.
		lstEl = (NodeList)LUtil.getXPathResult(LUtil.getXMLDocument(strXML).getDocumentElement(), "/itemList/*", null, XPathConstants.NODESET);
		
		for(int i = 0, iM = lstEl.getLength(); i<iM; i++)
		{
			item = ItemWrapperUtil.getItem((Element)lstEl.item(i));
			
			if(item!=null)
			lst.add(item);
		}
		
		lstEl = null;
		return lst;
	}
	/**
	 * Captures the three arguments objectSuspendedEnd needs when the suspension starts.
	 */
	private class SuspensionWrapper
	{
		private ServerWorkflowModel mworkflow;
		private HandlingModel mhandler;
		private IItemWrapper mobjHandle;
		
		public SuspensionWrapper(ServerWorkflowModel workflow, HandlingModel handler, IItemWrapper objHandle)
		{
			mworkflow = workflow;
			mhandler = handler;
			mobjHandle = objHandle;
		}
		
		public HandlingModel getHandler()
		{
			return mhandler;
		}
		
		public IItemWrapper getObject()
		{
			return mobjHandle;
		}
		
		public ServerWorkflowModel getWorkflow()
		{
			return mworkflow;
		}
	}

	/**
	 * Every access to the suspended list synchronizes on that list object.
	 */
	private class WakeSuspensionThread extends LThread
	{
		private List<SuspensionWrapper> mlstSuspended;
		
		public WakeSuspensionThread()
		{
			super("Suspension wakeup");
		}
		
		public void addSuspended(SuspensionWrapper wrapper)
		{
			synchronized(getSuspended())
			{
				getSuspended().add(wrapper);
			}
		}
		
		private void checkSuspended()
		{
			// Matches are gathered first and ended in a second pass, because ending a suspension
			// removes entries from the list being scanned.
			List<SuspensionWrapper> lstRemove = new ArrayList<SuspensionWrapper>();
			SuspensionWrapper wrapper = null;
			
			synchronized(getSuspended())
			{
				for(int i = 0, iM = getSuspended().size(); i<iM; i++)
				{
					wrapper = getSuspended().get(i);
					
					// Only polls isSuspended; the handler itself decides when its suspension is
					// over.
					if(wrapper.getHandler().isSuspended()==false)
					lstRemove.add(wrapper);
				}

				for(int i = 0, iM = lstRemove.size(); i<iM; i++)
				{
					objectSuspendedEnd(lstRemove.get(i).getWorkflow(), lstRemove.get(i).getHandler(), lstRemove.get(i).getObject());
				}
			}
			
			lstRemove = null;
			wrapper = null;
		}
		
		public List<SuspensionWrapper> getSuspended()
		{
			if(mlstSuspended==null)
				mlstSuspended = new ArrayList<SuspensionWrapper>();
			return mlstSuspended;
		}
		
		/**
		 * Removes every entry for the handler, not just the first. After each removal, i and iM
		 * step back so the element shifted into slot i is checked; for [A,B,A], removing A leaves
		 * [B].
		 */
		public void removeSuspended(HandlingModel handler)
		{
			SuspensionWrapper wrapper = null;
			synchronized(getSuspended())
			{
				for(int i = 0, iM = getSuspended().size(); i<iM; i++)
				{
					wrapper = getSuspended().get(i);
					if(wrapper.getHandler().equals(handler))
					{
						getSuspended().remove(i);
						i--;
						iM--;
					}
				}
			}
			
			wrapper = null;
		}
		
		@Override
		public void runImpl() 
		{
			try
			{
				while(true)
				{
					// A suspension ends up to about a second after the handler stops reporting
					// suspended. The loop exits only when sleepAndCheck throws
					// InterruptedException.
					sleepAndCheck(1000L);
					
			    	checkSuspended();
				}
			}
			catch(InterruptedException e)
			{}
		}
		
	}
	
}
