/*
 * Keeps three observable lists of XMP property models: defaults built from the XMPUtil tables,
 * custom entries mirrored from the custom XMP manager, and a combined list fed from both by list
 * change listeners. The constructor first registers a listener on the custom manager, then loads
 * the custom models that already exist, and then loads the defaults. After construction, the
 * combined list therefore starts with the custom entries, followed by the defaults. All lookups
 * scan the combined list and return the first match. Removal works only on the in-memory custom
 * list.
 */
package se.obmevo.corbit.core.util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.manager.ServerManagerListener;
import se.obmevo.xmp.IXMPManager;
import se.obmevo.xmp.XMPDataType;
import se.obmevo.xmp.XMPUtil;

public class ServerXMPManager implements IXMPManager {

    private ObjectProperty<ServerManagerDelegate>   mpropServerManagerDelegate;
    /**
     * This class fills the combined list only through the change listeners of the custom and
     * default lists.
     */
    private ObservableList<XMPModel>                mlstXMPData;
    private ObservableList<XMPModel>                mlstXMPDataCustom;
    private ObservableList<XMPModel>                mlstXMPDataDefault;

    /**
     * updateCustom matches models by equals, so a model reported both by the listener and by the
     * initial load is added only once.
     */
    public ServerXMPManager() {
        // Listen to custom xmp changes
        CorbitServer.getCustomXMPManager().addManagerListener(new ServerManagerListener<XMPModel>() {

            @Override
            public void managerDataAdded(XMPModel mod) {
                updateCustom(mod);
            }

            @Override
            public void managerDataChanged(XMPModel mod) {
                updateCustom(mod);
            }

            @Override
            public void managerDataRemoved(XMPModel mod) {
                // remove uses equals, the same match that updateCustom uses to find existing
                // entries.
                xmpCustom().remove(mod);
            }
        });

        // Load existing
        for (XMPModel data : CorbitServer.getCustomXMPManager().dataModels()) {
            updateCustom(data);
        }

        loadDefaultXMP();
    }

    @Override
    public ObservableList<XMPModel> allXMP() {
        if (mlstXMPData == null) {
            mlstXMPData = FXCollections.observableArrayList();
        }
        return mlstXMPData;
    }

    public ServerManagerDelegate getDelegate() {
        return serverManagerDelegateProperty().get();
    }

    /**
     * The first match in list order wins. When no prefix matches, an empty string is returned
     * rather than null.
     */
    @Override
    public String getNamespaceURIForPrefix(String strPrefix) {
        synchronized (allXMP()) {
            for (XMPModel modTmp : allXMP()) {
                if (modTmp.getPrefix().equals(strPrefix)) {
                    return modTmp.getNamespaceURI();
                }
            }
        }
        return "";
    }

    /**
     * Compares against getPrefixAndName, which loadDefaultXMP also stores as each default model's
     * name; returns null when nothing matches.
     */
    @Override
    public XMPModel getXMP(String strProperty) {
        synchronized (allXMP()) {
            for (XMPModel modTmp : allXMP()) {
                if (modTmp.getPrefixAndName().equals(strProperty)) {
                    return modTmp;
                }
            }
        }
        return null;
    }

    /**
     * Both the namespace URI and the property name must match; returns null otherwise.
     */
    @Override
    public XMPModel getXMP(String strNamespace, String strProperty) {
        synchronized (allXMP()) {
            for (XMPModel modTmp : allXMP()) {
                if (modTmp.getNamespaceURI().equals(strNamespace) && modTmp.getPropertyName().equals(strProperty)) {
                    return modTmp;
                }
            }
        }
        return null;
    }

    // ---- Default XMP properties

