/*
 * Read-write contract for the settings used to reach a Portfolio server: scheme, address and port,
 * login type, user, password or API key, and a task setup held as a DOM Element. It extends
 * TransferContainer, so implementers carry that contract too. Each getter has a matching setter.
 */
package se.obmevo.corbit.common;

import org.w3c.dom.Element;

import se.obmevo.corbit.common.portfolio.PortfolioLoginType;

public interface IPortfolioServerDataSource extends TransferContainer {
    public abstract String getPortfolioLoginAPIKey();
    
    public abstract PortfolioLoginType getPortfolioLoginType();
    
    public abstract String getPortfolioPassword();
    
    public abstract String getPortfolioScheme();
    
    public abstract String getPortfolioServerAddress();
    
    public abstract int getPortfolioServerPort();
    
    public abstract Element getPortfolioTaskSetup();
    
    public abstract String getPortfolioUser();
    
    public abstract void setPortfolioLoginAPIKey(String strAPIKey);
    
    public abstract void setPortfolioLoginType(PortfolioLoginType portfolioLoginType);
    
    public abstract void setPortfolioPassword(String strPassword);
    
    public abstract void setPortfolioScheme(String strScheme);
    
    public abstract void setPortfolioServerAddress(String strServerAddress);
    
    public abstract void setPortfolioServerPort(int iServerPort);
    
    public abstract void setPortfolioTaskSetup(Element elSetup);
    
    public abstract void setPortfolioUser(String strUser);
}
