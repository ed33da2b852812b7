/*
 * A tree node type for filtered actions that narrows the child accessors of ITreeSetupNode, so
 * callers get FilteredActionModel children without casting.
 */
package se.obmevo.cargo.system;

import java.util.List;

import se.obmevo.core.ITreeSetupNode;

//=========================================================================================
//
// Class definitions
//
//=========================================================================================

public interface FilteredActionModel extends ITreeSetupNode
{
	// Override method to return properly typed children
	@Override
	public FilteredActionModel getChildAt (int iIndex);
	
	@Override
	public List<FilteredActionModel> getChildren ();
}
