/*
 * Runs a workflow on the server side. Sources started by doStart report detected files, FTP files,
 * emails, assets and timer ticks through the sourceHandle callbacks. Each callback checks the
 * backend for an existing queue entry and, if there is none, wraps the item in a
 * ServerHandlingModel and queues it. queueUpdate reads this workflow's queued handlers from the
 * database, drops weak-reference duplicates, and starts one HandleThread per object while the
 * processing count is below the concurrency limit. Every HandleThread ends in addHandled or
 * setSuspended, and both reach stopHandle, which frees the slot and schedules another queueUpdate
 * on the Swing event thread. The handler map, keyed by object ID and locked on itself, is the
 * shared state, together with the processing and queue counts.
 */
package se.obmevo.corbit.core;

import com.pelbera.AVersionModel;
import com.pelbera.IPropertyModel;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javafx.beans.value.ChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;

import se.obmevo.IItemWrapper;
import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.AdvancedLogger;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.FTTimerObject;
import se.obmevo.corbit.common.HandlingEvent;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowSourceListener;
import se.obmevo.corbit.common.IWorkflowSourceModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.common.StationRunningState;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;
import se.obmevo.corbit.common.WorkflowMapLinkModel;
import se.obmevo.corbit.common.notification.ASystemNotification;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.corbit.core.util.WComponentLogUtil;
import se.obmevo.corbit.migrate.MigrationV6Util;
import se.obmevo.corbit.stationcomponent.source.ServerSourceEmail;
import se.obmevo.corbit.stationcomponent.source.ServerSourceFTP;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.ftp.LFtpFile;

/**
 * Acts as the listener of its own sources and as the thread ID holder for the threads it creates.
 * Most fields are transient and are built lazily by their getters, so a deserialized instance
 * starts with them empty.
 */
