/*
 * Keeps the settings of one search-and-result setup as properties of the inherited SystemData
 * record: three layouts (result view, detail view and search filter), the search filter and action
 * setup XML, access, locale and job URIs. Each layout has a saved XML and a temporary XML; the
 * "current" getters return the temporary one while it is non-empty and the saved one otherwise.
 * Setting either kind stores the value first and then tells every registered LayoutXMLListener,
 * passing the layout id, through layoutXMLChanged or layoutXMLTemporaryChanged. The id-based
 * methods dispatch on the three LAYOUT_ID constants and ignore any other id.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;

import se.obmevo.cargo.Access;
import se.obmevo.core.SystemData;

public class SaleswatchModel extends SystemData implements Serializable, ILayoutHolder2 {

	public SaleswatchModel() {
		super();
	}
	
	public SaleswatchModel(int iID) {		
		super(iID);
	}
	
	@Override
	public void addXMLLayoutListener(LayoutXMLListener listener) {
		// Listeners are kept under their class in the list from getListeners, and the fire methods
		// below pick them out by that class.
		getListeners().add(LayoutXMLListener.class, listener);
	}
	
	protected void fireLayoutDetailViewChanged(String strLayoutXML) {
		// The array is read as pairs, a class at each even index and its listener at the next
		// index. iM is length-1 so that i+1 stays in range: with one listener the length is 2, iM
		// is 1 and only i=0 runs, while an empty array gives -1 and no calls.
		Object[] rglistener = getListeners().getListenerList();
		int iM = rglistener == null ? 0 : rglistener.length-1;
		for (int i=0; i<iM; i+=2) {
			if (rglistener[i] == LayoutXMLListener.class) {
				((LayoutXMLListener) rglistener[i+1]).layoutXMLChanged(this, LAYOUT_ID_DETAIL_VIEW, strLayoutXML);
			}
		}
		rglistener = null;
	}

	protected void fireLayoutDetailViewTemporaryChanged(String strLayoutXML) {
		// Same pair walk as fireLayoutDetailViewChanged, but calls layoutXMLTemporaryChanged.
		Object[] rglistener = getListeners().getListenerList();
		int iM = rglistener == null ? 0 : rglistener.length-1;
		for (int i=0; i<iM; i+=2) {
			if (rglistener[i] == LayoutXMLListener.class) {
				((LayoutXMLListener) rglistener[i+1]).layoutXMLTemporaryChanged(this, LAYOUT_ID_DETAIL_VIEW, strLayoutXML);
			}
		}
		rglistener = null;
	}

	protected void fireLayoutResultViewChanged(String strLayoutXML) {
		// Same pair walk, reporting LAYOUT_ID_RESULT_VIEW.
		Object[] rglistener = getListeners().getListenerList();
		int iM = rglistener == null ? 0 : rglistener.length-1;
		for (int i=0; i<iM; i+=2) {
			if (rglistener[i] == LayoutXMLListener.class) {
				((LayoutXMLListener) rglistener[i+1]).layoutXMLChanged(this, LAYOUT_ID_RESULT_VIEW, strLayoutXML);
			}
		}
		rglistener = null;
	}

	protected void fireLayoutResultViewTemporaryChanged(String strLayoutXML) {
		// Temporary-change variant for LAYOUT_ID_RESULT_VIEW.
		Object[] rglistener = getListeners().getListenerList();
		int iM = rglistener == null ? 0 : rglistener.length-1;
		for (int i=0; i<iM; i+=2) {
			if (rglistener[i] == LayoutXMLListener.class) {
				((LayoutXMLListener) rglistener[i+1]).layoutXMLTemporaryChanged(this, LAYOUT_ID_RESULT_VIEW, strLayoutXML);
			}
		}
		rglistener = null;
	}

	protected void fireLayoutSearchFilterChanged(String strLayoutXML) {
		// Same pair walk, reporting LAYOUT_ID_SEARCH_FILTER.
		Object[] rglistener = getListeners().getListenerList();
		int iM = rglistener == null ? 0 : rglistener.length-1;
		for (int i=0; i<iM; i+=2) {
			if (rglistener[i] == LayoutXMLListener.class) {
				((LayoutXMLListener) rglistener[i+1]).layoutXMLChanged(this, LAYOUT_ID_SEARCH_FILTER, strLayoutXML);
			}
		}
		rglistener = null;
	}

	protected void fireLayoutSearchFilterTemporaryChanged(String strLayoutXML) {
		// Temporary-change variant for LAYOUT_ID_SEARCH_FILTER.
		Object[] rglistener = getListeners().getListenerList();
		int iM = rglistener == null ? 0 : rglistener.length-1;
		for (int i=0; i<iM; i+=2) {
			if (rglistener[i] == LayoutXMLListener.class) {
				((LayoutXMLListener) rglistener[i+1]).layoutXMLTemporaryChanged(this, LAYOUT_ID_SEARCH_FILTER, strLayoutXML);
			}
		}
		rglistener = null;
	}
	
	public String getAccessType() {
		// Passes the value of Access.LOGIN_REQUIRED as the default to getProperty.
		return getProperty(PROP_ACCESS, Access.LOGIN_REQUIRED.getValue());
	}
	
	public String getActionSetupXML() {
		return getDataProperty(PROP_ACTION_SETUP_XML);
	}
	
	public String getCurrentDetailViewLayoutXML() {
		// A temporary layout wins while it is non-empty; once it reads as "", the saved detail
		// layout is returned. The temporary property is read twice, once to test and once to
		// return.
		return getTempProperty(PROP_DETAIL_VIEW_TEMP_LAYOUT, "").length() == 0 ? getDetailViewLayoutXML() : getTempProperty(PROP_DETAIL_VIEW_TEMP_LAYOUT, "");
	}

	@Override
	public String getCurrentLayoutXML(String strLayoutID) {
		// An id matching none of the three constants, including null, gives "".
		String strResult = "";
		if (LAYOUT_ID_RESULT_VIEW.equals(strLayoutID)) {
			strResult = getCurrentResultViewLayoutXML();
		} else if (LAYOUT_ID_DETAIL_VIEW.equals(strLayoutID)) {
			strResult = getCurrentDetailViewLayoutXML();
		} else if (LAYOUT_ID_SEARCH_FILTER.equals(strLayoutID)) {
			strResult = getCurrentSearchFilterLayoutXML();
		}
		return strResult;
	}

	public String getCurrentResultViewLayoutXML() {
		// Same temporary-first rule as getCurrentDetailViewLayoutXML, for the result view.
		return getTempProperty(PROP_RESULT_VIEW_TEMP_LAYOUT, "").length() == 0 ? getResultViewLayoutXML() : getTempProperty(PROP_RESULT_VIEW_TEMP_LAYOUT, "");
	}

	public String getCurrentSearchFilterLayoutXML() {
		return getTempProperty(PROP_SEARCH_FILTER_TEMP_LAYOUT, "").length() == 0 ? getSearchFilterLayoutXML() : getTempProperty(PROP_SEARCH_FILTER_TEMP_LAYOUT, "");
	}
	
	public String getDetailViewLayoutXML() {
		return getDataProperty(PROP_DETAIL_VIEW_LAYOUT_XML);
	}

	public String getLocaleID() {
		return getProperty(PROP_LOCALE, "");
	}
	
	public boolean getResultAsJobs() {
		// False unless the stored text is exactly "true", so an unset value means results are not
		// shown as jobs.
		return "true".equals(getDataProperty(PROP_RESULT_AS_JOBS));
	}

	public String getResultJobDownloadURI() {
		return getProperty(PROP_RESULT_JOB_DOWNLOAD_URI, "");
	}
	
	public String getResultJobPreviewURI() {
		return getProperty(PROP_RESULT_JOB_PREVIEW_URI, "");
	}

	public String getResultJobThumbnailURI() {
		return getProperty(PROP_RESULT_JOB_THUMBNAIL_URI, "");
	}
	
	public String getResultViewLayoutXML() {
		return getDataProperty(PROP_RESULT_VIEW_LAYOUT_XML);
	}
	
	public boolean getSearchAllowEmptyJobs() {
		// The opposite default to getResultAsJobs: only the exact text "false" turns this off, so
		// an unset value allows empty jobs.
		return !"false".equals(getDataProperty(PROP_SEARCH_ALLOW_EMPTY_JOBS));
	}

	public String getSearchFilterLayoutXML() {
		return getDataProperty(PROP_SEARCH_FILTER_LAYOUT_XML);
	}

	public String getSearchFilterXML() {
		return getDataProperty(PROP_SEARCH_FILTER_XML);
	}

	@Override
	public void removeXMLLayoutListener(LayoutXMLListener listener) {
		getListeners().remove(LayoutXMLListener.class, listener);
	}
	
	public void setAccessType(String strAccessType) {
		setDataProperty(PROP_ACCESS, strAccessType, false);
	}

	public void setActionSetupXML(String strActionSetupXML) {
		setDataProperty(PROP_ACTION_SETUP_XML, strActionSetupXML, true);
	}
	
	public void setDetailViewLayoutXML(String strDetailViewLayoutXML) {
		// The value is stored before listeners are told, so a listener that reads
		// getDetailViewLayoutXML sees the new XML. Any temporary detail layout is left in place,
		// so getCurrentDetailViewLayoutXML keeps returning it while it is non-empty.
		setDataProperty(PROP_DETAIL_VIEW_LAYOUT_XML, strDetailViewLayoutXML, true);
		fireLayoutDetailViewChanged(strDetailViewLayoutXML);
	}
	
	public void setDetailViewTemporaryLayout(String strLayoutXML) {
		// The saved layout is untouched; only the current-layout getter reflects this value.
		setTempProperty(PROP_DETAIL_VIEW_TEMP_LAYOUT, strLayoutXML);
		fireLayoutDetailViewTemporaryChanged(strLayoutXML);
	}

	@Override
	public void setLayoutXML(String strLayoutID, String strXML) {
		// Other ids, including null, change nothing and fire no event.
		if (LAYOUT_ID_RESULT_VIEW.equals(strLayoutID)) {
			setResultViewLayoutXML(strXML);
		} else if (LAYOUT_ID_DETAIL_VIEW.equals(strLayoutID)) {
			setDetailViewLayoutXML(strXML);
		} else if (LAYOUT_ID_SEARCH_FILTER.equals(strLayoutID)) {
			setSearchFilterLayoutXML(strXML);
		}
	}

	public void setLocaleID(String strLocale) {
		setDataProperty(PROP_LOCALE, strLocale, false);
	}

	public void setResultAsJobs(boolean fShowAsJobs) {
		setDataProperty(PROP_RESULT_AS_JOBS, fShowAsJobs ? "true" : "false", false);
	}
	
	public void setResultJobDownloadURI(String strURI) {
		setDataProperty(PROP_RESULT_JOB_DOWNLOAD_URI, strURI, false);
	}
	
	public void setResultJobPreviewURI(String strURI) {
		setDataProperty(PROP_RESULT_JOB_PREVIEW_URI, strURI, false);
	}

	public void setResultJobThumbnailURI(String strURI) {
		setDataProperty(PROP_RESULT_JOB_THUMBNAIL_URI, strURI, false);
	}

	public void setResultViewLayoutXML(String strResultViewLayoutXML) {
		// Stored before firing, as in setDetailViewLayoutXML, and any temporary result layout
		// still takes precedence.
		setDataProperty(PROP_RESULT_VIEW_LAYOUT_XML, strResultViewLayoutXML, true);
		fireLayoutResultViewChanged(strResultViewLayoutXML);
	}

	public void setResultViewTemporaryLayout(String strLayoutXML) {
		setTempProperty(PROP_RESULT_VIEW_TEMP_LAYOUT, strLayoutXML);
		fireLayoutResultViewTemporaryChanged(strLayoutXML);
	}

	public void setSearchAllowEmptyJobs(boolean fAllowEmpty) {
		setDataProperty(PROP_SEARCH_ALLOW_EMPTY_JOBS, fAllowEmpty ? "true" : "false", false);
	}
	
	public void setSearchFilterLayoutXML(String strSearchFilterLayoutXML) {
		// Stored before firing; a non-empty temporary search filter layout still takes precedence
		// in getCurrentSearchFilterLayoutXML.
		setDataProperty(PROP_SEARCH_FILTER_LAYOUT_XML, strSearchFilterLayoutXML, true);
		fireLayoutSearchFilterChanged(strSearchFilterLayoutXML);
	}

	public void setSearchFilterTemporaryLayout(String strLayoutXML) {
		setTempProperty(PROP_SEARCH_FILTER_TEMP_LAYOUT, strLayoutXML);
		fireLayoutSearchFilterTemporaryChanged(strLayoutXML);
	}
	

	public void setSearchFilterXML(String strSearchFilterXML) {
		setDataProperty(PROP_SEARCH_FILTER_XML, strSearchFilterXML, true);
	}

	@Override
	public void setTemporaryLayoutXML(String strLayoutID, String strLayoutXML) {
		// Other ids, including null, change nothing and fire no event.
		if (LAYOUT_ID_RESULT_VIEW.equals(strLayoutID)) {
			setResultViewTemporaryLayout(strLayoutXML);
		} else if (LAYOUT_ID_DETAIL_VIEW.equals(strLayoutID)) {
			setDetailViewTemporaryLayout(strLayoutXML);
		} else if (LAYOUT_ID_SEARCH_FILTER.equals(strLayoutID)) {
			setSearchFilterTemporaryLayout(strLayoutXML);
		}
	}

	public static final String LAYOUT_ID_RESULT_VIEW = "resultViewLayout";
	public final static String LAYOUT_ID_DETAIL_VIEW = "detailViewLayout";
	public static final String LAYOUT_ID_SEARCH_FILTER = "searchFilterLayout";
	public final static String PROP_ACCESS = "access";
	public final static String PROP_SEARCH_FILTER_LAYOUT_XML = "searchFilterLayoutXML";
	public final static String PROP_SEARCH_FILTER_TEMP_LAYOUT = "searchFilterTempLayout";
	public final static String PROP_RESULT_VIEW_LAYOUT_XML = "resultItemLayoutXML";
	public final static String PROP_RESULT_VIEW_TEMP_LAYOUT = "resultViewTempLayout";
	public final static String PROP_DETAIL_VIEW_LAYOUT_XML = "detailItemLayoutXML";
	public final static String PROP_DETAIL_VIEW_TEMP_LAYOUT = "detailViewTempLayout";
	public final static String PROP_SEARCH_ALLOW_EMPTY_JOBS = "searchAllowEmptyJobs";
	public final static String PROP_RESULT_AS_JOBS = "resultAsJobs";
	public final static String PROP_RESULT_JOB_THUMBNAIL_URI = "resultJobThumbnailURI";
	public final static String PROP_RESULT_JOB_PREVIEW_URI = "resultJobPreviewURI";
	public final static String PROP_RESULT_JOB_DOWNLOAD_URI = "resultJobDownloadURI";
	public final static String PROP_SEARCH_FILTER_XML = "searchFilterXML";
	public final static String PROP_ACTION_SETUP_XML = "actionSetupXML";
	public final static String PROP_LOCALE = "locale";
	static final long serialVersionUID = 1L;

}
