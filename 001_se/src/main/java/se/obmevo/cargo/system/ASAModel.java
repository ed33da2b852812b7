package se.obmevo.cargo.system;

import java.util.List;

import se.obmevo.core.ITreeSetupNode;

/**
 * Asuramaja data type
 */
public interface ASAModel extends ITreeSetupNode
/* ----------------------------------------------------------------------- */
{

	/**
	 * Get child model type
	 * @param iIndex Index 
	 * @return ASAModel
	 */
	public ASAModel getChildAt(int iIndex);
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Get children as a list type
	 * @return <code>List</code> of ASAModel
	 */
	public List<ASAModel> getChildren();
	/* ----------------------------------------------------------------------- */
}
