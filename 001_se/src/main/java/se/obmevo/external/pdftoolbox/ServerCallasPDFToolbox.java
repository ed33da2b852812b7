/*
 * Subclass of CallasPDFToolbox whose update hooks set the system executable path and the version
 * from what ServerExternalToolUtil returns for this instance.
 */
package se.obmevo.external.pdftoolbox;

import se.obmevo.external.ServerExternalToolUtil;

public class ServerCallasPDFToolbox extends CallasPDFToolbox
{
	private static final long serialVersionUID = 1L;

	public ServerCallasPDFToolbox()
	{
	}

	@Override
	protected void updateSystemExecutablePathInternally()
	{
		this.setSystemExecutablePath
		(
			ServerExternalToolUtil.updateSystemExecutablePath(this)
		);
	}	

	@Override
	protected void updateVersionInternally()
	{
		this.setVersion
		(
			ServerExternalToolUtil.updateVersion(this)
		);
	}

}
