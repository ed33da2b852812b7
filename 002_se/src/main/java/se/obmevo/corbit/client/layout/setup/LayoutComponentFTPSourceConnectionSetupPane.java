/*
 * Ties the FTP connection setup grid to an FTP source connection component and reports the FTP
 * source connection layout type as its ID.
 */
package se.obmevo.corbit.client.layout.setup;

import se.obmevo.corbit.client.layout.component.CorbitLayoutFTPSourceConnection;
import se.obmevo.corbit.client.layout.model.CorbitLayoutFTPSourceConnectionModel;
import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentFTPSourceConnectionSetupPane
		extends ALayoutComponentFTPConnectionSetupPane<CorbitLayoutFTPSourceConnectionModel> {

	public LayoutComponentFTPSourceConnectionSetupPane(CorbitLayoutFTPSourceConnection comp) {
		super(comp);
	}

	/**
	 * The cast holds because the only component ever set is the constructor argument, which is
	 * already typed CorbitLayoutFTPSourceConnection.
	 */
	@Override
	public CorbitLayoutFTPSourceConnection getLayoutComponent() {
		return (CorbitLayoutFTPSourceConnection) super.getLayoutComponent();
	}

	@Override
	public String getLayoutID() {
		return LayoutComponentType.FTP_SOURCE_CONNECTION.getID();
	}
}
