/*
 * FTP connection layout component for actions, supplying action-specific basic and advanced setup
 * panes to the shared connection base.
 */
package se.obmevo.corbit.client.layout.component;

import se.obmevo.corbit.client.AFTPConnectionAdvancedPane;
import se.obmevo.corbit.client.AFTPConnectionSetupPane;
import se.obmevo.corbit.client.layout.model.CorbitLayoutFTPActionConnectionModel;
import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentFTPActionConnectionSetupPane;
import se.obmevo.corbit.setup.action.ActionFTPAdvancedConnectionPane;
import se.obmevo.corbit.setup.action.ActionFTPConnectionSetupPane;

public class CorbitLayoutFTPActionConnection extends ACorbitLayoutFTPConnection<CorbitLayoutFTPActionConnectionModel> {
	
	public CorbitLayoutFTPActionConnection(CorbitLayoutFTPActionConnectionModel mod) {
		super(mod);
	}

	@Override
	protected AFTPConnectionAdvancedPane createAdvancedContent() {
		// The advanced pane is given the basic pane, which getPaneBasicSetup creates first if it
		// does not exist yet.
		return new ActionFTPAdvancedConnectionPane(getPaneBasicSetup());
	}

	@Override
	protected AFTPConnectionSetupPane createBasicContent() {
		return new ActionFTPConnectionSetupPane();
	}

	@Override
	public String getLayoutTypeID() {
		// Identifier under which the layout system knows this component type.
		return "ftp-connection-action";
	}

	@Override
	public ALayoutComponentSetupPane<CorbitLayoutFTPActionConnectionModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this component.
		return new LayoutComponentFTPActionConnectionSetupPane(this);
	}
}
