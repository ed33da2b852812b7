/*
 * Base for filter workflow components with one input connector, three outputs (pass, noPass,
 * passon), a list of FilterRestrictionModel items and two flags stored as "true"/"false" model
 * properties. createListItem and getPropertyListClass both map restrictionList to
 * FilterRestrictionModel, which is what lets getRestrictions cast the list.
 */
package se.obmevo.corbit.common;

import java.util.Arrays;
import java.util.List;

import javafx.collections.ObservableList;

/**
 * Abstrakt GWC-filtermodell
 * 
 */
public abstract class AStationFilterModel extends AWComponentModel implements IWorkflowFilterModel {

	public static final String P_ALL_FILTERS_MUST_MATCH = "allFiltersMustMatch";

	public static final String P_HANDLE_INVISIBLE = "handleInvisible";

	public static final String P_RESTRICTION_LIST = "restrictionList";

	@Override
	protected void checkModelPropertiesImpl() {

		super.checkModelPropertiesImpl();

		String strOld = null;

		// Äldre listan.
		// Allt i den gamla listan flyttas över till xml-list-observable modellen.
		strOld = getModelProperty("xml-list.restrictionList", "");

		// With xml-list.restrictionList set to "a" and no xmllist-restrictionList, "a" moves to
		// the new key; if the new key already has content it wins and the old value is dropped.
		// Either way the old key is removed.
		if (strOld.length() > 0) {
			if (getModelProperty("xmllist-restrictionList", "").isEmpty())
				setModelProperty("xmllist-restrictionList", strOld);

			removeModelProperty("xml-list.restrictionList");
		}

	}

	@Override
	protected Object createListItem(String strKey, String strIdentifier) {

		if (P_RESTRICTION_LIST.equals(strKey))
			return (new FilterRestrictionModel());

		return (super.createListItem(strKey, strIdentifier));
	}

	@Override
	public WorkflowComponentCategoryType getCategory() {

		// Korrekt gwk-kategori.
		return (WorkflowComponentCategoryType.FILTER);
	}

	@Override
	public String getConnectorInputUID() {

		return ("input");
	}

	@Override
	public String getConnectorNoPassUID() {

		return ("noPass");
	}

	@Override
	public String getConnectorPassUID() {

		return ("pass");
	}

	@Override
	public String getConnectorPassonUID() {

		return ("passon");
	}

	@Override
	public List<String> getConnectorOutputUIDs() {

		return (Arrays.asList(getConnectorPassUID(), getConnectorNoPassUID(), getConnectorPassonUID()));
	}

	@SuppressWarnings("unchecked")
	public ObservableList<FilterRestrictionModel> getRestrictions() {

		return ((ObservableList<FilterRestrictionModel>) getList(P_RESTRICTION_LIST));
	}

	@Override
	protected Class<?> getPropertyListClass(String strKey) {

		if (P_RESTRICTION_LIST.equals(strKey))
			return (FilterRestrictionModel.class);

		return (super.getPropertyListClass(strKey));
	}

	public boolean isAllRestrictionsMustMatch() {

		// An absent property means true; any stored value other than "true" reads as false.
		return ("true".equals(getModelProperty(P_ALL_FILTERS_MUST_MATCH, "true")));
	}

	public boolean isHandlingInvisible() {

		// Defaults to false when unset.
		return ("true".equals(getModelProperty(P_HANDLE_INVISIBLE, "false")));
	}

	public void setAllRestrictionsMustMatch(boolean fAll) {

		setModelProperty(P_ALL_FILTERS_MUST_MATCH, fAll ? "true" : "false");
	}

	public void setHandleInvisible(boolean fHandle) {

		setModelProperty(P_HANDLE_INVISIBLE, fHandle ? "true" : "false");
	}

	private static final long serialVersionUID = 1L;
}
