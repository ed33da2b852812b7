/*
 * Represents a catalog with registered versioning, storage-type and name properties, read from
 * JSON and written to XML through PortfolioPropertyUtil under the element name catalog. Its list
 * of field definitions is held apart from the property store.
 */
package se.obmevo.corbit.common.portfolio;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class PortfolioCatalogModel extends APortfolioModel
{
    private static final long           serialVersionUID         = 1L;
    /**
     * Transient and created on first access by fieldDefinitions, so after deserialization it
     * starts again as a new empty list.
     */
    private transient ObservableList<PortfolioFieldDefModel> mlstFieldDef = null;

    private static final String         P_IS_VERSIONING_ENABLED = "parameter-isVersioningEnabled";
    private static final String         P_STORAGE_TYPE          = "parameter-storageType";
    private static final String         P_TAG_NAME              = "tag-name";

    public PortfolioCatalogModel()
    {
        registeredProperties().addAll( new String[] { P_IS_VERSIONING_ENABLED, P_STORAGE_TYPE, P_TAG_NAME } );
    }

    public ObservableList<PortfolioFieldDefModel> fieldDefinitions()
    {
        if ( mlstFieldDef == null )
        {
            mlstFieldDef = FXCollections.observableArrayList();
        }

        return mlstFieldDef;
    }

    /**
     * The catalog's name is its tag-name property, not its ID.
     */
    @Override
    public String getName()
    {
        return getModelProperty( P_TAG_NAME, "" );
    }

    public static PortfolioCatalogModel parseFromJSON( JSONObject json )
    {
        return (PortfolioCatalogModel) PortfolioPropertyUtil.parseFromJSON( new PortfolioCatalogModel(), json );
    }

    public Element toSmallXML() throws IOException
    {
        return PortfolioPropertyUtil.toSmallXML( this, "catalog" );
    }
}
