package se.obmevo.corbit.client;

import javafx.scene.Node;

import se.obmevo.corbit.common.IPortfolioServerDataSource;

public interface IPortfolioSetupPane {

   public IPortfolioServerDataSource getPortfolioServerDataSource();

   /**
    * Set the connection status. The parent should display the connection status
    * accordingly
    *
    * @param nodStatus The status node to show
    * @param strHelpTip (Optional) help text
    * @param strStatus The status class
    */
   public void setConnectionStatus(Node nodStatus, String strHelpTip, String strStatus);
}
