/*
 * FTP connection layout component for sources, supplying source-specific basic and advanced setup
 * panes to the shared connection base.
 */
package se.obmevo.corbit.client.layout.component;

import se.obmevo.corbit.client.AFTPConnectionAdvancedPane;
import se.obmevo.corbit.client.AFTPConnectionSetupPane;
import se.obmevo.corbit.client.layout.model.CorbitLayoutFTPSourceConnectionModel;
import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentFTPSourceConnectionSetupPane;
import se.obmevo.corbit.setup.source.SourceFTPAdvancedConnectionPane;
import se.obmevo.corbit.setup.source.SourceFTPConnectionSetupPane;

public class CorbitLayoutFTPSourceConnection extends ACorbitLayoutFTPConnection<CorbitLayoutFTPSourceConnectionModel> {

	public CorbitLayoutFTPSourceConnection(CorbitLayoutFTPSourceConnectionModel mod) {
		super(mod);
	}

	@Override
	protected AFTPConnectionAdvancedPane createAdvancedContent() {
		// The advanced pane is given the basic pane, which getPaneBasicSetup creates first if it
		// does not exist yet.
		return new SourceFTPAdvancedConnectionPane(getPaneBasicSetup());
	}

	@Override
	protected AFTPConnectionSetupPane createBasicContent() {
		return new SourceFTPConnectionSetupPane();
	}

	@Override
	public String getLayoutTypeID() {
		// Identifier under which the layout system knows this component type.
		return "ftp-connection-source";
	}

	@Override
	public ALayoutComponentSetupPane<CorbitLayoutFTPSourceConnectionModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this component.
		return new LayoutComponentFTPSourceConnectionSetupPane(this);
	}
}
