/*
 * Holds a production setup as one XML string property and parses it lazily into cached search
 * setups, result columns, filtered-action lists, proof and save-as-ready settings, output path
 * preformats and path mappings. Each getter that reads parsed data first runs init() when mfInited
 * is false, so the first such read parses the whole setup at once. setProductionSetup stores new
 * XML and calls reset(), so the next getter parses it again. copy() gives every searchResultSetup
 * element in the copy a fresh random searchID, so the copy's searches get keys of their own.
 */
package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.DestinationModel;
import se.obmevo.cargo.CargoUtil;
import se.obmevo.cargo.FilteredActionUtil;
import se.obmevo.cargo.ICargoMacroInfoHolder;
import se.obmevo.cargo.MacroPreformat;
import se.obmevo.cargo.connect.CargoConnectUtil;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

/**
 * All parsed state lives in transient fields. Java deserialization does not run this class's field
 * initializers, so after it those fields are null or false, mfInited is false, and the next getter
 * parses again from the stored XML property.
 */
public class ProductionModel extends se.obmevo.core.SystemData 
	implements 
		Serializable {

	//=========================================================
	// Instance variables
	//---------------------------------------------------------
	static final long serialVersionUID = 1L;

	/**
	 * Top-level map from CargoConnectUtil.parseProductionSetup. It supplies the two enabled flags
	 * and the sub-elements that init() hands on to the other parsers.
	 */
	private transient Map<String, Object> mhsSetupProduction = new HashMap<String, Object>();
	/**
	 * Key of the primary search in the per-search maps, taken from the searchID value of its
	 * parsed setup.
	 */
	private transient String 		mstrInternalPrimaryUID;
	/**
	 * Secondary search keys in the order their elements were parsed. init() replaces this list
	 * with a new one on every run.
	 */
	private transient List<String> 	mrgstrInternalSecondaryUID;
	/**
	 * Result of parsing the secondary search list element. Its "searchList" entry holds the
	 * elements of the individual searches.
	 */
	private transient Map<String, Object> mhsSetupAllSecondarySearch = new HashMap<String, Object>();
	/**
	 * Parsed setup map per internal search key, holding at least searchID, title, searchPaletteID
	 * and resultColumnSetup. It is created on first use by getMapProductionSearch.
	 */
	private transient Map<String, Map<String, Object>> mmapSetupProductionSearch; //<ID, palette>
	/**
	 * Result columns per internal search key, parsed from the raw resultColumnSetup text before
	 * any macro expansion.
	 */
	private transient Map<String, List<ResultColumn>> mmapProductionSearchResultColumns; //<ID, list of ResultColumns>
	/**
	 * resultColumnSetup text per internal search key after the simple macro parser has run, so it
	 * differs from the source of the entries in the column map.
	 */
	private transient Map<String, String> mmapSearchColumnSetup; //<ID, search column setup>
	private transient Map<String, Object> mhsSetupProductionOtherPalettes = new HashMap<String, Object>();	
	private transient boolean	mfProofEnabled;
	private transient boolean 	mfSaveAsReadyEnabled;
	/**
	 * XML of the other-palettes element, formatted and then macro-parsed. If formatting fails, the
	 * field keeps the value from the last run.
	 */
	private transient String 	mstOtherPalettesXML;
	/**
	 * XML of the client string element, formatted and then macro-parsed in the same way as the
	 * other-palettes XML.
	 */
	private transient String 	mstClientStringXML;
	/**
	 * Search sources keyed by internal search key. They are filled only through setSearch, and
	 * both init() and reset() empty this map.
	 */
	private transient Map<String, CargoDynamicSource> mmapSearch;
	private transient Map<String, Object> mhsProductionProofSetup = new HashMap<String, Object>();
	private transient List<FilteredActionModel> mlstProductionProofFilteredActions;
	private transient Map<String, Object> mhsProductionSaveAsReadySetup = new HashMap<String, Object>();
	private transient List<FilteredActionModel> mlstProductionSaveAsReadyFilteredActions;
	private transient Map<String, Object> mhsProductionOpenCloseDocSetup = new HashMap<String, Object>();
	private transient List<FilteredActionModel> mlstProductionOpenDocFilteredActions;
	private transient List<FilteredActionModel> mlstProductionCloseDocFilteredActions;
	private transient List<FilteredActionModel> mlstProductionSaveDocFilteredActions;
	private transient Map<String, Object> mhsProductionMiscSetup = new HashMap<String, Object>();
	/**
	 * Width and height preformats are built from the "width" and "height" strings of the misc
	 * setup.
	 */
	private transient MacroPreformat<ICargoMacroInfoHolder> mpreWidth;
	private transient MacroPreformat<ICargoMacroInfoHolder> mpreHeight;
	/**
	 * Each group of three (root folder, routing folder, file name) comes from one DestinationModel
	 * in the misc setup. When that destination is missing, all three are built from an empty
	 * string.
	 */
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathDocRoot;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathDocRouting;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathDocFileName;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathJobDnDRoot;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathJobDnDRouting;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathJobDnDFileName;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathProofPDFRoot;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathProofPDFRouting;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathProofPDFFileName;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathReadyPDFRoot;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathReadyPDFRouting;
	private transient MacroPreformat<ICargoMacroInfoHolder> mprePathReadyPDFFileName;
	/**
	 * One map per path-mapping row, in row order. init() rebuilds this list every time it runs.
	 */
	private transient List<Map<String, String>> mrgMapping = new ArrayList<Map<String, String>>();
	private transient Map<String, Object> mhsProductionActionSetup = new HashMap<String, Object>();
	private transient List<FilteredActionModel> mlstProductionFilterAction;
	/**
	 * Set only as the last step of a complete init(). If any parse step throws first, it stays
	 * false and the next getter retries the whole parse.
	 */
	private transient boolean mfInited;
	//=========================================================
	// Constants
	//---------------------------------------------------------
	public static final String PROP_PRODUCTION_SETUP = "productionSetup";


	//=========================================================
	// Constructors
	//---------------------------------------------------------	
	public ProductionModel() {
		super();
	}

	public ProductionModel(int iID) {
		super(iID);
	}

	//=========================================================
	// Methods
	//---------------------------------------------------------
	public se.obmevo.core.SystemData copy(int iSystemID) 	throws InstantiationException, IllegalAccessException {
		// super.copy creates the new record for the given system ID. The cast assumes it is a
		// ProductionModel.
		ProductionModel dataCopy = (ProductionModel) super.copy(iSystemID);
		try {
			// Parses this instance if needed and then the copy. Any parse failure is ignored, and
			// the copy is returned anyway.
			if( !mfInited) {
				init();
			};
			dataCopy.init();
		} catch (XPathExpressionException|IllegalArgumentException|IOException e) {}
		// Works on the copy's stored XML rather than its parsed maps, because the new IDs must
		// live in the persisted setup.
		String strXML = dataCopy.getProductionSetup();
		try {
			Element elRoot = LUtil.getXMLDocument( strXML).getDocumentElement();
			NodeList lst = null;;
			// The expression "//searchResultSetup" matches such elements at any depth, so both
			// primary and secondary search setups are covered.
			lst = (NodeList) LUtil.getXPathResult( elRoot, "//searchResultSetup", null, XPathConstants.NODESET);
			int iM = lst == null ? 0 : lst.getLength();
			for( int i=0; i<iM; i++) {
				((Element) lst.item(i)).setAttribute( "searchID", UUID.randomUUID().toString());
			}
			strXML = LUtil.formatXML(elRoot);
			elRoot = null;
			lst = null;
		} catch( Exception e) {};
		// setProductionSetup calls reset(), so the state parsed into dataCopy above is dropped,
		// and the next getter parses again with the new searchIDs.
		dataCopy.setProductionSetup( strXML);
		return dataCopy;
	};

	public String getInternalPrimarySearchUID() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mstrInternalPrimaryUID;
	}

	public List<String> getInternalSecondarySearchUIDs() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mrgstrInternalSecondaryUID;
	}
	
	/**
	 * Looks up an internal key by the external UID of a CargoDynamicSource. It scans only the
	 * searches added through setSearch and returns the first key whose source UID equals
	 * strSearchUID, or null if none does. It never triggers init().
	 */
	public String getInternalUIDforSearchUID( String strSearchUID) {
		String strProdInternalSearchUID;
		for( Iterator<String> iterator = this.getSearches().keySet().iterator(); iterator.hasNext();) {
			strProdInternalSearchUID = iterator.next();
			if( strSearchUID.equals( this.getSearches().get(strProdInternalSearchUID).getUID())) {
				return strProdInternalSearchUID;
			}
		};
		return null;
	}

	/**
	 * Created on first use, since the field has no initializer.
	 */
	private Map<String, Map<String, Object>> getMapProductionSearch() {
		if( mmapSetupProductionSearch == null) {
			mmapSetupProductionSearch = new HashMap<String, Map<String, Object>>();
		};
		return mmapSetupProductionSearch;
	}
	
	/**
	 * Created on first use. The public getter returns the live map, so callers can change the
	 * cached columns.
	 */
	public Map<String, List<ResultColumn>> getMapProductionSearchResultColumns() {
		if( mmapProductionSearchResultColumns == null) {
			mmapProductionSearchResultColumns = new HashMap<String, List<ResultColumn>>();
		};
		return mmapProductionSearchResultColumns;
	}
	
	private Map<String, String> getMapSearchColumn() {
		if( mmapSearchColumnSetup == null) {
			mmapSearchColumnSetup = new HashMap<String, String>();
		};
		return mmapSearchColumnSetup;
	}
	
	public String getProductionClientStringXML() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mstClientStringXML;
	}

	public List<FilteredActionModel> getProductionDocClosedFilterActionList() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mlstProductionCloseDocFilteredActions;
	}

	public List<FilteredActionModel> getProductionDocOpenedFilterActionList() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mlstProductionOpenDocFilteredActions;
	}

	public List<FilteredActionModel> getProductionDocSavedFilterActionList() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mlstProductionSaveDocFilteredActions;
	}
	
	public List<FilteredActionModel> getProductionFilterActionList() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mlstProductionFilterAction;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionHeight() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mpreHeight;
	}

	@SuppressWarnings("unchecked")
	public List<ConnectProductionPalette> getProductionOtherPalettes() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Returns the "paletteList" entry of the parsed other-palettes setup, or null when that
		// entry is absent.
		return (List<ConnectProductionPalette>) mhsSetupProductionOtherPalettes.get("paletteList");
	}

	public String getProductionOtherPalettesXML() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mstOtherPalettesXML;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathDocFileName() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathDocFileName;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathDocRootFolder() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathDocRoot;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathDocRoutingFolder() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathDocRouting;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathJobDnDFileName() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathJobDnDFileName;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathJobDnDRootFolder() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathJobDnDRoot;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathJobDnDRoutingFolder() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathJobDnDRouting;
	}

	public List<Map<String, String>> getProductionPathMapping() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mrgMapping;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathProofPDFFileName() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathProofPDFFileName;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathProofPDFRootFolder() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathProofPDFRoot;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathProofPDFRoutingFolder() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathProofPDFRouting;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathReadyPDFFileName() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathReadyPDFFileName;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathReadyPDFRootFolder() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathReadyPDFRoot;
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionPathReadyPDFRoutingFolder() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mprePathReadyPDFRouting;
	}

	/**
	 * Result is -1 when the primary search has no usable searchPaletteID (see
	 * getProductionSearchCargoSourceID).
	 */
	public int getProductionPrimarySearchCargoSourceID() throws XPathExpressionException, IllegalArgumentException, IOException {
		return this.getProductionSearchCargoSourceID( getInternalPrimarySearchUID());
	}
	
	public String getProductionPrimarySearchResultColumnSetup() throws XPathExpressionException, IllegalArgumentException, IOException {
		return this.getProductionSearchResultColumnSetup( getInternalPrimarySearchUID());
	}

	public String getProductionPrimarySearchTitle() throws XPathExpressionException, IllegalArgumentException, IOException {
		return getProductionSearchTitle( getInternalPrimarySearchUID());
	}

	public String getProductionProofDeleteOutsideFirewall() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Gives an empty string when the proof setup map is null or has no delete-days entry.
		return mhsProductionProofSetup == null || !mhsProductionProofSetup.containsKey( "cargoOutsideFirewallDeleteDays")? "" : (String) mhsProductionProofSetup.get("cargoOutsideFirewallDeleteDays");
	}

	public List<FilteredActionModel> getProductionProofFilterActionList() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mlstProductionProofFilteredActions;
	}

	public String getProductionProofOutsideFirewallServer() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Gives null when the map or its entry is missing.
		return mhsProductionProofSetup == null ? null : (String) mhsProductionProofSetup.get("cargoOutsideFirewall");
	}

	public String getProductionProofPreviewSetup() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// The override flag must equal the String "true" exactly. Any other value, including
		// Boolean.TRUE or a missing entry, gives null instead of the proof preview XML.
		return "true".equals( mhsProductionProofSetup == null ? "" : mhsProductionProofSetup.get("overrideGeneralThumbnailPreviewSetup")) ? (String) mhsProductionProofSetup.get("previewSetupXML") : null;
	}

	public String getProductionProofThumbnailSetup() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Same override test as the proof preview, but it returns the thumbnail setup XML.
		return "true".equals( mhsProductionProofSetup == null ? "" : mhsProductionProofSetup.get("overrideGeneralThumbnailPreviewSetup")) ? (String) mhsProductionProofSetup.get("thumbnailSetupXML") : null;
	}

	public String getProductionSaveAsReadyDeleteOutsideFirewall() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Same fallback rules as the proof variant, applied to the save-as-ready setup.
		return mhsProductionSaveAsReadySetup == null || !mhsProductionSaveAsReadySetup.containsKey("cargoOutsideFirewallDeleteDays") ? "" : (String) mhsProductionSaveAsReadySetup.get("cargoOutsideFirewallDeleteDays");
	}

	public List<FilteredActionModel> getProductionSaveAsReadyFilterActionList() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mlstProductionSaveAsReadyFilteredActions;
	}
	
	public String getProductionSaveAsReadyOutsideFirewallServer() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mhsProductionSaveAsReadySetup == null ? null : (String) mhsProductionSaveAsReadySetup.get("cargoOutsideFirewall");
	}
	
	public String getProductionSaveAsReadyPreviewSetup() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Returns the save-as-ready preview XML only when its own override flag is the string
		// "true", independent of the proof setting.
		return "true".equals( mhsProductionSaveAsReadySetup == null ? "" : mhsProductionSaveAsReadySetup.get("overrideGeneralThumbnailPreviewSetup")) ? (String) mhsProductionSaveAsReadySetup.get("previewSetupXML") : null;
	}

	public String getProductionSaveAsReadyThumbnailSetup() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return "true".equals( mhsProductionSaveAsReadySetup == null ? "" : mhsProductionSaveAsReadySetup.get("overrideGeneralThumbnailPreviewSetup")) ? (String) mhsProductionSaveAsReadySetup.get("thumbnailSetupXML") : null;
	}

	/**
	 * An unknown key gives a null setup map. The resulting exception is caught with any parse
	 * error, so for example "12" yields 12 while a missing value or "abc" yields -1.
	 */
	public int getProductionSearchCargoSourceID(String strProdInternalSearchUID) throws XPathExpressionException, IllegalArgumentException, IOException {
		Map<String, Object> hsSearchSetup = getProductionSearchSetup( strProdInternalSearchUID);
		int iID = -1;
		try {
			// toString() lets the palette ID be stored as any type whose text is an integer.
			iID = Integer.parseInt( hsSearchSetup.get("searchPaletteID").toString());
		} catch( Exception e) {
		}
		hsSearchSetup = null;
		return iID;
	}

	public String getProductionSearchResultColumnSetup(String strProdInternalSearchUID) throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Returns the macro-expanded column setup text, or null for an unknown key.
		return getMapSearchColumn().get( strProdInternalSearchUID);
	}
	
	public Map<String, Object> getProductionSearchSetup(String strProdInternalSearchUID) throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Returns the live parsed map, so changes made by a caller stay until the next init().
		return getMapProductionSearch().get( strProdInternalSearchUID);
	}
	
	public String getProductionSearchTitle(String strProdInternalSearchUID) throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		// Expects a key present in the parsed setup. An unknown key gives a null map, and the
		// title lookup then fails.
		return (String) getProductionSearchSetup( strProdInternalSearchUID).get("title");
	}
	
	/**
	 * Reads the raw XML property with no parsing, so it never triggers init().
	 */
	public String getProductionSetup() {
		return this.getDataProperty( PROP_PRODUCTION_SETUP);
	}

	public MacroPreformat<ICargoMacroInfoHolder> getProductionWidth() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mpreWidth;
	}

	/**
	 * Parse failures are only printed here. The lookup still runs on whatever the search map
	 * holds.
	 */
	public CargoDynamicSource getSearch( String strProdInternalSearchUID) {
		if( !mfInited) {
			try {
				init();
			} catch (XPathExpressionException | IllegalArgumentException | IOException e) {
				e.printStackTrace();
			}
		};
		return this.getSearches().get( strProdInternalSearchUID);
	}

	private Map<String, CargoDynamicSource> getSearches() {
		if( mmapSearch == null) {
			mmapSearch = new HashMap<String, CargoDynamicSource>();
		};
		return mmapSearch;
	}
	
	public List<ResultColumn> getSearchResultColumns(String strProdInternalSearchUID) throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return getMapProductionSearchResultColumns().get( strProdInternalSearchUID);
	}

	@SuppressWarnings("unchecked")
	private void init() throws XPathExpressionException, IllegalArgumentException, IOException {
		// The temporaries are reused for each section in turn and set to null at the end.
		Map<String, Object> hsTmp = null;
		List<Element> lstTmp = null;
		String strTmp = null;
		DestinationModel destTmp = null;
		String strUIDTmp = null;
		// Empties every per-search cache first, so searches removed from the XML do not linger.
		// This also drops sources added with setSearch, so setSearch must be called after the
		// model has been initialized.
		this.getSearches().clear();
		this.getMapProductionSearch().clear();
		this.getMapSearchColumn().clear();
		this.getMapProductionSearchResultColumns().clear();
		mrgstrInternalSecondaryUID = new ArrayList<String>();
		mhsSetupProduction = CargoConnectUtil.parseProductionSetup( getProductionSetup());
		// Both flags are unboxed from Boolean, so the production setup parser must supply both
		// keys.
		this.mfProofEnabled = (Boolean) mhsSetupProduction.get("proofEnabled");
		this.mfSaveAsReadyEnabled = (Boolean) mhsSetupProduction.get("saveAsReadyEnabled");
		
		// The primary search is stored under its own searchID in the same maps as the secondary
		// searches, and the key is kept separately in mstrInternalPrimaryUID.
		hsTmp = CargoConnectUtil.parseProductionSearchSetup( (Element) mhsSetupProduction.get( "primarySearchPaletteElement"));
		mstrInternalPrimaryUID = (String) hsTmp.get("searchID");
		this.getMapProductionSearch().put( mstrInternalPrimaryUID, hsTmp);
		// The columns are parsed from the raw text first, and only then is the text macro-expanded
		// for the column-setup map, so the two maps hold different versions of the same setup.
		strTmp = (String) hsTmp.get( "resultColumnSetup");
		this.getMapProductionSearchResultColumns().put( mstrInternalPrimaryUID, CargoUtil.parseResultColumns( strTmp));
		strTmp = CargoUtil.getSimpleMacroParser().parseMacro( strTmp);
		this.getMapSearchColumn().put( mstrInternalPrimaryUID, strTmp); //resultColumnSetup
		
		// Either the parsed list map or its "searchList" entry may be null. In that case no
		// secondary searches are registered.
		mhsSetupAllSecondarySearch = CargoConnectUtil.parseProductionSearchListSetup( (Element) mhsSetupProduction.get( "secondarySearchPaletteListElement"));
		lstTmp = mhsSetupAllSecondarySearch == null ? null : (List<Element>) mhsSetupAllSecondarySearch.get( "searchList");
		int iM = lstTmp == null ? 0 : lstTmp.size();
		for( int i=0; i<iM; i++) {
			hsTmp = CargoConnectUtil.parseProductionSearchSetup( lstTmp.get(i));
			strUIDTmp = (String) hsTmp.get( "searchID");
			// A repeated searchID appears twice in the list, but in the maps the later search
			// replaces the earlier one.
			mrgstrInternalSecondaryUID.add( strUIDTmp);
			this.getMapProductionSearch().put( strUIDTmp, hsTmp);
			strTmp = (String) hsTmp.get( "resultColumnSetup");
			this.getMapProductionSearchResultColumns().put( strUIDTmp, CargoUtil.parseResultColumns( strTmp));
			strTmp = CargoUtil.getSimpleMacroParser().parseMacro( strTmp);
			this.getMapSearchColumn().put( strUIDTmp, strTmp); //resultColumnSetup
		};
		mhsSetupProductionOtherPalettes = CargoConnectUtil.parseProductionOtherPalettesSetup( (Element) mhsSetupProduction.get( "otherPalettesElement"));
		// The formatting failures below are only printed. init() goes on, and the string keeps its
		// value from the previous run.
		try {
			mstOtherPalettesXML = LUtil.formatXML( (Element) mhsSetupProduction.get( "otherPalettesElement"));
			mstOtherPalettesXML = CargoUtil.getSimpleMacroParser().parseMacro( mstOtherPalettesXML );
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		try {
			mstClientStringXML = LUtil.formatXML( (Element) mhsSetupProduction.get( "clientStringElement"));
			mstClientStringXML = CargoUtil.getSimpleMacroParser().parseMacro( mstClientStringXML );
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		
		// Each action-set section is parsed the same way: the section parser returns a map, and
		// FilteredActionUtil turns its action-set element into a list.
		mhsProductionProofSetup = CargoConnectUtil.parseProductionProofSetup( (Element) mhsSetupProduction.get( "proofElement"));
		mlstProductionProofFilteredActions = FilteredActionUtil.parseList( (Element) mhsProductionProofSetup.get( "actionSetElement"));

		mhsProductionSaveAsReadySetup = CargoConnectUtil.parseProductionSaveAsReadySetup( (Element) mhsSetupProduction.get( "saveAsReadyElement"));
		mlstProductionSaveAsReadyFilteredActions = FilteredActionUtil.parseList( (Element) mhsProductionSaveAsReadySetup.get( "actionSetElement"));

		// One open/close setup feeds three lists: open, close and save document actions.
		mhsProductionOpenCloseDocSetup = CargoConnectUtil.parseProductionOpenCloseSetup( (Element) mhsSetupProduction.get( "openCloseElement"));
		mlstProductionOpenDocFilteredActions = FilteredActionUtil.parseList( (Element) mhsProductionOpenCloseDocSetup.get( "actionSetOpenElement"));
		mlstProductionCloseDocFilteredActions = FilteredActionUtil.parseList( (Element) mhsProductionOpenCloseDocSetup.get( "actionSetCloseElement"));
		mlstProductionSaveDocFilteredActions = FilteredActionUtil.parseList( (Element) mhsProductionOpenCloseDocSetup.get( "actionSetSaveElement"));

		mhsProductionMiscSetup = CargoConnectUtil.parseProductionMiscSetup( (Element) mhsSetupProduction.get( "miscSetupElement"));
		mpreWidth = CargoUtil.getMacroPreformatFactory().getPreformat( (String) mhsProductionMiscSetup.get( "width"));
		mpreHeight = CargoUtil.getMacroPreformatFactory().getPreformat( (String) mhsProductionMiscSetup.get( "height"));
		// Each destination key maps to one DestinationModel, which yields root, routing and
		// file-name preformats. A missing destination gives three preformats built from "".
		destTmp = (DestinationModel) mhsProductionMiscSetup.get( "destination.doc");
		mprePathDocRoot = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getRootFolder());
		mprePathDocRouting = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getRoutingFolder());
		mprePathDocFileName = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getFileName());
		destTmp = (DestinationModel) mhsProductionMiscSetup.get( "destination.readyPDF");
		mprePathReadyPDFRoot = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getRootFolder());
		mprePathReadyPDFRouting = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getRoutingFolder());
		mprePathReadyPDFFileName = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getFileName());
		destTmp = (DestinationModel) mhsProductionMiscSetup.get( "destination.proofPDF");
		mprePathProofPDFRoot = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getRootFolder());
		mprePathProofPDFRouting = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getRoutingFolder());
		mprePathProofPDFFileName = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getFileName());
		destTmp = (DestinationModel) mhsProductionMiscSetup.get( "destination.jobDnD");
		mprePathJobDnDRoot = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getRootFolder());
		mprePathJobDnDRouting = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getRoutingFolder());
		mprePathJobDnDFileName = CargoUtil.getMacroPreformatFactory().getPreformat( destTmp == null ? "" : destTmp.getFileName());
		// Each dynamic row element of the path-mapping setup becomes one map, in row order. No
		// rows gives an empty list.
		lstTmp = LUtil.getDynamicRowElements( (Element) mhsProductionMiscSetup.get( "pathMapping"));
		mrgMapping = new ArrayList<Map<String, String>>();
		iM = lstTmp == null ? 0 : lstTmp.size();
		for( int i=0; i<iM; i++) {
			mrgMapping.add( CargoConnectUtil.parseConnectProductionMapping( lstTmp.get(i)));
		};
		// General production actions are parsed after all other sections, from the "actionElement"
		// entry.
		mhsProductionActionSetup = CargoConnectUtil.parseProductionActionSetup( (Element) mhsSetupProduction.get( "actionElement"));
		mlstProductionFilterAction = FilteredActionUtil.parseList( (Element) mhsProductionActionSetup.get( "actionSetElement"));
		// The flag is set only after every section above has succeeded.
		mfInited = true;
		// Clears the local references. The parsed data stays reachable only through the fields.
		hsTmp = null;
		lstTmp = null;
		strTmp = null;
		destTmp = null;
		strUIDTmp = null;
	}

	/**
	 * The flag comes from the "proofEnabled" entry parsed in init().
	 */
	public boolean isProofEnabled() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mfProofEnabled;
	}

	public boolean isSaveAsReadyEnabled() throws XPathExpressionException, IllegalArgumentException, IOException {
		if( !mfInited) {
			init();
		};
		return mfSaveAsReadyEnabled;
	}

	/**
	 * Empties only the search-source map and the init flag. The other cached fields keep their old
	 * values until the next getter runs init() and replaces them.
	 */
	public void reset() {
		if( mmapSearch != null) {
			mmapSearch.clear();
		};
		mfInited = false;
	}
	
	public void setProductionSetup( String strXML) {
		// Stores the raw XML property and then resets, so no getter can return data parsed from
		// the previous setup.
		this.setDataProperty( ProductionModel.PROP_PRODUCTION_SETUP, strXML, true);
		reset();
	}
	
	public void setSearch( String strProdInternalSearchUID, CargoDynamicSource search) {
		// Sources stored here are lost on the next init() or reset(), because both clear this map.
		this.getSearches().put( strProdInternalSearchUID, search);
	}

	public void setXMLData( String strXML) 	throws IOException, XPathExpressionException, IllegalArgumentException, TransformerException {
		// Rewrites the filter-action tree form into the filtered-action form before the base class
		// stores the XML.
		strXML = CargoUtil.convertFilterActionTreeToFilteredActions( strXML);
		super.setXMLData( strXML);
	}


}
