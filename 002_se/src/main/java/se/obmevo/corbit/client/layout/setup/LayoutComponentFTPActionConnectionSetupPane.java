/*
 * Ties the FTP connection setup grid to an FTP action connection component and reports the FTP
 * action connection layout type as its ID.
 */
package se.obmevo.corbit.client.layout.setup;

import se.obmevo.corbit.client.layout.component.CorbitLayoutFTPActionConnection;
import se.obmevo.corbit.client.layout.model.CorbitLayoutFTPActionConnectionModel;
import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentFTPActionConnectionSetupPane
		extends ALayoutComponentFTPConnectionSetupPane<CorbitLayoutFTPActionConnectionModel> {

	public LayoutComponentFTPActionConnectionSetupPane(CorbitLayoutFTPActionConnection comp) {
		super(comp);
	}

	/**
	 * The cast holds because the only component ever set is the constructor argument, which is
	 * already typed CorbitLayoutFTPActionConnection.
	 */
	@Override
	public CorbitLayoutFTPActionConnection getLayoutComponent() {
		return (CorbitLayoutFTPActionConnection) super.getLayoutComponent();
	}

	@Override
	public String getLayoutID() {
		return LayoutComponentType.FTP_ACTION_CONNECTION.getID();
	}
}
