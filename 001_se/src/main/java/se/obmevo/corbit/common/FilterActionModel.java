/*
 * A property model holding one filter's id and its list of action strings. It overrides the list
 * hooks of APropertyModel for the "actionList" key, so that list holds plain strings, gets empty
 * strings as new items and uses an empty identifier. Other keys fall through to the superclass.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;

import javafx.collections.ObservableList;

public class FilterActionModel extends APropertyModel {

    private static final long serialVersionUID = 1L;

    public static final String P_ACTION_LIST = "actionList";
    public static final String P_FILTER_VCID = "filterVCID";

    // /////////////////
    // CONSTRUCTORS //
    // ///////////////

    public FilterActionModel() {
        super();
    }

    public FilterActionModel(String strFilterVCID) {
        this();
        setFilterVCID(strFilterVCID);
    }

    @Override
    protected Object createListItem(String strKey, String strIdentifier) {
        if (P_ACTION_LIST.equals(strKey)) {
            // New items in the action list start as empty strings.
            return new String();
        } else {
            return super.createListItem(strKey, strIdentifier);
        }
    }

    public ObservableList<String> getActions() {
        // The cast relies on getPropertyListClass declaring String as the element class for this
        // key.
        return (ObservableList<String>) getList(P_ACTION_LIST);
    }

    public String getFilterVCID() {
        // A model without a filter id reports an empty string.
        return getModelProperty(P_FILTER_VCID, "");
    }

    @Override
    protected String getListItemIdentifier(String strKey, Object item) {
        if (P_ACTION_LIST.equals(strKey)) {
            return "";
        } else {
            return super.getListItemIdentifier(strKey, item);
        }
    }

    @Override
    protected Class<?> getPropertyListClass(String strKey) {
        if (P_ACTION_LIST.equals(strKey)) {
            return String.class;
        } else {
            return super.getPropertyListClass(strKey);
        }
    }

    public void setFilterVCID(String strFilterVCID) {
        setModelProperty(P_FILTER_VCID, strFilterVCID);
    }
}
