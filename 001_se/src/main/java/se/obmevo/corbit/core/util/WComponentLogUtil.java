/*
 * Gives one workflow component its own java.util.logging Logger. The logger is created lazily on
 * the first log call and registered with LogUtil under a random UUID. Its folder is built from a
 * root, a middle part and an end part. The root is the handler's log root folder, or "workflow/"
 * plus the escaped workflow name when there is no handler. The middle part is an explicit path or
 * the component's category, and the end part is the escaped component name with " #" and its
 * version. cleanup removes the logger by the same ID.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IWComponentLogUtil;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowModel;

public class WComponentLogUtil
        implements IWComponentLogUtil {

    private HandlingModel      mhandler;
    private IWorkflowModel     mworkflow;
    private IWComponentModel   mmod;
    private Logger             mlogger;
    private String             mstrLogID;
    private String             mstrLogMiddlePath;
    private String             mstrLogEndPath;

    public WComponentLogUtil(IWorkflowModel workflow, IWComponentModel mod) {
        mmod = mod;
        setWorkflow(workflow);
    }

    public WComponentLogUtil(HandlingModel handler, IWComponentModel mod) {
        mhandler = handler;
        mmod = mod;
        setWorkflow(handler.getWorkflow());
    }

    public WComponentLogUtil(HandlingModel handler, IWComponentModel mod, String strLogMiddlePath) {
        this(handler, mod);
        mstrLogMiddlePath = strLogMiddlePath;
    }

    @Override
    public void cleanup() {
        LogUtil.removeLogger(getLogID());
    }

    private HandlingModel getHandler() {
        return mhandler;
    }

    public String getLogEndPath() {
        if (mstrLogEndPath == null) {
            // Cached on the first call, so later changes to the name or version do not move the
            // log folder. A component at version 2, for example, ends with " #2".
            mstrLogEndPath = StringUtil.fileNameEscape(getWorkflowComponent().getName()) + " #" + getWorkflowComponent().getVersion();
        }
        return mstrLogEndPath;
    }

    @Override
    public String getLogFolder() {
        return (getHandler() == null ? "workflow/" + StringUtil.fileNameEscape(getWorkflow().getName()) : getHandler().getLogRootFolder())
                + "/" + getLogMiddlePath() + "/" + getLogEndPath();
    }

    @Override
    public Logger getLogger() {
        if (mlogger == null) {
            // Because the logger is cached, the folder is computed only once, from whatever values
            // the paths have at that moment.
            mlogger = LogUtil.addLogger(getLogID(), getLogFolder(), "_core");
        }
        return mlogger;
    }

    public String getLogID() {
        if (mstrLogID == null) {
            // Random for each instance, so two instances for the same component register separate
            // loggers.
            mstrLogID = UUID.randomUUID().toString();
        }
        return mstrLogID;
    }

    public String getLogMiddlePath() {
        return mstrLogMiddlePath == null ? getWorkflowComponent().getCategory().getCategory() : mstrLogMiddlePath;
    }

    @Override
    public IWorkflowModel getWorkflow() {
        return mworkflow;
    }

    public IWComponentModel getWorkflowComponent() {
        return mmod;
    }

    @Override
    public void log(Level level, Object... rgMessage) {
        LogUtil.log(getLogger(), level, rgMessage);
    }

    @Override
    public void setWorkflow(IWorkflowModel workflow) {
        mworkflow = workflow;
    }
}
