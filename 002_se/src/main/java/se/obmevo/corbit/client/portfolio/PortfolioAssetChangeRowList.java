/*
 * A transferable dynamic list of change rows, built by a factory the caller supplies. It also
 * holds the state shared by all its rows: the catalog ID and the observable list of field
 * definitions, which rows use to build their field drop-down. Both are created on first access.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.TextUtil;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.util.Callback;

import se.obmevo.corbit.client.ACorbitTransferableSetupPane;
import se.obmevo.corbit.client.ATransferableDynamicRowList;
import se.obmevo.corbit.client.TransferableInputNode;
import se.obmevo.corbit.common.portfolio.PortfolioFieldDefModel;

public class PortfolioAssetChangeRowList extends ATransferableDynamicRowList<PortfolioAssetChangeRow>
{

  /**
   * Factory called for each new row; createRow passes the list view straight to it.
   */
  private Callback<DynamicRowList<PortfolioAssetChangeRow>, PortfolioAssetChangeRow> mcontentFactory;
  private transient ObservableList<PortfolioFieldDefModel> mlstFieldDef;
  private transient StringProperty mpropCatalogID;

  public PortfolioAssetChangeRowList( ACorbitTransferableSetupPane<?> pnlSetup,
      Callback<DynamicRowList<PortfolioAssetChangeRow>, PortfolioAssetChangeRow> contentFactory )
  {
    super( pnlSetup );
    mcontentFactory = contentFactory;
  }

  public StringProperty catalogIDProperty()
  {
    if ( mpropCatalogID == null )
    {
      mpropCatalogID = new SimpleStringProperty( this, "catalog ID" );
    }
    return mpropCatalogID;
  }

  @Override
  protected PortfolioAssetChangeRow createRow( DynamicRowList<PortfolioAssetChangeRow> view )
  {
    return mcontentFactory.call( view );
  }

  public ObservableList<PortfolioFieldDefModel> fieldDefinitions()
  {
    if ( mlstFieldDef == null )
    {
      // The same list instance is returned on every call, so row listeners and sorted views
      // attached to it stay valid.
      mlstFieldDef = FXCollections.<PortfolioFieldDefModel> observableArrayList();
    }
    return mlstFieldDef;
  }

  @Override
  protected String getTransferName( TransferableInputNode input )
  {
    // The label joins the localized change action text with the row's field name; the input node
    // is cast, so it must be a change row.
    return TextUtil.get( "changeAction" ) + " " + ( (PortfolioAssetChangeRow) input.getInputNode()
                                                                                    .getNode() ).getChange()
                                                                                                .getFieldName();
  }

  @Override
  protected String getTransferRowPrefix()
  {
    // Prefix that marks transfer rows belonging to this list.
    return "portfolio-change-action.";
  }

  @Override
  protected Node getTransferSourceNode( PortfolioAssetChangeRow row )
  {
    return row;
  }

}