    // Namespace | Property Name | Value | Name | Type | Comment
    private void loadDefaultXMP() {
        XMPModel mod = null;
        int iM = XMPUtil.XMP_VALUES.length;
        for (int i = 0; i < iM; i = i + 1) {
            mod = new XMPModel();
            mod.setCustomField(false);
            mod.setNamespaceURI(XMPUtil.XMP_VALUES[i][0]);
            mod.setNamespaceHuman(XMPUtil.XMP_NS_URI_HUMAN.get(mod.getNamespaceURI()));
            mod.setPrefix(XMPUtil.XMP_NS_URI_PREFIX.get(mod.getNamespaceURI()));

            mod.setPropertyName(XMPUtil.XMP_VALUES[i][1]);
            mod.setPropertyHumanName(XMPUtil.XMP_VALUES[i][3]);

            mod.setValueType(XMPDataType.parse(XMPUtil.XMP_VALUES[i][4]));
            mod.setSchemaClass(XMPUtil.XMP_NS_URI_SCHEMA_CLASS.get(mod.getNamespaceURI()));
            mod.setName(mod.getPrefixAndName());

            // Each add fires the default list's listener, which appends the model to the combined
            // list.
            xmpDefault().add(mod);
        }
    }

    /**
     * Delegates to removeItemInternally, which changes only the in-memory custom list; the result
     * is null when no VCID matches.
     */
    public XMPModel removeItem(String strVCID, int iUserID) throws SQLException, TransformerException, IOException {
        XMPModel mod = null;
        mod = removeItemInternally(strVCID);
        return mod;
    }

    protected XMPModel removeItemInternally(String strVCID) {
        XMPModel mod = null;
        synchronized (xmpCustom()) {
            for (XMPModel modTmp : xmpCustom()) {
                if (modTmp.getVCID().equals(strVCID)) {
                    getDelegate().log(Level.INFO, "Removes item ", modTmp);
                    // The loop breaks immediately after this remove, so the iterator is not used
                    // after the list has changed.
                    xmpCustom().remove(modTmp);
                    mod = modTmp;
                    break;
                }
            }
        }

        if (mod == null) {
            getDelegate().log(Level.WARNING, "Removal of item with VCID ", strVCID, " failed. No item found!");
        }
        return mod;
    }

    public ObjectProperty<ServerManagerDelegate> serverManagerDelegateProperty() {
        if (mpropServerManagerDelegate == null) {
            mpropServerManagerDelegate = new SimpleObjectProperty<>(this, "server manager delegate", new ServerManagerDelegate("xmp"));
        }

        return mpropServerManagerDelegate;
    }

    @Override
    public XMPModel updateItem(XMPModel mod, int iUserID) throws SQLException, TransformerException, IOException {
        return mod;
    }

    /**
     * Matches by equals, not by VCID. A matching entry keeps its identity and gets the new XML; an
     * IOException is only printed. A model with no match is appended.
     */
    protected void updateCustom(XMPModel mod) {
        synchronized (xmpCustom()) {
            boolean fExists = false;
            for (XMPModel modTmp : xmpCustom()) {
                if (modTmp.equals(mod)) {
                    fExists = true;
                    try {
                        getDelegate().log(Level.INFO, "Updates item ", mod);
                        modTmp.setXML(mod.toXML());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            if (!fExists) {
                getDelegate().log(Level.INFO, "Adds item ", mod);
                xmpCustom().add(mod);
            }
        }
    }

    /**
     * The listener forwards each sub-change to the combined list. Added models are appended to the
     * end, and removeAll drops every element equal to a removed one, including equal entries that
     * came from the default list.
     */
    public ObservableList<XMPModel> xmpCustom() {
        if (mlstXMPDataCustom == null) {
            mlstXMPDataCustom = FXCollections.observableArrayList();

            mlstXMPDataCustom.addListener(new ListChangeListener<XMPModel>() {

                @Override
                public void onChanged(Change<? extends XMPModel> c) {
                    while (c.next()) {
                        allXMP().addAll(c.getAddedSubList());
                        allXMP().removeAll(c.getRemoved());
                    }
                }
            });
        }
        return mlstXMPDataCustom;
    }

    public ObservableList<XMPModel> xmpDefault() {
        if (mlstXMPDataDefault == null) {
            mlstXMPDataDefault = FXCollections.observableArrayList();
            mlstXMPDataDefault.addListener(new ListChangeListener<XMPModel>() {

                @Override
                public void onChanged(Change<? extends XMPModel> c) {
                    while (c.next()) {
                        allXMP().addAll(c.getAddedSubList());
                        allXMP().removeAll(c.getRemoved());
                    }
                }
            });
        }
        return mlstXMPDataDefault;
    }
}
