/*
 * Source component of a workflow. It notifies registered IWorkflowSourceListener objects, follows
 * a ScheduleModel, keeps a scanning flag, is told of polled files, and has automatic-folder-scan
 * and scan-at-activation options.
 */
package se.obmevo.corbit.common;

import java.io.File;

public interface IWorkflowSourceModel extends IWComponentModel {
    public abstract void addSourceListener(@SuppressWarnings("hiding") IWorkflowSourceListener l);
    public abstract void filePolled(File file);
    public abstract ScheduleModel getSchedule();
    public abstract boolean isAutoFolderScan();
    public abstract boolean isScanAtActivation();
    public abstract boolean isScanning();
    public abstract void removeSourceListener(@SuppressWarnings("hiding") IWorkflowSourceListener l);
    public abstract void setScanning(boolean fScanning);
    public abstract void setSchedule(ScheduleModel sched);
}
