/*
 * Keeps a mutable, ordered list of ASAModel children on top of ALayoutSystemData and implements
 * the tree-editing callbacks against it. Every child operation locks on the list object itself, so
 * the list must not be replaced after first use. copy builds a deep copy: the node itself comes
 * from the inherited copy(-1), and then each child is copied recursively.
 */
package se.obmevo.cargo.system;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.core.ITreeSetupNode;

/**
 * <p>Abstract class for {@link ASAModel}.</p>
 *
 */
public abstract class AASAModel extends ALayoutSystemData implements ASAModel {

    private static final long serialVersionUID = 1L;
    
    private List<ASAModel> mlstChildren;
        
	public AASAModel() {}
    
    public AASAModel(int iID) {
    	super(iID, null);
	}
	
	public AASAModel(int iID, String strUID) {
		super(iID, strUID);
	}

	@Override
    public void addChild(ITreeSetupNode child) {
        synchronized (getChildren()) {
            // Because of the cast, only AASAModel nodes can be added; any other node type throws
            // ClassCastException.
            getChildren().add((AASAModel)child);
        } // synchronized
    }
	
	@Override
	public AASAModel copy() {
		AASAModel copy;
		
		copy = null;
    	synchronized (getChildren()) {
	        try {
				// If copy(-1) fails to instantiate, the error is printed and null is returned
				// instead of a copy.
				copy = (AASAModel)copy(-1);
	    		for (ASAModel child : getChildren()) {
	    			copy.addChild(child.copy());
	    		} // for
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			} // catch
    	} // synchronized
		
		return copy;
	}

    @Override
    public ASAModel getChildAt(int iChildIndex) {
    	ASAModel mod;
    	
    	mod = null;
    	synchronized (getChildren()) {
            mod = getChildren().get(iChildIndex);    		
    	} // synchronized
    	return mod;
    }
    
    @Override
    public int getChildCount() {
    	int iSize;
    	
    	iSize = 0;
    	synchronized (getChildren()) {
            // Reports 0 when canHaveChildren() is false, even if the list holds nodes; the change
            // and remove callbacks below depend on this count.
            iSize = canHaveChildren() ? getChildren().size() : 0;    		
    	} // synchronized
    	
    	return iSize;
    }
    
    @Override
	public List<ASAModel> getChildren() {
        if (mlstChildren == null) {
            mlstChildren = new ArrayList<>();
        }
        
        return mlstChildren;
	}
    
    @Override
    public boolean isTreeItemEditable() {
    	return true;
    }
    
    @Override
    public void treeChildChanged(int iChildIndex, ITreeSetupNode child) {
        synchronized (getChildren()) {
            // Out-of-range indexes are ignored here, unlike treeChildInserted, where List.add
            // throws IndexOutOfBoundsException.
            if (iChildIndex >= 0 && iChildIndex < getChildCount()) {
            	getChildren().set(iChildIndex, (AASAModel)child);
            }
        } // synchronized
    }
    
    @Override
    public void treeChildInserted(int iChildIndex, ITreeSetupNode child) {
        synchronized (getChildren()) {
            getChildren().add(iChildIndex, (AASAModel)child);
        } // synchronized
    }
    
    @Override
    public void treeChildRemoved(int iChildIndex) {
        synchronized (getChildren()) {
            if (iChildIndex >= 0 && iChildIndex < getChildCount()) {
            	getChildren().remove(iChildIndex);
            }
        } // synchronized
    }

}
