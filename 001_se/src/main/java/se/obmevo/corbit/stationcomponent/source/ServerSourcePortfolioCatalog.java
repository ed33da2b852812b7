/*
 * Polls a Portfolio server for assets and keeps the results as detected items. doScan builds a
 * search task from the XML task setup, logs in with the configured credentials and records each
 * returned asset, keyed by its asset ID. Assets that are already known only get their modification
 * time updated. startHandle passes an asset on for handling, and reportHandled takes it off the
 * list by ID. One PortfolioUtil is created on first use and reused for every scan. The folder
 * queries always answer 0 or false.
 */
package se.obmevo.corbit.stationcomponent.source;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.corbit.common.portfolio.PortfolioLoginType;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetModel;
import se.obmevo.corbit.common.portfolio.PortfolioUtil;
import se.obmevo.corbit.common.wcomponent.source.SourcePortfolioCatalogModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerSource;
import se.obmevo.corbit.core.ServerWorkflowModel;

/** ServerSourcePortfolioCatalog */
public class ServerSourcePortfolioCatalog extends SourcePortfolioCatalogModel implements ServerSource
{
    private static final long serialVersionUID = 1L;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String createChecksum(final Object object, final boolean fInitial)
    {
        try {
            // The asset ID acts as the checksum, so a changed asset with the same ID has the same
            // checksum.
            return ((PortfolioAssetModel) object).getID();
        } catch (Exception x) {
            // Objects that are not assets, or any other failure, give the fixed checksum text.
            return "noChecksum";
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void doScan(final IWorkflowModel workflow)
    {
        log(Level.FINER, "Scans catalog");
        PortfolioTaskGetAssetModel task = new PortfolioTaskGetAssetModel();
        List<PortfolioAssetModel> lst = null;
        Document doc  = null;
        Element elRoot = null;
        // Debug statistics
        int iAdded = 0;
        int iCDetected = 0;
        int iCDetectedChanged= 0;
        // Parses task model data
        try {
            // The pretty-printed setup is used only for logging, so a formatting error is logged
            // and the scan goes on with the raw setup.
            log(Level.FINER, LogUtil.wrapCollapsible("Searches Portfolio, creates task model", StringUtil.htmlEscape(StringUtil.formatXML(getPortfolioTaskSetup()))));
        } catch (TransformerException x) {
            log(Level.SEVERE, "Could not parse xml for task model", x);
        }
        // Create task model
        task.setXML(getPortfolioTaskSetup());
        log(Level.FINER, new StringBuilder("Has task model with ").append(task.assetTerms().size()).append(" terms in list").toString());
        try {
            // The API key is set only for the API login type, and before the connection data and
            // login that use it.
            if (getPortfolioLoginType() == PortfolioLoginType.API)  {
                getUtil().setAPIKey(getPortfolioLoginAPIKey());
            }
            getUtil().setData(getPortfolioScheme(), getPortfolioServerAddress(), getPortfolioServerPort());
            // A failed login logs a warning and leaves the detected items as they were.
            if (getUtil().login(getPortfolioUser(), getPortfolioPassword())) {
                // Run the task
                lst = getUtil().getAssets(task, null, null, getName());
                // Create xml of the asset list
                doc = StringUtil.getEmptyDocument("assetList");
                elRoot = doc.getDocumentElement(); 
                for (PortfolioAssetModel data : lst) {
                    elRoot.appendChild(doc.adoptNode(data.toSmallXML()));
                }
                // Register to detected items
                if (lst != null && !lst.isEmpty()) {                
                    // Catalog items use the asset as their object, an empty root folder, the asset
                    // ID as checksum and a safety interval of 0, so they are not held back by a
                    // safety margin.
                    SourceDetectedItem detectedItem = null;
                    boolean fHasItem = false;
                    for (PortfolioAssetModel asset : lst) {
                        // Create source detected item                   
                        detectedItem = new SourceDetectedItem(asset, asset.getFileName(), "", asset.getID(), asset.getLastModified(), 0);
                        // Check for already detected ones
                        synchronized (detectedItems()) {
                            fHasItem = false;
                            // Every detected item is checked without stopping early, so each match
                            // adds to the counts.
                            for (SourceDetectedItem item: detectedItems()) {
                                if (item.equals(detectedItem))  {
                                    // Already detected
                                    fHasItem = true;
                                    // An equal item with the same modification time is only
                                    // counted. One with a new time is updated in place, so it
                                    // stays in the list and keeps its state.
                                    if (item.getModificationTime() == detectedItem.getModificationTime()) {
                                        iCDetected++;
                                    } else {
                                        // Update to new modification time
                                        iCDetectedChanged++; 
                                        item.setModificationTime(detectedItem.getModificationTime());
                                    }
                                }
                            }
                            // Only assets matching no detected item are added, e.g. 3 returned
                            // assets with 1 already known give Added 2.
                            if (!fHasItem) {
                                iAdded++;
                                detectedItems().add(detectedItem);
                            }
                        }
                    }
                    detectedItem = null;
                }
                log(Level.FINE, new StringBuilder("Assets<br />Added: ").append(iAdded).append("<br />Already detected: ").append(iCDetected)
                        .append("<br />Already detected but changed modification: ").append(iCDetectedChanged).toString());
            } else {
                log(Level.WARNING, "Could not login to Portfolio server");
            }
        } catch (URISyntaxException | IOException |  ParseException x) {
            // These errors are printed to standard error and not to the source log; items added
            // before the failure stay registered.
            x.printStackTrace();
        }
        task = null;
        lst = null;
        doc  = null;
        elRoot = null;
    }
    
    /** @param strPath {@inheritDoc} * @see se.obmevo.corbit.core.ServerSource#getFolderFileCount(String) */
    @Override
    public int getFolderFileCount(final String strPath)
    {
        // Catalog sources have no folders, so the count is always 0.
        return 0;
    }
    
    /**
     * Utility to handle connection and commands towards the back end Portfolio server. 
     * @return The util
     */
    private PortfolioUtil getUtil()
    {
        int iPageSize = 0;
        if (mutil == null) {
            // The page size comes from the "portfolio.pageSize" preference, default 5000, and is
            // read only when the utility is first created.
            iPageSize = CorbitServer.getPrefManager().getIntProperty("portfolio.pageSize", 5000);
            mutil = new PortfolioUtil(null, null, iPageSize);
            // The logger is taken once here, so a logger set later on the source is not picked up.
            mutil.setLogger(getLogUtil() == null ? null : getLogUtil().getLogger());
        }
        return mutil;
    }
    
    /** @param strPath {@inheritDoc} * @see se.obmevo.corbit.core.ServerSource#hasFile(java.lang.String) */
    @Override
    public boolean hasFile(final String strPath)
    {
        // No path is ever reported as present for this source.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void reportHandled(final Object objHandled)
    {
        log(Level.FINER, new StringBuilder("Source is notified that object is handled: ").append(objHandled).toString());
        // Handled objects are matched by asset ID, and every detected item is assumed to hold an
        // asset.
        String strID = ((PortfolioAssetModel) objHandled).getID();
        synchronized (detectedItems()) {
            for (SourceDetectedItem item: detectedItems()) {
                if (((PortfolioAssetModel)item.getObject()).getID().equals(strID)) {
                    // Only the first matching item is removed, and the loop stops right after, so
                    // it never goes on over the changed list.
                    detectedItems().remove(item);
                    log(Level.FINE, new StringBuilder("Asset is handled ").append(((PortfolioAssetModel)item.getObject()).getFileName())
                            .append("<br />Detected items: ").append(detectedItems().size()).toString());
                    break;
                }
            }
        }
        strID = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActive(final boolean fActive, final ServerWorkflowModel workflow)
    {
        CorbitServer.getSourceUtil().sourceActiveStateChanged(workflow, this, fActive);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void startHandle(final SourceDetectedItem item)
    {
        log(Level.FINE, new StringBuilder("Starts handling <b>").append(((PortfolioAssetModel) item.getObject()).getFileName())
                .append("</b><br />Detected items: ").append(detectedItems().size()).toString());
        // The asset and its detected item are passed on together, so the handler can report the
        // asset back by ID.
        fireHandleAsset((PortfolioAssetModel) item.getObject(), item);
    }
    
    /**
     * Local instance of the Portfolio utility 
     */
    private PortfolioUtil mutil;
}