public class ServerWorkflowModel extends AWorkflowModel
                                 implements IWorkflowSourceListener, Serializable, ThreadIDHolder
{
  private static final long  serialVersionUID = 1L;
  
  /**
   * Counter that setActive raises on every real change of the active flag. HandleThread and
   * WorkflowThread instances receive the value current when they are created, and
   * getCurrentThreadID reports the latest value for the workflow key.
   */
  private transient int    THREAD_ID_WORKFLOW = 0;
  /**
   * Thread class key passed to every thread this model creates and matched by getCurrentThreadID.
   * Any other key gets ID 0.
   */
  private transient String THREAD_WORKFLOW_KEY = "workflow";  
  
  private static final long MAX_CACHE_FILE_SIZE = 2097152;

  private transient EventListenerList        mlistenerList;
  private transient PropertyChangeListener   mlistenerSourceChange;
  private transient PropertyChangeListener   mlistenerWorkflowChange;
  private transient ChangeListener<? super Number>        mlistenerState;
  private transient PropertyChangeListener   mlistenerObjectChange;    
  private transient boolean                  mfCacheLoaded;
  private transient WorkflowHandleThreadGroup
                                             mthrgrp;
  private transient WorkflowThread           mthrWorkflow;
  /**
   * Running handler threads keyed by the handler's object ID. An ID present here stops startHandle
   * from starting a second thread for the same object.
   */
  private transient Map<String, HandleThread>
                                             mmapHandling;
  /**
   * Flag flipped by setActive only after the workflow thread, if any, has been started.
   */
  private transient boolean                  mfActive;
  private AdvancedLogger                     mloggerAdv;
  
  /**
   * With this flag we know if the current model running, active, etc. state
   * has been set by the server, or externally.
   */
  private boolean                            mfServerInitiated = false;
  
  
  /**
   * Wires the model to the server. Setting the running state to RUNNING asks the workflow manager
   * to start the workflow, STOPPED asks it to stop, and any other state only logs the transition.
   */
  public ServerWorkflowModel()
  {
    // Set component util and register running state listener
    workflowComponentUtilProperty().set(CorbitServer.getWComponentManager());
    runningStateProperty().addListener((observable, oldState, newState) -> 
    {
      this.log(Level.FINER, new StringBuilder("Running state changed: ").append(oldState)
                                                                        .append(" &rarr; ")
                                                                        .append(newState)
                                                                        .toString());
      if(newState == StationRunningState.RUNNING)
      {
        CorbitServer.getWorkflowManager().doStartWorkflow(this);
      }
      else if(newState == StationRunningState.STOPPED)
      {
        CorbitServer.getWorkflowManager().doStopWorkflow(this);
      }
    });
  }
  
  /**
   * Ends the handling of an object as a failure. stopHandle runs first, so the thread slot is
   * released and a queue check is scheduled before the error count and the handler manager are
   * updated. The object-done event then goes out, and a daemon PostFailureThread starts with the
   * failure reason, for example failureSuspension when called from setSuspended.
   */
  @SuppressWarnings("oracle.jdeveloper.java.strict-mode")
  public void addFailed(HandlingModel handler, final String strFailureReason)
  {
    PostFailureThread thrFailure = null;
    
    stopHandle(handler);
    setHandledErrorCount(getHandledErrorCount() + 1);
    log(Level.INFO, "Object ", handler.getObjectID(), " failed and will be removed from queue.");

    // The handler manager records the failure before listeners receive the done event.
    CorbitServer.getHandlerManager().objectFailed(this, handler, handler.getSourceObject());
    
    fireObjectDone(handler);
    
    thrFailure = new PostFailureThread(handler, handler.getSourceObject(), strFailureReason);
    thrFailure.start();
    thrFailure = null;
  }
  
  /**
   * Completes a successful run of a HandleThread. Before releasing the slot it checks downloaded
   * FTP objects: if the handler still has a local copy record but that local file no longer
   * exists, a deleteFTP event is recorded and the remote file is deleted through the FTP source.
   * Any exception in that check is printed, and completion continues.
   */
  public void addHandled(HandleThread thr)
  {
    HandlingModel handler = thr.getHandler();
    HandlingEvent eventTmp = null;
    
    // Check if local FTP file is still present, and if it is not, also delete the FTP file 
    if((handler.getFTPFile() != null) && handler.isDownloaded(handler.getFTPFile().getObjectID()))
    {
      try
      {
        handler.log(Level.FINE, 
                    new StringBuilder("Checking if local FTP file is still present, has local FTP file: ")
                      .append(handler.getLocalFtpFile(handler.getFTPFile(), false) != null)
                      .append((handler.getLocalFtpFile(handler.getFTPFile(), false) == null) ? "" : 
                                new StringBuilder(", local file (")
                                        .append(handler.getLocalFtpFile(handler.getFTPFile(), false))
                                        .append(") exists: ")
                                        .append(handler.getLocalFtpFile(handler.getFTPFile(), false).fileExists())
                                        .toString())
                      .toString());
                      
        // Only a local record whose file has disappeared triggers the remote delete. A handler
        // with no local record at all leaves the FTP server untouched.
        if(handler.getLocalFtpFile(handler.getFTPFile(), false) != null &&
           !handler.getLocalFtpFile(handler.getFTPFile(), false).fileExists())
        {
          handler.log(Level.FINE, "Local FTP is no longer present, deletiing on FTP server as well");
          
          // The source is cast to ServerSourceFTP without a type check, so this branch relies on
          // FTP files coming only from handlers whose source is an FTP source.
          if(handler.getSource() != null)
          {
            // Adds event for this
            eventTmp = new HandlingEvent(handler.getSourceObject());
            eventTmp.setType("deleteFTP");
            CorbitServer.getHandlerManager().addEvent(handler, eventTmp);
            
            ((ServerSourceFTP)handler.getSource()).deleteFtpFile(handler.getFTPFile());
          }
        }
      }
      catch(Exception e)
      {
        e.printStackTrace(); 
      }
    }
    
    stopHandle(handler);
    
    // Ignored objects are counted separately from handled ones. In both cases listeners receive
    // the object-done event afterwards.
    if(handler.isIgnored())
    {
      CorbitServer.getHandlerManager().objectIgnored(this, handler, handler.getSourceObject());
      setHandledIgnoredCount(getHandledIgnoredCount() + 1);
    }
    else
    {
      CorbitServer.getHandlerManager().objectHandled(this, handler, handler.getSourceObject());
      setHandledOkCount(getHandledOkCount() + 1);
    }
    fireObjectDone(handler);
    handler = null;
    eventTmp = null;
    
  }
  
  /**
   * During initial loading only the status listener is attached. Otherwise the handler manager is
   * told the object is queued, and later, on the Swing event thread, the queue is re-evaluated
   * with cache saving and listeners get an object change.
   */
  private void addToQueue(HandlingModel handler, boolean fInitialLoading)
  {
    if(!fInitialLoading)
    {
      CorbitServer.getHandlerManager().objectQueued(this, handler, handler.getSourceObject());
    }
    // stopHandle removes this same cached listener instance, which keeps the add and remove calls
    // paired for each handler.
    handler.addPropertyChangeListener("status", getListenerObjectChange());
    
    // Update the queue and notify listeners
    if(!fInitialLoading)
    {
      SwingUtilities.invokeLater(() -> 
            {
              queueUpdate(true);
              fireObjectChange(handler);
            });
    }
  }
  
  public void addWorkflowListener(ServerWorkflowListener listener)
  {
    getListenerList().add(ServerWorkflowListener.class, listener);
  }


  /**
   * Converts two older model properties into workflow map content and removes each property once
   * processed, so the conversion runs only once per stored model. A non-numeric ID in either list
   * makes Integer.parseInt throw out of this method before that property is removed.
   */
  @Override
  protected void checkModelPropertiesImpl()
  {
    super.checkModelPropertiesImpl();
    int iIDTmp;
    String strOld = null;
    IPropertyModel modSource = null;
    StringTokenizer tokenSource = null;
    
    // Get old source IDs and add the converted sources as workflow items
    strOld = getModelProperty("sourceList", "");
    // sourceList holds comma-separated old IDs. For example, "3,7" looks up old source models 3
    // and 7 and appends each one found as an AWorkflowSourceModel to the workflow items. IDs
    // without a converted model are only logged.
    if(strOld.length() > 0)
    {
      tokenSource = new StringTokenizer(strOld, ",");
      while(tokenSource.hasMoreElements())
      {
        iIDTmp = Integer.parseInt(tokenSource.nextToken());
        modSource = MigrationV6Util.getOldModel(iIDTmp, AWorkflowSourceModel.class);
        if(modSource != null)
        {
          if(modSource instanceof AWorkflowSourceModel)
          {
            log(Level.FINER, "Adds source from old source list entry ID <i>" + iIDTmp +
                "</i>: " + modSource.getName() + "; VCID: " + ((AVersionModel)modSource).getVCID());
            getWorkflowMap().getWorkflowItems().add((AWorkflowSourceModel)modSource);
          }
        }
        else
        {
          log(Level.WARNING, "Could not find any converted source for ID <i>" + iIDTmp + "</i>");
        }
      }
      tokenSource = null;
      modSource = null;
      removeModelProperty("sourceList");
    }
    // END Sources
    
    
    // Process old filter/action tree
    strOld = getModelProperty("filterActionTree", "");
    // filterActionTree has the form filterIDs#actionGroups. Filters are split on commas and groups
    // on '|'; each group is a comma list of action IDs for the filter at the same position. With
    // no '#', both tokenizers are empty and nothing is converted, but the property is still
    // removed.
    if(strOld.length() > 0)
    {
      log(Level.FINER, "Converts old filter/action tree: <b>" + strOld + "</b>");
      // Example: "1,2#5,6|7" gives filter 1 with actions 5 and 6, and filter 2 with action 7. The
      // resulting links are INITIAL to filter 1, filter 1 passon to filter 2, filter 1 pass to
      // action 5, action 5 passon to action 6, and filter 2 pass to action 7.
      StringTokenizer tokenFilter = new StringTokenizer(strOld.indexOf("#") == -1 ? "" : strOld.substring(0, strOld.indexOf("#")), ",");
      StringTokenizer tokenAction = new StringTokenizer(strOld.indexOf("#") == -1 ? "" : strOld.substring(strOld.indexOf("#") + 1), "|");
      StringTokenizer token = null;
      IPropertyModel modFilter = null;
      AStationFilterModel modFilterPrevious = null;
      IPropertyModel modAction = null;
      AWorkflowActionModel modActionPrevious = null;
      WorkflowMapLinkModel link = null;
      boolean fFirstFilter = true;
      String strVCID = null;
      String strActionOldList = null;
      
      while(tokenFilter.hasMoreElements())
      {
        iIDTmp = Integer.parseInt(tokenFilter.nextToken());
        
        strActionOldList = "";
        // The action group is read before the filter lookup, so a filter ID that cannot be found
        // still consumes its group and later filters stay paired with the right actions. A filter
        // with no group, when there are fewer '|' parts than filters, makes nextToken throw, and
        // that filter gets no actions.
        try
        {
          strActionOldList = tokenAction.nextToken().trim();
          token = new StringTokenizer(strActionOldList, ",");
        }
        catch(Exception e)
        {
          token = null;
        }
        
        modFilter = MigrationV6Util.getOldModel(iIDTmp, AStationFilterModel.class);
        // Reset for each filter, so the first action of every group links from its filter's pass
        // connector rather than from the previous filter's last action.
        modActionPrevious = null;
        if(modFilter != null)
        {
          log(Level.FINER, "Found old filter entry for ID " + iIDTmp + ", <b>" + 
             modFilter.getName() + "</b>, has action list: " + strActionOldList);
          
          if(modFilter instanceof AStationFilterModel)
          {
            strVCID = ((AStationFilterModel)modFilter).getVCID();
            
            // Set as workflow items
            try
            {
              // If the copy fails, the original model is kept. In either case the old VCID read
              // just above is written back onto whichever model is used.
              modFilter = ((AStationFilterModel)modFilter).createCopy();
            }
            catch (InstantiationException | IllegalAccessException | IOException e)
            {
              // Ignored, the original model is used
            }
            
            ((AStationFilterModel)modFilter).setVCID(strVCID);
            
            // Only the first filter actually found gets the INITIAL link. Filters that are missing
            // or of the wrong type do not move modFilterPrevious, so the chain links straight past
            // them.
            if(fFirstFilter)
            {
              link = new WorkflowMapLinkModel("INITIAL", 
                                              "INITIAL", 
                                              ((AStationFilterModel)modFilter).getVIID(), 
                                              ((AStationFilterModel)modFilter).getConnectorInputUID());
            }
            else
            {
              link = new WorkflowMapLinkModel(modFilterPrevious.getVIID(), 
                                              modFilterPrevious.getConnectorPassonUID(),
                                              ((AStationFilterModel)modFilter).getVIID(), 
                                              ((AStationFilterModel)modFilter).getConnectorInputUID());
            }
            getWorkflowMap().getWorkflowItems().add((IWComponentModel)modFilter);
            getWorkflowMap().getWorkflowLinks().add(link);
            
            modFilterPrevious = (AStationFilterModel)modFilter;
            fFirstFilter = false;
            
            // Check actions
            while(token != null && token.hasMoreElements())
            {
              iIDTmp = Integer.parseInt(token.nextToken());
              modAction = MigrationV6Util.getOldModel(iIDTmp, AWorkflowActionModel.class);
              
              if(modAction != null)
              {
                log(Level.FINER, "Found old action entry for ID " + iIDTmp + ", <b>" + 
                   modAction.getName() + "; VCID: " + ((AVersionModel)modAction).getVCID());
                
                try
                {
                  if(modAction instanceof AWorkflowActionModel)
                  {
                    strVCID = ((AWorkflowActionModel)modAction).getVCID();
                    
                    // Set as workflow items
                    try
                    {
                      // Unlike the filter case, a failed copy is logged as severe. The original
                      // action model is then used with its VCID set again.
                      modAction = ((AWorkflowActionModel)modAction).createCopy();
                    }
                    catch (InstantiationException | IllegalAccessException | IOException e)
                    {
                      log(Level.SEVERE, "Could not create action copy", e);
                    }
                    ((AWorkflowActionModel)modAction).setVCID(strVCID);
                     
                    if(modActionPrevious != null)
                    {
                      link = new WorkflowMapLinkModel(modActionPrevious.getVIID(), 
                                                      modActionPrevious.getConnectorPassonUID(),
                                                      ((AWorkflowActionModel)modAction).getVIID(), 
                                                      ((AWorkflowActionModel)modAction).getConnectorInputUID());
                    }
                    else
                    {
                      link = new WorkflowMapLinkModel(((AStationFilterModel)modFilter).getVIID(), 
                                                      ((AStationFilterModel)modFilter).getConnectorPassUID(),
                                                      ((AWorkflowActionModel)modAction).getVIID(), 
                                                      ((AWorkflowActionModel)modAction).getConnectorInputUID());
                    }
                    
                    getWorkflowMap().getWorkflowItems().add((IWComponentModel)modAction);
                    getWorkflowMap().getWorkflowLinks().add(link);
                    
                    modActionPrevious = (AWorkflowActionModel)modAction;
            
                  }
                  else
                  {
                    log(Level.WARNING, "Old setup detected. The old action ID ", iIDTmp, 
                              " was found but that ID is not an action: ",
                              modAction);
                  }
                }
                catch(Throwable e)
                {
                  log(Level.SEVERE, "Could not add converted action", e);
                }                
              }
              else
              {
                log(Level.WARNING, "Old setup detected. The old action ID ", iIDTmp, 
                                      " was found but no plugin was found in the system with this ID");
              }
            } 

          }
          else
          {
            log(Level.WARNING, "Old setup detected. The old filter ID ", iIDTmp, 
                                  " was found but that ID is not a filter: ",
                                  modFilter);
          }
        }
        else
        {
          log(Level.WARNING, "Old setup detected. The old filter ID ", iIDTmp, 
                                " was found but no old plugin was found in the system with this ID");
        }
      }
      
      
      
      tokenFilter = null;
      tokenAction = null;
      token = null;
      modFilter = null;
      modFilterPrevious = null;
      modAction = null;
      modActionPrevious = null;
      strVCID = null;
      
      removeModelProperty("filterActionTree");
    }
    // END filter/action
    
  }
  
  /**
   * Starts every workflow item of category SOURCE through setSourceRunning. It then runs
   * queueUpdate without cache saving, so objects already queued in the backend can start at once
   * if the workflow is running.
   */
  public void doStart()
  {
    List<IWComponentModel> lstWI = getWorkflowMap().getWorkflowItems();
    
    log(Level.INFO, "Starts workflow");
    
    // Create a source thread and assign this object as listener
    int iM = lstWI.size();
    for(int i = 0; i < iM; i++)
    {
      if(lstWI.get(i).getCategory() == WorkflowComponentCategoryType.SOURCE)
      {
        log(Level.FINE, "Starts source ", lstWI.get(i).getName());
                      
        setSourceRunning((IWorkflowSourceModel)lstWI.get(i), true);
      }
    }
    
    queueUpdate(false);

    lstWI = null;
  }
  
  /**
   * Stops only the sources. Handler threads already running are not touched here and finish
   * through their own completion path.
   */
  public void doStop()
  {
    List<IWComponentModel> lstWI  = getWorkflowMap().getWorkflowItems();
    
    log(Level.FINEST, "Stops workflow");

    int iM = lstWI.size();    
    for(int i = 0; i < iM; i++)
    {
      if(lstWI.get(i).getCategory() == WorkflowComponentCategoryType.SOURCE)
      {
        log(Level.FINE, "Stops source ", lstWI.get(i).getName());

        setSourceRunning((IWorkflowSourceModel)lstWI.get(i), false);
      }
    }
  }

  /**
   * EventListenerList stores listener class and listener as pairs, so even indices hold classes
   * and the following index holds the listener. With two listeners the array length is 4, iM is 3,
   * and i takes the values 0 and 2. A null array gives iM 0 and no calls.
   */
  protected void fireObjectChange(HandlingModel obj)
  {
    Object[] rglistener = getListenerList().getListenerList();

    int iM = (rglistener == null) ? 0 : (rglistener.length - 1);
    for(int i = 0; i < iM; i += 2)
    {
      if(rglistener[i] == ServerWorkflowListener.class)
      {
        ((ServerWorkflowListener)rglistener[i + 1]).workflowObjectChange(this, obj);
      }
    }

    rglistener = null;
  }

  /**
   * Uses the same pair walk as fireObjectChange but logs the handler as HTML first. addFailed and
   * addHandled call it after stopHandle has released the slot.
   */
  protected void fireObjectDone(HandlingModel obj)
  {
    Object[] rglistener = getListenerList().getListenerList();

    log(Level.FINE, LogUtil.wrapCollapsible("Fires object done", obj.toHTMLString()));
    
    int iM = (rglistener == null) ? 0 : (rglistener.length - 1);
    for(int i = 0; i < iM; i += 2)
    {
      if(rglistener[i] == ServerWorkflowListener.class)
      {
        ((ServerWorkflowListener)rglistener[i + 1]).workflowObjectDone(this, obj);
      }
    }

    rglistener = null;
  }
  
  /**
   * Uses the same pair walk for suspension changes. setSuspended and suspensionEnd call it.
   */
  public void fireSuspensionChange(HandlingModel obj)
  {
    Object[] rglistener = getListenerList().getListenerList();

    int iM = (rglistener == null) ? 0 : (rglistener.length - 1);
    for(int i = 0; i < iM; i += 2)
    {
      if(rglistener[i] == ServerWorkflowListener.class)
      {
        ((ServerWorkflowListener)rglistener[i + 1]).workflowObjectSuspensionChange(this, obj);
      }
    }

    rglistener = null;
  }
  
  /**
   * Created on first use around getLogger() and reused for later calls.
   */
  public AdvancedLogger getAdvancedLogger()
  {
    if(mloggerAdv == null)
    {
      mloggerAdv = new AdvancedLogger(getLogger());
    }
    return mloggerAdv;
  }
  
  /**
   * Returns the newest workflow thread ID for the workflow key and 0 for any other key. Threads
   * created before the latest setActive toggle hold a smaller ID than the one returned here.
   */
  public int getCurrentThreadID(String strThreadClass)
  {
    if(THREAD_WORKFLOW_KEY.equals(strThreadClass))
    {
      return THREAD_ID_WORKFLOW;
    }
    
    return 0;
  }

  /**
   * Created on first use. The map object returned here is also the lock used by startHandle and
   * stopHandle.
   */
  private Map<String, HandleThread> getHandlers()
  {
    if(mmapHandling == null)
    {
      mmapHandling = new HashMap<String, HandleThread>();
    }
    return mmapHandling;
  }
  
  /**
   * Built lazily because the field is transient.
   */
  protected EventListenerList getListenerList()
  {
    if(mlistenerList == null)
    {
      mlistenerList = new EventListenerList();
    }
    
    return mlistenerList;
  }
  
  /**
   * Listener that forwards status changes of a handler to the workflow 
   * listeners.
   */
  private PropertyChangeListener getListenerObjectChange()
  {
    if(mlistenerObjectChange == null)
    {
      // Every status change of a queued or running handler is forwarded to workflow listeners as
      // an object change event.
      mlistenerObjectChange = new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          HandlingModel handler = (HandlingModel)evt.getSource();
          fireObjectChange(handler);
          
          handler = null;
        }
      };
    }
    
    return mlistenerObjectChange;
  }
  
  private PropertyChangeListener getListenerSourceChange()
  {
    if(mlistenerSourceChange == null)
    {
      mlistenerSourceChange = new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
        }
      };
    }
    
    return mlistenerSourceChange;
  }
  
  /**
   * Scans all workflow items without stopping at a match, so if several sources share a VCID the
   * last one in list order is returned. Returns null when no source matches.
   */
  public AWorkflowSourceModel getSourceWithVCID(String strVCID)
  {
    AWorkflowSourceModel source = null;
    
    for(IWComponentModel mod : getWorkflowMap().getWorkflowItems())
    {
      if(mod.getCategory() == WorkflowComponentCategoryType.SOURCE && mod.getVCID().equals(strVCID))
      {
        source = (AWorkflowSourceModel)mod;
      }
    }
    
    return source;
  }
  
  /**
   * Queues a newly detected object through addToQueue and returns the value that the sourceHandle
   * methods pass back to the source.
   */
  private boolean handle(HandlingModel handler)
  {
    boolean fAdded = false;
    boolean fHandled = false;
    
    if(!fHandled)
    {
      addToQueue(handler, false);
      fAdded = true;        
    }
    else
    {
      if(handler.getSource() != null)
      {
        log(Level.FINER, LogUtil.wrapCollapsible("Source is notified that object is already handled", handler.getObjectInfoHTML()));
        handler.getSource().reportHandled(handler.getSourceObject());
      }
      else
      {
        log(Level.WARNING, "No source to notify that object is already handled");
      }
    }
    
    return fAdded;
  }
  
  public boolean isActive()
  {
    return mfActive;
  }
    
  /**
   * Asks the backend for this workflow's handlers from the given source that have the same object
   * ID and are queued, suspended or being handled, passing -1 as the numeric limit. It then
   * compares each result with the detected object until one of the branches below applies.
   */
  private boolean isInQueue(IItemWrapper obj, String strSourceVCID)
  {
    List<HandlingModel> lstQueue = CorbitServer.getDBServer().getHandlerHandling().getHandlingModels(obj.getObjectID(),
                                                                                                     getVCID(), 
                                                                                                     strSourceVCID,
                                                                                                     Arrays.asList(new Integer[]{HandlingModel.STATUS_QUEUED, HandlingModel.STATUS_SUSPENDED, HandlingModel.STATUS_HANDLING}), 
                                                                                                     -1,
                                                                                                     getLogger());
    
    boolean fInQueue = false;
    int iCompare = 0;
    boolean fQueueUpdate = false;
    
    if(lstQueue != null)
    {
      try
      {
        int i = 0;
        int iM = lstQueue.size();
        while(i < iM)
        {
          // Results 0 and 10 count as already queued, with nothing changed. Results 1, 11 and 12
          // also count as queued but replace the stored source object with the detected one, and
          // 11 or 12 also schedule a queue update. Any other result moves on to the next entry.
          iCompare = lstQueue.get(i).compareWorkflowObject(obj, false);
          log(Level.FINER, "Checks if " + obj.getObjectID() + " is in queue, compares with object in backend: " + iCompare);
          if(iCompare == 0 ||
             iCompare == 10)
          {
            fInQueue = true;
            break;
          }
          else if(iCompare == 1 || 
                  iCompare == 11 || 
                  iCompare == 12) 
          {
            // Replace the queued source object with the detected one
            lstQueue.get(i).setSourceObject(obj);
            if(iCompare == 11 || 
               iCompare == 12)
            {
              fQueueUpdate = true;
            }
            fInQueue = true;
            break;
          }
          i++;
        }
      }
      catch(Exception e)
      {
        // An exception during comparison is printed, and the method returns whatever it had found
        // before the exception.
        e.printStackTrace();
      }
    }
    
    
    
    // The update runs later on the Swing event thread with cache saving, outside the source
    // callback that called this method.
    if(fQueueUpdate)
    {
      SwingUtilities.invokeLater(() -> 
      {
        queueUpdate(true);
      });
    }
    
    lstQueue = null;
    
    return fInQueue;
  }
  
  public boolean isServerInitiated()
  {
    return mfServerInitiated;
  }
  
  /**
   * Pulls work from the backend queue. Nothing happens once the processing count has reached
   * getMaxConcurrentHandling(). For example, with a limit of 3 and 1 thread running, the queued
   * handlers are loaded and at most 2 are started.
   */
  public void queueUpdate(boolean fSaveCache)
  {    
    List<HandlingModel> lstQueue = null;

    int iMaxConcurrent = getMaxConcurrentHandling();
    
    if(getProcessingCount() < iMaxConcurrent)
    {
      try
      {
        lstQueue = CorbitServer.getDBServer().getHandlerHandling().getHandlingModels(null,
                                                                                     getVCID(), 
                                                                                     null, 
                                                                                     Arrays.asList(new Integer[]{HandlingModel.STATUS_QUEUED}),
                                                                                     -1, 
                                                                                     getLogger());
      }
      catch(Exception e)
      {
        log(Level.SEVERE, "Queue check error", e);
      }
      
      // ========================================================================================
      // ~ Check to see that the queued objects has equals in both strong and 
      // weak references
      // ========================================================================================
      log(Level.FINE, "Queue check, currently ", (lstQueue == null) ? "[NULL]" : "" + lstQueue.size(), 
              " objects in queued state");
      int iM = lstQueue.size();
      
      for(int i = 0; i < iM; i++)
      {
        try
        {
          // Only weak-reference entries are compared against later entries. A
          // compareWorkflowObject result of 0 or more is treated as the same object.
          if(lstQueue.get(i).getSourceObject().isWeakReference())
          {
            
          // ========================================================================================
            // ~ comparison loop: Detect double / sim references
            // ========================================================================================
            for(int j = i + 1; j < iM; j++)
            {
              int iCompare = lstQueue.get(j).compareWorkflowObject(lstQueue.get(i));
              if(iCompare >= 0)
              {
                // found equal objects in both weak and strong form.
                if(lstQueue.get(j).getSourceObject().isWeakReference())
                {
                  // Two equal weak references, remove one of them and do not 
                  // increase j.
                  log(Level.FINE, "Found double weak references in queue for " + lstQueue.get(j) +
                      ", removing one");               
                  // When both entries are weak, the later one is dropped from this list and the
                  // inner scan stops. A third copy of the same object is therefore left for a
                  // later i or a later call.
                  lstQueue.remove(j);
                  iM--;
                  break;
                }
                else
                {
                  // found one weak and one normal reference, remove the weak 
                  // one!
                  log(Level.FINE, "Found both weak and strong references in queue for " + lstQueue.get(j) +
                      ", removing the weak reference");
                  // When a weak entry has a strong twin, the weak one at i is dropped and i is
                  // decremented, so the loop increment revisits the entry that moved into slot i.
                  // Example: with weak A at 0 and strong A at 2, entry 0 is removed, i becomes -1,
                  // and the next round checks the former entry 1 at index 0.
                  lstQueue.remove(i);
                  i--;
                  iM--;
                  break;
                }
              } // ~ if(end): iCompare
            } // ~ for(end): j
            
          } // ~ if(end): obj is weak ref
              
        }
        catch(Throwable e)
        {
          // Ignored, the entry is left in the queue
        }
        
      } // ~ for:end, weak references
      
      
      // The queue count is set from the de-duplicated list before any handler starts. startHandle
      // then lowers it by one for each thread it starts.
      setQueueCount(lstQueue.size());
      if(isRunning())
      {
        int iM2 = lstQueue.size();
        // getProcessingCount() is read again every round because startHandle raises it, so the
        // loop stops once the limit is reached. Entries whose object ID already has a thread are
        // skipped by startHandle and do not raise the count.
        for(int i = 0; getProcessingCount() < iMaxConcurrent && i < iM2; i++)
        {
          try
          {
            log(Level.FINE, LogUtil.wrapCollapsible(new StringBuilder("Starts handling from queue: <b>")
                                                        .append(lstQueue.get(i).getSourceObject().getName())
                                                        .append("</b>")
                                                        .toString(),
                                                    lstQueue.get(i).getObjectInfoHTML()));
            startHandle(lstQueue.get(i));
          }
          catch(Throwable e)
          {
            log(Level.SEVERE, "Error when checking queue object " + lstQueue.get(i), e);
          }
        }
        
        log(Level.FINE, "Queue check is done, current processing count: " + 
                getProcessingCount());
      }
      else
      {
        // Workflow is not running, do not take from queue
        log(Level.WARNING, "Queue check is not done since workflow is not running");
      }
    }

    lstQueue = null;
  }
  
  public void removeWorkflowListener(ServerWorkflowListener listener)
  {
    getListenerList().remove(ServerWorkflowListener.class, listener);
  }
  
  /**
   * Does nothing when the flag already has the requested value. On a real change the thread ID is
   * raised first, so a new WorkflowThread gets the new ID. Activation starts that thread with the
   * given initial delay before the flag is set; deactivation only logs and clears the flag.
   */
  public void setActive(boolean fActive, long lInitialDelay)
  {
    if(isActive() == fActive)
    {
      // Already in correct state
      return;
    }
    
    THREAD_ID_WORKFLOW++;
    
    if(fActive)
    {
      log(Level.INFO, "Activating workflow <b>", getName(), "</b>");
      
      mthrWorkflow = new WorkflowThread(THREAD_ID_WORKFLOW, this, THREAD_WORKFLOW_KEY, lInitialDelay);
      mthrWorkflow.start();
    }
    else
    {
      log(Level.INFO, "Deactivating ", getName());
    }
    
    mfActive = fActive;
  }
  
  public void setRunningState(StationRunningState state)
  {
    super.setRunningState(state);
  }
  
  /**
   * Changes to runningState are silently dropped until setServerInitiated has been called. Every
   * other key passes through unchanged.
   */
  @Override
  protected void setModelProperty(String strKey, String strValue, boolean fEncodePasswords)
  {
    if("runningState".equals(strKey) && !isServerInitiated())
    {
      // Do not allow any clients to change the running state of the model
      return;
    }
    
    super.setModelProperty(strKey, strValue, fEncodePasswords);
  }
  
  /**
   * Marks that the state of this model is set by the server itself, so that
   * changes of the running state are accepted.
   */
  public void setServerInitiated()
  {
    // Nothing in this class clears the flag. Because the field is not transient, it is also
    // written out when the model is serialized.
    mfServerInitiated = true;
  }
  
  /**
   * Sets the running state of the source, a source which is running will check
   * for new items and try to add them to the workflow queue. If the source
   * is not running not new items are checked.
   */
  public void setSourceRunning(IWorkflowSourceModel source, boolean fRun)
  {
    // A source being started gets a fresh WComponentLogUtil tied to this workflow. A source being
    // stopped has its existing log util cleaned up, if it has one. In both cases this happens
    // before the source util changes the running state.
    if(fRun)
    {
      // Adds a log util for the source
      source.setLogUtil(new WComponentLogUtil(this, source));
    }
    else
    {
      if(source.getLogUtil() != null)
      {
        source.getLogUtil().cleanup();
      }
    }
    
    CorbitServer.getSourceUtil().setSourceRunning(this, source, fRun);
  }
  
  /**
   * Releases the slot first. A negative getSuspensionCountBeforeFailure() disables the limit.
   * Otherwise a handler whose suspension count has reached the limit fails; for example, limit 3
   * with count 3 goes to addFailed with reason failureSuspension.
   */
  public void setSuspended(final HandlingModel handler, final boolean fSuspend)
  {
    // Check that suspension is not over the limit, if this occurs we cancel the 
    // workflow object so that its error handling is started
    int iFailCount = getSuspensionCountBeforeFailure();
    
    stopHandle(handler);
    // addFailed calls stopHandle again. The map no longer holds the ID by then, so the processing
    // count is not lowered a second time.
    if(iFailCount >= 0 && handler.getSuspensionCount() >= iFailCount)
    {
      // cancel this object from further processing.
      addFailed(handler, "failureSuspension");
    }
    else
    {
      // Below the limit, the handler manager records the start of the suspension and listeners are
      // told. The object is not started again here; suspensionEnd later triggers the next queue
      // check.
      CorbitServer.getHandlerManager().objectSuspendedStart(this, handler, handler.getSourceObject());
      
      // Notify listeners about the suspension
      fireSuspensionChange(handler);
    }
    
    
  }
  
  /**
   * Called when a source thread activates. This model becomes the source's listener, so detections
   * arrive in the sourceHandle methods, and the cached property listener is attached as well.
   */
  public void sourceActivated(SourceThread thr)
  {
    log(Level.FINER, LogUtil.wrapCollapsible("Adds source listener to " + thr.getSource().getName(),
        thr.getSource().toHTMLString()));
    thr.getSource().addSourceListener(this);
    thr.getSource().addPropertyChangeListener(getListenerSourceChange());
  }
  
  /**
   * Removes the same cached listener instances that sourceActivated added, so the removal matches
   * the registration.
   */
  public void sourceDeactivated(SourceThread thr)
  {
    log(Level.FINER, LogUtil.wrapCollapsible("Removes source listener from " + thr.getSource().getName(),
        thr.getSource().toHTMLString()));
    thr.getSource().removeSourceListener(this);
    thr.getSource().removePropertyChangeListener(getListenerSourceChange());
  }

  public void sourceError(AWorkflowSourceModel source, ASystemNotification notification)
  {
  }
  
  /**
   * Returns true both when the asset is already queued, in which case isInQueue may have replaced
   * the entry's source object, and when a new handler was queued.
   */
  public boolean sourceHandleAsset(AWorkflowSourceModel source,
                                   PortfolioAssetModel asset, 
                                   SourceDetectedItem detectedItem)
  {
    boolean                  fHandle         = false;
    
    if(isInQueue(asset, source.getVCID()))
    {
      log(Level.FINER, "Notification about source asset detected: " + asset.getFileName() + ": asset is already in queue");
      fHandle = true;
    }
    else
    {
      log(Level.FINER, "Notification about source asset detected: " + asset.getFileName() + ": handler will be added to queue");
      
      HandlingModel handler = new ServerHandlingModel(getVCID(), source.getVCID(), asset, detectedItem);
      
      // Adds the asset itself as a bucket value
      try
      {
        // The asset's XML is stored as the strong bucket value Portfolio.Asset. If formatting
        // fails, the error is logged and the handler is still queued without that value.
        handler.setStrongBucketValue("Portfolio.Asset", 
                                     new BucketString(StringUtil.formatXML(asset.toXML())));
      }
      catch (TransformerException | IOException e)
      {
        log(Level.SEVERE, "Could not format asset XML", e);
      }
      
      fHandle = handle(handler);
      
      handler = null;
    }
    
    return fHandle;
  }
  
  /**
   * Follows the same check-then-queue pattern for emails; the new handler carries the full email
   * object.
   */
  public boolean sourceHandleEmail(AWorkflowSourceModel source,
                                   LEmailData email, 
                                   SourceDetectedItem detectedItem)
  {
    boolean                  fHandle         = false;
    
    if(isInQueue(email, source.getVCID()))
    {
      log(Level.FINER, "Notification about source email detected: " + email.toHTMLString() + ": file is already in queue");
      fHandle = true;
    }
    else
    {
      HandlingModel objWorkflow = new ServerHandlingModel(getVCID(), source.getVCID(), email, detectedItem);
      log(Level.FINER, "Notification about source email detected: " + email.toHTMLString() + ": file handling starts");
      
      fHandle = handle(objWorkflow);
      
      objWorkflow = null;
    }
    
    return fHandle;
  }
  
  /**
   * Follows the same check-then-queue pattern for local files detected by a source.
   */
  public boolean sourceHandleFile(AWorkflowSourceModel source,
                                  FTFile file, 
                                  SourceDetectedItem detectedItem)
  {
    boolean                  fHandle         = false;
    
    if(isInQueue(file, source.getVCID()))
    {
      log(Level.FINER, "Notification about source file detected: " + file + ": file is already in queue");
      fHandle = true;
    }
    else
    {
      log(Level.FINER, "Notification about source file detected: " + file + ": file handling starts");
      HandlingModel handler = new ServerHandlingModel(getVCID(), source.getVCID(), file, detectedItem);
      
      fHandle = handle(handler);
      
      handler = null;
    }
    
    return fHandle;
  }
  
  /**
   * Follows the same check-then-queue pattern for FTP files, without logging.
   */
  public boolean sourceHandleFTPFile(AWorkflowSourceModel source,
                                     LFtpFile fileFTP, 
                                     SourceDetectedItem detectedItem)
  {
    boolean                  fHandle         = false;
    
    if(isInQueue(fileFTP, source.getVCID()))
    {
      fHandle = true;
    }
    else
    {
      HandlingModel objWorkflow = new ServerHandlingModel(getVCID(), source.getVCID(), fileFTP, detectedItem);
      fHandle = handle(objWorkflow);
      objWorkflow = null;
    }
    
    return fHandle;
  }
  
  /**
   * Answers whether an email with the given ID should still be taken by the source. Only this
   * source's queued and suspended handlers are checked, not those currently being handled. A weak
   * reference never blocks; a strong entry whose email has the same ID makes the method return
   * false.
   */
  public boolean sourceHandleQuestion(AWorkflowSourceModel source, String strObjectID)
  {
    List<HandlingModel>         lstQueue        = null;
    LEmailData dataEmail        = null;
    boolean                  fIgnore         = false;
    
    // Check if this email is already in queue
    
    lstQueue = CorbitServer.getDBServer().getHandlerHandling().getHandlingModels(strObjectID,
                                                                                 getVCID(), 
                                                                                 source.getVCID(), 
                                                                                 Arrays.asList(new Integer[]{HandlingModel.STATUS_QUEUED, HandlingModel.STATUS_SUSPENDED}),
                                                                                 -1, 
                                                                                 getLogger());
    
    log(Level.FINER, "Checks to handle email with ID <b>", strObjectID, "</b>");
    int iM = lstQueue.size();
    for(int i = 0; i < iM; i++)
    {
      if(lstQueue.get(i).getSourceObject().isWeakReference())
      {
        log(Level.FINER, "Email <b>", strObjectID, "</b> has a weak reference in workflow, workflow wants to handle this");
      }
      else
      {
        dataEmail = lstQueue.get(i).getEmail();
        if(dataEmail != null && dataEmail.getObjectID().equals(strObjectID))
        {
          // Email is already in workflow, ignore
          log(Level.FINER, "Email <b>", strObjectID, "</b> is already found in station and will be ignored for further handling");
          fIgnore = true;
          break;
        }
      }
    }
    
    log(Level.FINER, "Email <b>", strObjectID, "</b> ", fIgnore ? "will be ignored for handling" : "should be handled in station");
    
    lstQueue = null;
    dataEmail = null;
    
    return !fIgnore;
  }
  
  /**
   * Every timer tick creates a new handler around a fresh FTTimerObject, with no detected item and
   * no duplicate check, so each tick can queue its own object.
   */
  public boolean sourceHandleTimer(AWorkflowSourceModel source)
  {
    boolean                  fHandle         = false;
    HandlingModel objWorkflow = new ServerHandlingModel(getVCID(), source.getVCID(), new FTTimerObject(), null);
    fHandle = handle(objWorkflow);
    objWorkflow = null;
    return fHandle;
  }
  
  public void sourceScanning(AWorkflowSourceModel source, boolean fScanning)
  {
  }
  
  public void sourceWaiting(AWorkflowSourceModel source, boolean fWaiting)
  {
  }

  /**
   * Works under the handler map lock. An object ID that already has a thread is skipped. Otherwise
   * the handler gets this workflow's VCID, a thread tagged with the current workflow thread ID is
   * registered, the processing count goes up and the queue count down by one, and the thread
   * starts. Because the thread starts inside the lock, its stopHandle call waits until
   * registration is finished.
   */
  private void startHandle(HandlingModel handler)
  {
    HandleThread thr = null;
    
    synchronized(getHandlers())
    {
      if(!getHandlers().containsKey(handler.getObjectID()))
      {
        handler.setWorkflowVCID(getVCID());
        
        // workflow, class, handler
        thr = new HandleThread(THREAD_ID_WORKFLOW, this, THREAD_WORKFLOW_KEY, handler);
        
          
        getHandlers().put(handler.getObjectID(), thr);
        setProcessingCount(getProcessingCount() + 1);
        setQueueCount(getQueueCount() - 1);
        
        thr.start();
      }
    }    
    thr = null;
  }
  
  /**
   * Removes the thread entry under the lock and lowers the processing count only if an entry
   * existed, so repeated calls for the same handler do not lower it again. The status listener is
   * then removed, listeners get a final object change, and a queue check without cache saving is
   * scheduled on the Swing event thread to fill the freed slot.
   */
  private void stopHandle(HandlingModel handler)
  {
    HandleThread thr = null;
      
    synchronized(getHandlers())
    {
      thr = getHandlers().remove(handler.getObjectID());
      
      handler.log(Level.FINE, "Stops handling thread: " + thr);
      if(thr != null)
      {
        setProcessingCount(getProcessingCount() - 1);
      }
    }
    
    // Remove status listener on handler
    handler.removePropertyChangeListener("status", getListenerObjectChange());
    fireObjectChange(handler);
    
    SwingUtilities.invokeLater(() -> {queueUpdate(false);});
    
    thr = null;
  }

  /**
   * Listeners hear about the suspension change, and the queue is checked again later on the Swing
   * event thread so the resumed object can be picked up.
   */
  public void suspensionEnd(HandlingModel handler)
  {
    fireSuspensionChange(handler);
    
    // Update the queue
    SwingUtilities.invokeLater(() -> {queueUpdate(false);});
  }
  
  /**
   * One thread per handled object, named after the object ID and tagged with the workflow thread
   * ID current when it was created.
   */
  public class HandleThread extends LThread
  {
    private HandlingModel mhandler;
    
    public HandleThread(int iThreadID, ServerWorkflowModel workflow, String strThreadClass, HandlingModel handler)
    {
      super(iThreadID, workflow, strThreadClass, "Handler " + handler.getObjectID());
      mhandler = handler;
    }
    
    private HandlingModel getHandler()
    {
      return mhandler;
    }
    
    /**
     * Runs the handling and settles the outcome in finally. Any Throwable from the handler
     * manager, the email re-read or ServerWorkflowUtil.handleObject leads to setSuspended;
     * otherwise addHandled runs. Both paths release this thread's slot through stopHandle before
     * the handler is shut down.
     */
    public void runImpl()
    {
      List<String>        lstActionVCID   = null;
      AStationFilterModel filter          = null;
      AWorkflowActionModel action         = null;
      boolean                  fError          = false;
      IItemWrapper            objHandle       = null;
      getHandler().getEmail();
      
      try
      {
        getHandler().log(Level.INFO, LogUtil.wrapCollapsible("<div class=\"primary\">Handling starts " + 
                                                                 (getHandler().getSourceObject() == null ? 
                                                                      "-No source object-" : 
                                                                      getHandler().getSourceObject().getName()) + 
                                                             "</div>", 
                                                             getHandler().getObjectInfoHTML()));
        fError = false;

        // Short pause before the handling starts
        sleepAndCheck(10);
        
        // The handler manager records that handling has started before any email re-read or
        // processing takes place.
        CorbitServer.getHandlerManager().objectHandling(getHandler(), getHandler().getSourceObject());
        // A queued e-mail is read back from the database with its ID, subject and sender only:
        // its source reads the message again (body, sent date, attachments, folder)
        if(getHandler().getEmail() != null && getHandler().getEmail().isWeakReference() && getHandler().getSource() instanceof ServerSourceEmail)
          ((ServerSourceEmail)getHandler().getSource()).readMessage(getHandler().getEmail());
        ServerWorkflowUtil.handleObject(getHandler());
      }
      catch(Throwable e)
      {
        fError = true;
        getHandler().log(Level.SEVERE, "Error when handling object", e);
      }
      finally
      {
        if(fError)
        {
          getHandler().log(Level.INFO, "<div class=\"" + (fError ? "danger" : "information") + "\">"
                              + "Handling suspended " + (getHandler().getSourceObject() == null ? 
                                                            "-No source object-" : 
                                                            getHandler().getSourceObject().getName())
                              + "</div>");
          setSuspended(getHandler(), true);
        }
        else
        {
          addHandled(this);
          
          // The logged duration is the handler's end time minus its start time in milliseconds;
          // for example, a start of 1500 and an end of 4000 give 2500 ms.
          getHandler().log(Level.INFO, "<div class=\"" + (fError ? "danger" : "information") + "\">"
                              + "Handling done " + (getHandler().getSourceObject() == null ? 
                                                       "-No source object-" : 
                                                       getHandler().getSourceObject().getName()) + " ["
                              + (getHandler().getHandlingEndTime() - getHandler().getHandlingStartTime())
                              + " ms]" + "</div>");
        }
        
        // Shutdown runs last on both paths, after the workflow has released the slot.
        getHandler().shutdown();
      }
      
      lstActionVCID   = null;
      filter          = null;
      action          = null;
      objHandle       = null;
    } 
  }
  
  /**
   * Daemon thread started by addFailed with the failed handler, its source object and the failure
   * reason.
   */
  public class PostFailureThread extends Thread
  {
    private HandlingModel mhandler = null;
    private IItemWrapper mobjHandle = null;
    private String mstrReason = null;

    
    public PostFailureThread(HandlingModel handler, IItemWrapper objHandle, String strReason)
    {
      // Placed in the thread group stored in LUtil under App.mainThreadGroup. As a daemon thread
      // it does not keep the JVM running.
      super((ThreadGroup)LUtil.get("App.mainThreadGroup"), "Post failure handle");
      setDaemon(true);
      
      mhandler = handler;
      mobjHandle = objHandle;
      mstrReason = strReason;
    }
    
    public void run()
    {
    }
  }
}
