package se.obmevo.corbit.client.portfolio;

import com.pelbera.ThreadIDHolder;
import com.pelbera.util.CommonUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.IPortfolioSetupPane;
import se.obmevo.corbit.client.PortfolioServerThread;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.IPortfolioServerDelegate;
import se.obmevo.corbit.common.portfolio.PortfolioCatalogModel;
import se.obmevo.corbit.common.portfolio.PortfolioUtil;

/**
 * The class {@code PortfolioServerBridge} runs the communication with the
 * portfolio server for a portfolio setup pane.
 *
 */
@SuppressWarnings("nls")
public class PortfolioServerBridge implements ThreadIDHolder, IPortfolioServerDelegate {

  public PortfolioServerBridge(IPortfolioSetupPane pnl) {
    mpnl = pnl;
  }

  /**
   * Returns a list of the catalogs that were fetched when connecting.
   * 
   * @return the observable list of catalogs
   */
  public ObservableList<PortfolioCatalogModel> catalogs() {
    // Created lazily so listeners can bind to the same list before any catalogs arrive.
    if (mlstCatalog == null)
      mlstCatalog = FXCollections.observableArrayList();
    return mlstCatalog;
  }

  /**
   * Checks the connection with the portfolio server info of the setup pane.
   */
  public void checkConnection() {
    // Use the new ID or else the old connection ID will be valid and the
    // connection check that might be locking up can not be cancelled
    CONNECTION_THREAD_ID++;

    // Without a data source no thread is started and the new ID is still consumed.
    if (getPortfolioServerDataSource() != null)
      new PortfolioServerThread(CONNECTION_THREAD_ID, this, this, getPortfolioServerDataSource(),
          CONNECTION_THREAD_CLASS, PortfolioBridgeMethod.LOGIN_AND_GET_CATALOG, null)
              .start();
  }

  @Override
  public int getCurrentThreadID(String strThreadClass) {
    // Threads compare their ID against this, so any earlier connection thread sees a stale ID
    // after checkConnection increments it.
    if (CONNECTION_THREAD_CLASS.equals(strThreadClass))
      return CONNECTION_THREAD_ID;

    // Any other thread class gets 0.
    return 0;
  }

  /**
   * Makes a system call to get the field definitions for the specified catalog.
   * 
   * @param cat is the catalog for which to get field definitions
   */
  public void getFieldDefinitions(PortfolioCatalogModel cat) {
    // ID 0 with the connection class will not match the current ID once checkConnection has run,
    // since that ID is then at least 1.
    if (getPortfolioServerDataSource() != null)
      new PortfolioServerThread(0, this, this, getPortfolioServerDataSource(),
          CONNECTION_THREAD_CLASS, PortfolioBridgeMethod.GET_FIELD_DEFINITIONS, cat).start();
  }

  /**
   * Returns the Logger associated with this bridge.
   * 
   * @return the Logger for this bridge
   */
  public Logger getLogger() {
    if (mlogger == null)
      mlogger = CorbitClientUtil.getLogManager().getLogger(getLogID(), "connection test/portfolio",
          CommonUtil.getTime("HHmmss") + "-portfolio");
    return mlogger;
  }

  /**
   * Returns the UUID used by this bridge as log ID.
   * 
   * @return the UUID used by this bridge
   */
  public String getLogID() {
    // Generated once per bridge so all its log entries share one ID.
    if (mstrLogID == null)
      mstrLogID = UUID.randomUUID().toString();
    return mstrLogID;
  }

  private IPortfolioServerDataSource getPortfolioServerDataSource() {
    return getPortfolioPane().getPortfolioServerDataSource();
  }

  private IPortfolioSetupPane getPortfolioPane() {
    return mpnl;
  }

  @Override
  public PortfolioUtil getPortfolioUtil() {
    // Created once and cached; the key file names use the server address at first call, so a later
    // address change does not change them.
    if (mutil == null)
      mutil = new PortfolioUtil(
          new File("ext-portfolio-" + getPortfolioServerDataSource().getPortfolioServerAddress()
              + ".pvt"),
          new File("ext-portfolio-" + getPortfolioServerDataSource().getPortfolioServerAddress()
              + ".pub"),
          5000);
    return mutil;
  }

  @Override
  public void portfolioThreadDone(int iThreadID) {
  }

  @Override
  public void setCatalogs(List<PortfolioCatalogModel> lstCatalog) {
    // Catalog updates come from the server thread, so the observable list is changed on the FX
    // thread.
    Platform.runLater(() -> {
      if (lstCatalog == null)
        catalogs().clear();
      else
        catalogs().setAll(lstCatalog);
    });
  }

  @Override
  public void setConnectionStatus(Node graphic, String strStatus, String strTooltip) {
    getPortfolioPane().setConnectionStatus(graphic, strStatus, strTooltip);
  }

  /**
   * Instance field despite the constant-style name; each bridge counts its own connection
   * attempts.
   */
  private int CONNECTION_THREAD_ID = 0;
  private static final String CONNECTION_THREAD_CLASS = "connectionThread";

  private IPortfolioSetupPane mpnl;
  private ObservableList<PortfolioCatalogModel> mlstCatalog;
  private PortfolioUtil mutil;
  private Logger mlogger;
  private String mstrLogID;
}
