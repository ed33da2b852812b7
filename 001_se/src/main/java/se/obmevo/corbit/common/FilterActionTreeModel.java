/*
 * A property model holding a list of FilterActionModel entries, one per filter, under the
 * "filterActionList" key. It overrides the list hooks of APropertyModel so that list creates
 * FilterActionModel items with an empty identifier, and getActionsForFilter looks up one filter's
 * actions by its id.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;

import javafx.collections.ObservableList;

public class FilterActionTreeModel extends APropertyModel {

    private static final long serialVersionUID = 1L;

    public static final String P_FILTER_ACTION_LIST = "filterActionList";

    // /////////////////
    // CONSTRUCTORS //
    // ///////////////

    public FilterActionTreeModel() {
        super();
    }

    @Override
    protected Object createListItem(String strKey, String strIdentifier) {
        if (P_FILTER_ACTION_LIST.equals(strKey)) {
            return new FilterActionModel();
        } else {
            return super.createListItem(strKey, strIdentifier);
        }
    }

    public ObservableList<String> getActionsForFilter(String strFilterVCID) {
        // Linear search that returns the first filter with a matching id, or null when none
        // matches.
        for (FilterActionModel fa : getFilters()) {
            if (fa.getFilterVCID().equals(strFilterVCID)) {
                return fa.getActions();
            }
        }
        return null;
    }

    public ObservableList<FilterActionModel> getFilters() {
        return (ObservableList<FilterActionModel>) getList(P_FILTER_ACTION_LIST);
    }

    @Override
    protected String getListItemIdentifier(String strKey, Object item) {
        if (P_FILTER_ACTION_LIST.equals(strKey)) {
            return "";
        } else {
            return super.getListItemIdentifier(strKey, item);
        }
    }

    @Override
    protected Class<?> getPropertyListClass(String strKey) {
        if (P_FILTER_ACTION_LIST.equals(strKey)) {
            return FilterActionModel.class;
        } else {
            return super.getPropertyListClass(strKey);
        }
    }
}
