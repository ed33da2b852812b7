/*
 * Base for detail-view nodes that form a tree. Children live in a lazily created list that each
 * child operation locks on. A node's identity is a UUID string kept in the "uid" property of the
 * ALModel2 property store. getUID, resetUID and setUID together ensure a node never exposes an
 * empty id, and toXML forces one to exist before serializing. copy produces a deep copy whose root
 * gets a fresh id.
 */
package se.obmevo.cargo.system;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.obmevo.ALModel2;
import se.obmevo.core.ITreeSetupNode;

/**
 * <p>Abstract class for {@link DetailViewModel} classes.</p>
 *
 */
public abstract class ADetailViewModel extends ALModel2<Object> implements DetailViewModel {

	private static final long serialVersionUID = 1L;
    
    public static final String PROP_UID = "uid";

    private List<DetailViewModel> mlstChildren;
	
	@Override
	public void addChild(ITreeSetupNode child) {
        synchronized (getChildren()) {
    		getChildren().add((DetailViewModel)child);
        } // synchronized
	}

	@Override
	public boolean canHaveChild(ITreeSetupNode child) {
		// Tied to canHaveChildren, so a subclass that overrides that method changes both answers.
		return canHaveChildren();
	}
	
	@Override
	public boolean canHaveChildren() {
		return true;
	}
	
	@Override
	public ADetailViewModel copy() {
		ADetailViewModel copy;
		
		copy = null;
        synchronized (getChildren()) {
			try {
				copy = (ADetailViewModel)super.copy();
	            // The fresh UUID replaces whatever uid super.copy() left, so the copy and the
	            // original can be told apart.
	            copy.resetUID();
	    		for (DetailViewModel child : getChildren()) {
	    			copy.addChild(child.copy());
	    		} // for
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			} // catch
        }
  
		return copy;
	}
	
	@Override
	public DetailViewModel getChildAt(int iChildIndex) {
		DetailViewModel mod;
		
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
        	iCount = canHaveChildren() ? getChildren().size() : 0;
        } // synchronized
        
		return iCount;
	}
	
	@Override
	public List<DetailViewModel> getChildren() {
        if (mlstChildren == null) {
            mlstChildren = new ArrayList<>();
        }
        
        return mlstChildren;
	}
	
	@Override
	public String getUID() {
		String strUID;
		
		strUID = getProperty(PROP_UID, null);
		// A missing or empty uid is replaced on first read, so a getter call can write a property.
		if (strUID == null || strUID.length() < 1) {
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
		// Null or empty input becomes a random UUID, so the stored uid is never empty after this
		// call.
		setProperty(PROP_UID, (strUID != null && strUID.length() >= 1) ? strUID : UUID.randomUUID().toString());
	}
	
	@Override
	public final String toXML() {
		getUID();// for ensuring that uid will exist in toXML()
		return super.toXML();
	}
	
	@Override
	public void treeChildChanged(int iChildIndex, ITreeSetupNode child) {
        synchronized (getChildren()) {
            // There is no index check here: an out-of-range index makes the List call throw
            // IndexOutOfBoundsException, as in the insert and remove callbacks.
            getChildren().set(iChildIndex, (DetailViewModel)child);
        } // synchronized
	}
	
	@Override
	public void treeChildInserted(int iChildIndex, ITreeSetupNode child) {
        synchronized (getChildren()) {
            getChildren().add(iChildIndex, (DetailViewModel)child);
        } // synchronized
	}
	
	@Override
	public void treeChildRemoved(int iChildIndex) {
        synchronized (getChildren()) {
            getChildren().remove(iChildIndex);
        } // synchronized
	}

}
