/*
 * Base for leaf nodes of a detail view that display one value. All settings (label, editability,
 * multi-line mode, line limit, link display, quick view) and a UUID string are held as named
 * properties in the ALModel2 store. The node reports that it can hold no children and has zero of
 * them, and it returns null for the child list and for any child index. The tree-change callbacks
 * do nothing. copy clones the node with a fresh uid, and toXML ensures a uid exists before
 * serializing.
 */
package se.obmevo.cargo.system;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.obmevo.ALModel2;
import se.obmevo.core.ITreeSetupNode;

public abstract class ADetailViewSingleDataModel extends ALModel2<Object> implements DetailViewSingleDataModel {

	private static final long serialVersionUID = 1L;
    
    public static final String PROP_UID = "uid";
    public static final String PROP_LABEL = "label";
    public static final String PROP_EDITABLE = "editable";
    public static final String PROP_MULTI_LINES = "multiLines";
    public static final String PROP_MAX_LINES = "maxLines";
	public static final String PROP_DISPLAY_AS_LINK = "displayAsLink";
	public static final String PROP_ENABLE_QUICK_VIEW = "enableQuickView";
	
	public ADetailViewSingleDataModel() {
		
	}
	
	/**
	 * Writes all six settings through their setters, so they land in the same property map that
	 * the getters read.
	 */
	public ADetailViewSingleDataModel(String strLabel, boolean fEditable, boolean fMultiLine, int iMaxLines, boolean fDisplayAsLink, boolean fEnableQuickView) {
		setLabel(strLabel);
		setEditable(fEditable);
		setMultiLines(fMultiLine);
		setMaxLines(iMaxLines);
		setDisplayAsLink(fDisplayAsLink);
		setQuickViewEnabled(fEnableQuickView);
	}

	@Override
	public void addChild(ITreeSetupNode child) {
		getChildren().add((DetailViewSingleDataModel)child);
	}

	@Override
	public boolean canHaveChild(ITreeSetupNode child) {
		return false;
	}
	
	@Override
	public boolean canHaveChildren() {
		return false;
	}
	
	@Override
	public ADetailViewSingleDataModel copy() {
		ADetailViewSingleDataModel copy;
		
		try {
			copy = (ADetailViewSingleDataModel)super.copy();
            // A new random uid is set, so the clone's id differs from the original's.
            copy.resetUID();
		} catch (InstantiationException | IllegalAccessException e) {
			copy = null;
			e.printStackTrace();
		} // catch

		return copy;
	}
	
	@Override
	public DetailViewModel getChildAt(int iChildIndex) {
		return null;
	}
	
	@Override
	public int getChildCount() {
		return 0;
	}
	
	@Override
	public List<DetailViewModel> getChildren() {
    	// Returns null rather than an empty list, so callers must check canHaveChildren or
    	// getChildCount before using the list.
    	return null;
	}
	
	@Override
	public String getLabel() {
		// Defaults apply when a property is unset: an empty label here, one line for maxLines, and
		// false for every flag.
		return getProperty(PROP_LABEL, "");
	}
	
	@Override
	public int getMaxLines() {
		return getProperty(PROP_MAX_LINES, 1);
	}
	
	@Override
	public String getTreeType() {
		return "";
	}
	
	@Override
	public String getUID() {
		String strUID;
		
		strUID = getProperty(PROP_UID, null);
		// As in the detail-view tree nodes, a missing or empty uid is generated and stored on the
		// first read.
		if (strUID == null || strUID.length() < 1) {
			strUID = resetUID();
		}
		
		return strUID;
	}
	
	@Override
	public boolean isDisplayAsLink() {
		return getProperty(PROP_DISPLAY_AS_LINK, false);
	}
	
	@Override
	public boolean isEditable() {
		return getProperty(PROP_EDITABLE, false);
	}
	
	@Override
	public boolean isMultiLines() {
		return getProperty(PROP_MULTI_LINES, false);
	}
	
	@Override
	public boolean isQuickViewEnabled() {
		return getProperty(PROP_ENABLE_QUICK_VIEW, false);
	}
	
	@Override
	public boolean isTreeItemEditable() {
		return false;
	}
	
	@Override
	protected void parseImpl(Map<String, String> mapValue) {
		// Nothing to parse
	}
	
	@Override
	public String resetUID() {
		setUID(UUID.randomUUID().toString());
		
		return getUID();
	}
	
	@Override
	public void setDisplayAsLink(boolean fLink) {
		setProperty(PROP_DISPLAY_AS_LINK, fLink);
	}
	
	@Override
	public void setEditable(boolean fEditable) {
		setProperty(PROP_EDITABLE, fEditable);
	}
	
	@Override
	public void setLabel(String strLabel) {
		setProperty(PROP_LABEL, strLabel);
	}
	
	@Override
	public void setMaxLines(int iLines) {
		setProperty(PROP_MAX_LINES, iLines);
	}
	
	@Override
	public void setMultiLines(boolean fMulti) {
		setProperty(PROP_MULTI_LINES, fMulti);
	}
	
	@Override
	public void setQuickViewEnabled(boolean fQuick) {
		setProperty(PROP_ENABLE_QUICK_VIEW, fQuick);
	}

	public void setUID(String strUID) {
		// Null or empty input is replaced by a random UUID, so the uid property is never set
		// empty.
		setProperty(PROP_UID, (strUID != null && strUID.length() >= 1) ? strUID : UUID.randomUUID().toString());
	}
	
	@Override
	public final String toXML() {
		// Final, so subclasses cannot skip creating the uid before serialization.
		getUID();// for ensuring that uid will exist in toXML()
		return super.toXML();
	}
	
	@Override
	public void treeChildChanged(int iChildIndex, ITreeSetupNode child) {
		// Not supported
	}
	
	@Override
	public void treeChildInserted(int iChildIndex, ITreeSetupNode child) {
		// Not supported
	}
	
	@Override
	public void treeChildRemoved(int iChildIndex) {
		// Not supported
	}

}
