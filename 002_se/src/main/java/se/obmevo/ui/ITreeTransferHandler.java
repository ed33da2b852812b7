package se.obmevo.ui;

import se.obmevo.core.ITreeSetupNode2;

/**
 * <p>Implement this interface to be able to fetch tree from custom component.
 */

public interface ITreeTransferHandler <E extends ITreeSetupNode2>
{
	/**
	 * Tree that handles transfers for this component.
	 */
	public ASetupTree2 <E> getTree();
}
