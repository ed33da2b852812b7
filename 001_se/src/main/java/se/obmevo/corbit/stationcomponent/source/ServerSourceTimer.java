/*
 * Fires a timer event each time the schedule triggers a scan, without detecting or handling items.
 * Old schedule properties are migrated with a safety margin of 0, checksums are empty and
 * startHandle does nothing.
 */
package se.obmevo.corbit.stationcomponent.source;

import java.util.logging.Level;

import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.common.wcomponent.source.SourceTimerModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerSource;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.migrate.MigrationV6Util;

/**
 * Server side timer source
 */
public class ServerSourceTimer extends SourceTimerModel implements ServerSource
{
    private static final long serialVersionUID = 1L;

    /** {@inheritDoc} */
    @Override
    protected void checkModelPropertiesImpl()
    {
        super.checkModelPropertiesImpl();
        String strOld = null;
        strOld = getModelProperty("scanSchedule", "");
        if (strOld.length() > 0) {
            // A timer has no files to let settle, so the safety margin is fixed at 0 and the old
            // margin key is still removed.
            setSchedule(MigrationV6Util.formatV6Schedule(strOld, ("true".equals(getModelProperty(".scanAtActivation", ""))), 0));
            removeModelProperty("scanSchedule");
            removeModelProperty(".scanAtActivation");
            removeModelProperty(".safetyMargin");
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public String createChecksum(final Object object, final boolean fInitial)
    {
        // No objects are detected, so no checksum is needed.
        return "";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void doScan(final IWorkflowModel workflow)
    {
        log(Level.FINE, "Timer invoked");
        // Each scan triggers exactly one timer event directly, with no detected item in between.
        fireHandleTimer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActive(final boolean fActive, final ServerWorkflowModel workflow)
    {
        // Activation changes go to the server's source utility with this source and its workflow.
        CorbitServer.getSourceUtil().sourceActiveStateChanged(workflow, this, fActive);
    }

    /** @param item {@inheritDoc} * @see se.obmevo.corbit.core.ServerSource#startHandle(se.obmevo.corbit.common.SourceDetectedItem) */
    @Override
    public void startHandle(final SourceDetectedItem item)
    {
        // Not used...
    }
}
