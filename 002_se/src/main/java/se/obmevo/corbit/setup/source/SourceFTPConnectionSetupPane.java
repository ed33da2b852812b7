/*
 * Source-side FTP connection setup pane; every behavior comes from AFTPConnectionSetupPane.
 */
package se.obmevo.corbit.setup.source;

import se.obmevo.corbit.client.AFTPConnectionSetupPane;

public class SourceFTPConnectionSetupPane extends AFTPConnectionSetupPane {

}
