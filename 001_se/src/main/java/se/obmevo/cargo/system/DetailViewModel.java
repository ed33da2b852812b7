/*
 * Narrows the tree node contract so that children are detail view models and every node has a
 * display name.
 */
package se.obmevo.cargo.system;

import java.util.List;

import se.obmevo.core.ITreeSetupNode;

public interface DetailViewModel 
	extends ITreeSetupNode {

	@Override
	public DetailViewModel getChildAt(int iIndex);
	
	@Override
	public List<DetailViewModel> getChildren();

	public String getName();
}
