/*
 * Navigator content that can list its models and create a default model from a name, as the
 * transferable navigator items use it.
 */
package se.obmevo.corbit.client;

import com.pelbera.AVersionModel;
import com.pelbera.fx.NavigatorContent;

import javafx.collections.ObservableList;

public interface CorbitTransferNavigatorContent extends NavigatorContent {

    public ObservableList<?> getItems();
    public AVersionModel createDefaultModel(String strName);
}
