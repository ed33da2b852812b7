/*
 * Base for filtered-action nodes arranged in a tree, following the same pattern as the detail-view
 * tree model. Children are kept in a lazily created list that the add, read, count, copy and tree
 * callbacks lock on. The node's id is a UUID string in the "uid" property. Reading the id creates
 * one when it is absent, copy deep-copies the subtree and gives the root a new id, and toXML
 * ensures an id exists before delegating. Unlike in that model, toXML here can be overridden.
 */
package se.obmevo.cargo.system;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.obmevo.ALModel2;
import se.obmevo.core.ITreeSetupNode;

public abstract class AFilteredActionModel extends ALModel2<Object> implements FilteredActionModel {

	private static final long serialVersionUID = 1L;
    
    public static final String PROP_UID = "uid";

    private List<FilteredActionModel> mlstChildren;
	
	@Override
	public void addChild(ITreeSetupNode child) {
        synchronized (getChildren()) {
    		// Because of the cast, children must be FilteredActionModel; other node types throw
    		// ClassCastException.
    		getChildren().add((FilteredActionModel)child);
        } // synchronized
	}

	@Override
	public boolean canHaveChild(ITreeSetupNode child) {
		return canHaveChildren();
	}
	
	@Override
	public boolean canHaveChildren() {
		return true;
	}
	
	@Override
	public AFilteredActionModel copy() {
		AFilteredActionModel copy;
		
		copy = null;
        synchronized (getChildren()) {
			try {
				copy = (AFilteredActionModel)super.copy();
	            copy.resetUID();
	    		for (FilteredActionModel child : getChildren()) {
	    			copy.addChild(child.copy());
	    		} // for
			} catch (InstantiationException | IllegalAccessException e) {
				// Failures to instantiate the copy are printed, and null is returned.
				e.printStackTrace();
			} // catch
        } // synchronized
  
		return copy;
	}

	@Override
	public FilteredActionModel getChildAt(int iChildIndex) {
		FilteredActionModel mod;
		
		mod = null;
        synchronized (getChildren()) {
    		mod = getChildren().get(iChildIndex);
        } // synchronized
		return mod;
	}
	
	@Override
	public int getChildCount() {
		int iCount;
		
		iCount = 0;
        synchronized (getChildren()) {
        	// Zero when canHaveChildren() is false, even if the list holds entries; getChildAt
        	// ignores that flag and reads the list directly.
        	iCount = canHaveChildren() ? getChildren().size() : 0;
        } // synchronized
        
		return iCount;
	}
	
	@Override
	public List<FilteredActionModel> getChildren() {
        if (mlstChildren == null) {
            mlstChildren = new ArrayList<>();
        }
        
        return mlstChildren;
	}
	
	@Override
	public String getUID() {
		String strUID;
		
		strUID = getProperty(PROP_UID, null);
		if (strUID == null || strUID.length() < 1) {
			// A missing or empty uid is filled on first read through resetUID, so even a getter
			// call stores a property.
			strUID = resetUID();
		}
		
		return strUID;
	}
	
	@Override
	public boolean isTreeItemEditable() {
		return true;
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
	
	public void setUID(String strUID) {
		setProperty(PROP_UID, (strUID != null && strUID.length() >= 1) ? strUID : UUID.randomUUID().toString());
	}
	
	@Override
	public String toString() {
		// Only getTreeType() varies in this text; neither the uid nor the children are shown.
		return "Filtered action model, tree type: " + getTreeType();
	}
	
	@Override
	public String toXML() {
		getUID();// for ensuring that uid will exist in toXML()
		return super.toXML();
	}
	
	@Override
	public void treeChildChanged(int iChildIndex, ITreeSetupNode child) {
        synchronized (getChildren()) {
            // The callbacks trust the index: out-of-range values throw IndexOutOfBoundsException
            // from the list.
            getChildren().set(iChildIndex, (FilteredActionModel)child);
        } // synchronized
	}
	
	@Override
	public void treeChildInserted(int iChildIndex, ITreeSetupNode child) {
        synchronized (getChildren()) {
            getChildren().add(iChildIndex, (FilteredActionModel)child);
        } // synchronized
	}
	
	@Override
	public void treeChildRemoved(int iChildIndex) {
        synchronized (getChildren()) {
            getChildren().remove(iChildIndex);
        } // synchronized
	}

}
