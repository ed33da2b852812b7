/*
 * Contract for a whole workflow: versioned, serializable, database-backed and transferable, with a
 * description, logger, workflow map, named buckets and running state. It tracks counters for
 * queued, processing and handled items (ok, error, ignored). It also holds concurrency, suspension
 * and start-time settings, plus flags for auto-activation, caching and internal-state tracking.
 */
package se.obmevo.corbit.common;

import com.pelbera.IVersionModel;

import java.io.Serializable;
import java.util.logging.Logger;

import javafx.collections.ObservableList;

import se.obmevo.bucket.IBucketItem;

public interface IWorkflowModel extends IFTDatabaseModel, TransferContainer, IVersionModel, Serializable {
    public String getDescription();
    public Logger getLogger();
    public int getHandledErrorCount();
    public int getHandledIgnoredCount();
    public int getHandledOkCount();
    public int getMaxConcurrentHandling();
    public int getProcessingCount();
    public int getQueueCount();
    public StationRunningState getRunningState();
    public int getSuspensionCountBeforeFailure();
    public long getSuspensionTimeout();
    public long getTimeToStart();
    /**
     * Buckets are read by name here and set by name through setStationBucket, alongside the
     * observable list of bucket models.
     */
    public IBucketItem getWorkflowBucket(String strBucketName);
    public ObservableList<WorkflowBucketModel> getWorkflowBuckets();
    public WorkflowMapModel getWorkflowMap();
    public boolean hasComponentWithVCID(String strVCID);
    public boolean isAutoActivate();
    public boolean isTrackingInternalState();
    public boolean isUsingCache();
    public void setAutoActivate(boolean fAuto);
    public void setDescription(String strDescription);
    /**
     * The five counter setters return an IWorkflowModel, so updates can be chained; all the other
     * setters return void.
     */
    public IWorkflowModel setHandledErrorCount(int iCount);
    public IWorkflowModel setHandledIgnoredCount(int iCount);
    public IWorkflowModel setHandledOkCount(int iCount);
    public void setMaxConcurrentHandling(int iMax);
    public IWorkflowModel setProcessingCount(int iCount);
    public IWorkflowModel setQueueCount(int iCount);
    public void setRunningState(StationRunningState runningState);
    public void setStationBucket(String strName, IBucketItem bucket);
    public void setSuspensionCountBeforeFailure(int iCount);
    /**
     * The parameter name gives the unit as milliseconds, and getSuspensionTimeout returns the
     * value as a long.
     */
    public void setSuspensionTimeout(long lMilliseconds);
    public void setTimeToStart(long lTime);
    public void setTrackingInternalState(boolean fTracking);
    public void setUsingCache(boolean fCache);
}
