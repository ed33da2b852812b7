/*
 * Tracks which workflows run each source and owns one SourceThread per workflow-source pair, held
 * in maps keyed by source VCID. setSourceRunning is the central path: it adds or removes the
 * workflow link and starts or drops the matching thread, and restartSource and forceScan reach the
 * threads through the same maps. Thread IDs are stored per "workflowVCID---sourceVCID" key and
 * returned through getCurrentThreadID to threads that were given this object as their holder.
 * checkSources starts one CheckDetectedThread per running source thread; that thread hands an item
 * to its source for handling once the item's checksum stays unchanged after its handle time.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.PelberaThread;
import com.pelbera.ThreadIDHolder;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.IWorkflowSourceModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.core.ServerSource;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.core.SourceDetectionThread;
import se.obmevo.corbit.core.SourceThread;
import se.obmevo.core.LUtil;

public class ServerSourceUtil implements ThreadIDHolder {
	
	/**
	 * Each call starts a new thread at once, built with the check-round ID that is current at
	 * construction time.
	 */
	private void checkDetectedItems(final IWorkflowModel workflow, final AWorkflowSourceModel source) {
		final CheckDetectedThread thr = new CheckDetectedThread(ID_CHECK_DETECTED, this, CLASS_CHECK_DETECTED, workflow, source);
		thr.start();
	}
	
	public void checkSources() {
		// The counter is raised once per round before any check thread is built, so all threads of
		// this round share the new ID, and getCurrentThreadID reports the newest round for the
		// check class.
		ID_CHECK_DETECTED++;
		// setSourceRunning takes this same lock, so no thread list can change while the check
		// threads are being started.
		synchronized (getSourceThreadMap()) {
			Set<String> setSource = new HashSet<String>();
			setSource.addAll(getSourceThreadMap().keySet());
			for (String strSourceVCID : setSource) {
				for (SourceThread thr : getSourceThreadMap().get(strSourceVCID)) {
					checkDetectedItems(thr.getWorkflow(), (AWorkflowSourceModel)thr.getSource());
				}
			}
			setSource = null;
		}
	}

	
	/**
	 * Only items that are both handled and marked source-removed are dropped. Matches are gathered
	 * first and removed in one removeAll after the loop, not during iteration.
	 */
	public static void cleanupDetectedItems(AWorkflowSourceModel source) {
		synchronized (source.sortedDetectedItems()) {
			List<SourceDetectedItem> lstRemove = new ArrayList<SourceDetectedItem>();
			for (SourceDetectedItem item : source.sortedDetectedItems()) {
				if (item.isHandled() && item.isSourceRemoved())
					lstRemove.add(item);
			}
			source.sortedDetectedItems().removeAll(lstRemove);
		}
	}

	/**
	 * Casting the millisecond clock to int keeps only its low 32 bits, so the ID can be negative.
	 * It overwrites any ID stored for the same workflow-source key, and getCurrentThreadID later
	 * returns it for that key.
	 */
	private int createNewThreadID(final ServerWorkflowModel workflow, final IWorkflowSourceModel source) {
		int iNew = (int)System.currentTimeMillis();
		getWorkflowSourceThreadID().put(getID(workflow, source), Integer.valueOf(iNew));
		return iNew;
	}

	/*
	 * This method forces a scan on all instances of a source, or only on the instance for a specific AWorkflow if one is provided
	 */
	public void forceScan(IWorkflowModel workflow, AWorkflowSourceModel source) {
		List<SourceThread> vthr = null;
		// A null workflow leaves the VCID null, so the loop triggers every thread of the source;
		// otherwise only threads whose workflow VCID matches are triggered.
		String strWorkflowVCID = (workflow == null) ? null:workflow.getVCID();
		synchronized(getSourceThreadMap()) {
			vthr = getSourceThreadMap().get(source.getVCID());
			// A source with no thread list gives zero iterations, so nothing is scanned.
			int iM = (vthr == null) ? 0:vthr.size();
			for (int i=0;i<iM;i++)
				if (strWorkflowVCID == null || vthr.get(i).getWorkflow().getVCID().equals(strWorkflowVCID))
					vthr.get(i).forceScan();
		}
		strWorkflowVCID = null;
		vthr = null;
	}


	@Override
	public int getCurrentThreadID(String strThreadClass) {
		if (CLASS_CHECK_DETECTED.equals(strThreadClass))
			return ID_CHECK_DETECTED;
		// The key scan behaves like a plain lookup: a class string matches only if it equals a
		// "workflowVCID---sourceVCID" key, the same string each SourceThread receives as its last
		// constructor argument. Unknown strings give 0.
		for (String strKey : getWorkflowSourceThreadID().keySet()) {
			if (strKey.equals(strThreadClass))
				return getWorkflowSourceThreadID().get(strKey).intValue();
		}
		return 0;
	}

	private String getID(final ServerWorkflowModel workflow, final IWorkflowSourceModel source) {
		// Example: workflow VCID "W1" and source VCID "S1" give "W1---S1". This key addresses the
		// thread ID map and is passed to each new SourceThread.
		return new StringBuilder().append(workflow.getVCID()).append("---").append(source.getVCID()).toString();
	}

	private synchronized SourceDetectionThread getSourceDetectionThread() {
		// Created lazily and reused until startDetectionThread discards a dead instance.
		if (mthrSourceDetection == null)
			mthrSourceDetection = new SourceDetectionThread();
		return mthrSourceDetection;
	}

	private Map<String, List<SourceThread>> getSourceThreadMap() {
		if (mmapSourceVCIDThread == null)
			mmapSourceVCIDThread = new HashMap<String, List<SourceThread>>();
		return mmapSourceVCIDThread;
	}

	private Map<String, List<ServerWorkflowModel>> getSourceWorkflowMap() {
		if (mmapSourceVCIDWorkflow == null)
			mmapSourceVCIDWorkflow = new HashMap<String, List<ServerWorkflowModel>>();
		return mmapSourceVCIDWorkflow;
	}

	private Map<String, Integer> getWorkflowSourceThreadID() {
		if (mmapWorkflowSourceThreadID == null)
			mmapWorkflowSourceThreadID = new ConcurrentHashMap<String, Integer>();
		return mmapWorkflowSourceThreadID;
	}

	public boolean isActive(final ServerWorkflowModel workflow, final IWorkflowSourceModel source) {
		boolean fExists = isActive(source);
		// Checks if source is present in the workflow
		if (fExists) {
			fExists = false;
			// The entry is known to exist here because isActive(source) has just confirmed the
			// key. Workflows are compared with equals.
			for (ServerWorkflowModel wm : getSourceWorkflowMap().get(source.getVCID())) {
				fExists = fExists || wm.equals(workflow);
				if (fExists)
					break;
			}
		}
		return fExists;
	}

	public boolean isActive(final IWorkflowSourceModel source) {
		// Keys are added by setSourceRunning and never removed in this class. A source whose
		// workflows have all been stopped therefore still counts as active, with an empty list.
		return getSourceWorkflowMap().containsKey(source.getVCID());
	}

	/*
	 * This method restarts the source with a new source thread and a new ID. If a workflow is provided that is present in multiple instances, 
	 * only the source in the specific workflow will be restarted
	 * If workflow == null, the source thread in all workflows will be restarted.
	 */
	public void restartSource(final ServerWorkflowModel workflow, final IWorkflowSourceModel source) {
		// The lock is reentrant, so the recursive calls and setSourceRunning can take it again on
		// this thread.
		synchronized (getSourceWorkflowMap()) {
			if (workflow == null) {
				// In case the workflow is null, all instances of the workflow where the source elements are present shall be restarted.
				List<ServerWorkflowModel> lstWorkflow = new ArrayList<ServerWorkflowModel>();
				// The list is copied because each recursive restart removes and re-adds the
				// workflow in this same live list through setSourceRunning. The source must
				// already have an entry, since the looked-up list is passed straight to addAll.
				lstWorkflow.addAll(getSourceWorkflowMap().get(source.getVCID()));
				if (LUtil.isLogging(Level.FINER))
					LUtil.log(Level.FINER, new StringBuilder().append("Restarts source ").append(source.getName())
							.append(" that is currently present in ").append(Integer.valueOf(lstWorkflow.size())).append(" workflows").toString());

				for (ServerWorkflowModel w : lstWorkflow) {
					restartSource(w, source);
				}
			} else {
				if (workflow != null)
					workflow.log(Level.FINE, new StringBuilder().append("Restarts source: ").append(source.getName()).toString());
				// Stopping first stores a fresh ID and drops the old thread and link. Starting
				// then re-adds the link and, because no thread remains for this workflow, creates
				// and starts a new SourceThread with another fresh ID.
				setSourceRunning(workflow, source, false);
				setSourceRunning(workflow, source, true);
			}
		}
	}

	/*
	 * This is a delegate from the Source that activates the source in the workflow
	 * SourceDetectionThread is only activated if any of the sources is active.
	 */
	public void setActive(final ServerWorkflowModel workflow, final IWorkflowSourceModel source, boolean fActive) {
		// The detection thread is started before the source is switched on. The cast requires the
		// source to be a ServerSource.
		if (fActive)
			startDetectionThread();
		((ServerSource)source).setActive(fActive, workflow);
	}

	/*
	 * This method activates the Source in the specified instance of the workflow.
	 * The source queue is only started if a source is activated.
	 */
	public void setSourceRunning(final ServerWorkflowModel workflow, final IWorkflowSourceModel source, boolean fRun) {
		SourceThread thrSourceTmp = null;
		List<SourceThread> vthrSource = null;
		// workflow must be non-null, because its VCID is read before any of the later null checks.
		String strWorkflowVCID = workflow.getVCID();
		boolean fThreadFound = false;
		// A new ID is stored when stopping, which makes any running thread's ID out of date.
		// When starting, a new ID is only stored if a new thread is created.
		int iThreadID = fRun ? 0 : createNewThreadID(workflow, source);
		if (workflow != null && !fRun)
			workflow.log(Level.FINE, new StringBuilder().append("Has new source thread ID: ").append(Integer.valueOf(iThreadID)).toString());

		synchronized (getSourceWorkflowMap()) {
			// Adds new entry for source if source not present in any workflow
			if (getSourceWorkflowMap().get(source.getVCID()) == null) {
				if (workflow != null)
					workflow.log(Level.FINER, "Adds workflow-source map");
				// The list is created on first use in either direction, so even a stop call leaves
				// an entry behind.
				getSourceWorkflowMap().put(source.getVCID(), new ArrayList<ServerWorkflowModel>());
			}
			if (fRun) {
				// if source is already present, log warning
				if (getSourceWorkflowMap().get(source.getVCID()).contains(workflow)) {
					if (workflow != null)
						workflow.log(Level.WARNING, LogUtil.wrapCollapsible(new StringBuilder().append("Source is already present in internal cache: ")
								.append(source.getName()).toString(), source.toHTMLString()));
				} else {
					// Only a workflow that is not yet linked is appended, so the list holds each
					// workflow once.
					if (workflow != null)
						workflow.log(Level.FINER, "Adds internal link for workflow-source");
					getSourceWorkflowMap().get(source.getVCID()).add(workflow);
				}
			} else {
				if (workflow != null)
					workflow.log(Level.FINER, "Removes internal link for workflow-source");
				getSourceWorkflowMap().get(source.getVCID()).remove(workflow);
			}
		}
		synchronized (getSourceThreadMap()) {
			vthrSource = getSourceThreadMap().get(source.getVCID());
			// Removes source item if fRun == false
			if (!fRun) {
				int iM = (vthrSource == null) ? 0:vthrSource.size();
				for (int i=0;i<iM;i++) {
					thrSourceTmp = vthrSource.get(i);
					if (thrSourceTmp != null && thrSourceTmp.getWorkflow().getVCID().equals(strWorkflowVCID)) {
						if (workflow != null)
							workflow.log(Level.INFO, "Removes old source thread: ", thrSourceTmp.getName(), " (", thrSourceTmp.getId(), ")");
						// Only the first thread whose workflow VCID matches is removed, and the
						// loop exits at once so the shrunken list is not indexed further. This
						// method only drops the thread from the map; it does not stop it.
						vthrSource.remove(i);
						break;
					}
				}
				// An emptied list removes the source key, so forceScan and checkSources no longer
				// see threads for this source.
				if (vthrSource == null || vthrSource.size() == 0)
					getSourceThreadMap().remove(source.getVCID());
				else
					getSourceThreadMap().put(source.getVCID(), vthrSource);
			} else {
				// Adds a source item if fRun == true
				int iM = (vthrSource == null) ? 0:vthrSource.size();
				for (int i=0;i<iM;i++) {
					thrSourceTmp = vthrSource.get(i);
					// If a thread already exists for this workflow, it is kept and no new ID is
					// made, so repeated start calls never add a second thread.
					if (thrSourceTmp != null && thrSourceTmp.getWorkflow().getVCID().equals(strWorkflowVCID)) {
						fThreadFound = true;
						break;
					}
				}
				if (vthrSource == null)
					vthrSource = new ArrayList<SourceThread>();
				if (!fThreadFound) {
					iThreadID = createNewThreadID(workflow, source);
					// The new ID is stored before construction, and the thread is put in the map
					// before start, so getCurrentThreadID for its key already returns this ID when
					// the thread runs.
					thrSourceTmp = new SourceThread(iThreadID, this, workflow, source, getID(workflow, source));
					vthrSource.add(thrSourceTmp);
					if (workflow != null)
						workflow.log(Level.INFO, "Starts new source thread: ", thrSourceTmp.getName(), " (", Long.valueOf(thrSourceTmp.getId()), ")");
					getSourceThreadMap().put(source.getVCID(), vthrSource);
					thrSourceTmp.start();
				}
			}
			
			// The number logged is the count of threads for this source.
			if (workflow != null)
				workflow.log(Level.FINER, new StringBuilder()
						.append("Source is now currently present in ")
						.append((vthrSource == null) ? 0:vthrSource.size())
						.append(" workflows").toString());
		}
		thrSourceTmp = null;
		vthrSource = null;
		strWorkflowVCID = null;
	}

	
	public void sourceActiveStateChanged(final ServerWorkflowModel workflow, final AWorkflowSourceModel source, boolean fActive) {
		if (fActive) {
			// Both branches log the same HTML list of the source's detected items; only the title
			// differs.
			source.log(Level.FINER, LogUtil.wrapCollapsible("Source activated",
					new StringBuilder("<h5>Current detected items</h5><ul><li>").append(StringUtil.join(source.detectedItems(), "</li><li>")).append("</li></ul>").toString()));
		} else {
			source.log(Level.FINER, LogUtil.wrapCollapsible("Source deactivated",
					new StringBuilder("<h5>Current detected items</h5><ul><li>").append(StringUtil.join(source.detectedItems(), "</li><li>")).append("</li></ul>").toString()));
		}
	}

	private void startDetectionThread() {
		// A Java Thread cannot be started twice. A dead instance is therefore discarded so
		// getSourceDetectionThread builds a fresh one. An unstarted thread is also not alive, so
		// the first call takes the same path.
		if (getSourceDetectionThread().isAlive())
			return;
		mthrSourceDetection = null;
		getSourceDetectionThread().start();
	}



	public class CheckDetectedThread extends PelberaThread {
		private AWorkflowSourceModel msource;
		private IWorkflowModel mworkflow;

		public CheckDetectedThread(final int iThreadID, final ThreadIDHolder manager, final String strThreadClass, final IWorkflowModel workflow, final AWorkflowSourceModel source) {
			super(iThreadID, manager, strThreadClass, new StringBuilder().append("Source checker - ").append(source.getName()).toString());
			// This variable provides the source that will be checked for detected items.
			msource = source;
			// The workflow this thread is started from
			mworkflow = workflow;
		}

		public AWorkflowSourceModel getSource() {
			return msource;
		}

		@Override
		protected void runImpl() throws InterruptedException {
			List<SourceDetectedItem> lstDelete = new ArrayList<SourceDetectedItem>();
			String strChecksum = null;
			synchronized (getSource().detectedItems()) {
				
				try {
					for (SourceDetectedItem item : getSource().sortedDetectedItems()) {
	
						// Reported items were already passed to startHandle and are skipped.
						if (item.isReported())
							continue;
	
						// The pass stops once the source has no workflow-map entry.
						if (!ServerSourceUtil.this.isActive(getSource()))
							break;
	
						sleepAndCheck(3);
						
						// Items whose handle time is still in the future are left for a later
						// pass.
						if (item.getHandleTime() <= System.currentTimeMillis()) {
							// Recalculates the checksum
							strChecksum = ((ServerSource)getSource()).createChecksum(item.getObject(), false);
							// An item is handled only after a pass finds its checksum unchanged.
							// Example: stored "a", recomputed "b" means the item gets the new
							// checksum and detected time but is not handled; the next pass
							// recomputes "b", so the item is marked reported and handled.
							if (!item.getChecksum().equals(strChecksum)) {
								// If checksum has changed, we reset the detection time
								item.setDetectedTime(System.currentTimeMillis());
								getSource().log(Level.FINER, "The item ", item.getObject(),
										new StringBuilder(" was modified (old checksum: ").append(item.getChecksum()).append(", new checksum: ").append(strChecksum).append("), setting new detected time and checksum").toString());
								item.setChecksum(strChecksum);
							} else {
								getSource().log(Level.FINER, "The item <b>", item.getName(), "</b> is ok to handle");
								item.setReported(true);
								((ServerSource)getSource()).startHandle(item);
							}
						}
					}
				} catch (Exception e) {
					// Any error ends the check of the remaining items
				} finally {
					if (lstDelete.size() > 0) {
						getSource().log(Level.FINE, new Object[] {"Deletes ", Integer.valueOf(lstDelete.size()), " objects from the detected cache"});
						getSource().detectedItems().removeAll(lstDelete);
					}
				}
			}
			lstDelete = null;
		}

		public IWorkflowModel getWorkflow() {
			return mworkflow;
		}
	}
	
	private static final String CLASS_CHECK_DETECTED = "checkDetected";
	/**
	 * Check-round counter, raised by checkSources and reported by getCurrentThreadID for
	 * CLASS_CHECK_DETECTED.
	 */
	private int ID_CHECK_DETECTED = 0;

	/**
	 * Source VCID to the workflows that run it; entries stay once created.
	 */
	private Map<String, List<ServerWorkflowModel>> mmapSourceVCIDWorkflow;
	/**
	 * Source VCID to its threads, at most one per workflow VCID, because setSourceRunning only
	 * adds a thread when none matches.
	 */
	private Map<String, List<SourceThread>> mmapSourceVCIDThread;
	/**
	 * Latest thread ID for each getID key.
	 */
	private Map<String, Integer> mmapWorkflowSourceThreadID;
	private SourceDetectionThread mthrSourceDetection;
}
