/*
 * Contract for XMP managers: they expose XMPModel records as a JavaFX observable list, look them
 * up by identifier, map prefixes to namespace URIs and save updates that may fail with database,
 * transform or I/O errors.
 */
package se.obmevo.xmp;

import java.io.IOException;
import java.sql.SQLException;

import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.xmp.XMPModel;

/**
 * Interfaz que deben implementar los gestores de archivos XMP
 */
public interface IXMPManager {
    
    ObservableList<XMPModel> allXMP();

    String getNamespaceURIForPrefix (String strPrefix);

    XMPModel getXMP(String strID);

    XMPModel getXMP( String strID, String strRID );

    XMPModel updateItem(XMPModel m, int iPropagationLevel) throws SQLException, TransformerException, IOException;

    
}
