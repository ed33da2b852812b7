package se.obmevo.ui;

import se.obmevo.core.ITreeSetupNode;

/**
 * Drag and drop transfer handler of an {@link ASetupTree} of the given node type.
 */
public abstract class ASetupTreeTransferHandler<E extends ITreeSetupNode> extends ATransferHandler {

	private static final long serialVersionUID = 1L;

	public ASetupTreeTransferHandler(ITransferHandlerDelegate delegate) {
		super(delegate);
	}
}
