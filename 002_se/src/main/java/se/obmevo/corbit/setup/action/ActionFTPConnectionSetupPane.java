/*
 * Concrete FTP connection setup pane that keeps all behavior inherited from its parent.
 */
package se.obmevo.corbit.setup.action;

import se.obmevo.corbit.client.AFTPConnectionSetupPane;

public class ActionFTPConnectionSetupPane extends AFTPConnectionSetupPane {
	
}
