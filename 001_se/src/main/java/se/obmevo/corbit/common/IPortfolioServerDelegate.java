/*
 * Callbacks for Portfolio server work: it supplies a PortfolioUtil, receives catalogs and a node's
 * connection status, and hears when a numbered thread finishes.
 */
package se.obmevo.corbit.common;

import java.util.List;

import javafx.scene.Node;

import se.obmevo.corbit.common.portfolio.PortfolioCatalogModel;
import se.obmevo.corbit.common.portfolio.PortfolioUtil;

public interface IPortfolioServerDelegate {
    public abstract PortfolioUtil getPortfolioUtil();
    
    public abstract void portfolioThreadDone(int iThreadID);
    
    public abstract void setCatalogs(List<PortfolioCatalogModel> lstCatalogs);
    
    public abstract void setConnectionStatus(Node node, String strStatus, String strMessage);
}
