/*
 * Subclass of CallasPDFToolbox whose two update hooks, for the system executable path and the
 * version, are empty.
 */
package se.obmevo.external.pdftoolbox;

public class ClientCallasPDFToolbox extends CallasPDFToolbox
{
	private static final long serialVersionUID = 1L;

	public ClientCallasPDFToolbox()
	{
	}

	@Override
	protected void updateSystemExecutablePathInternally()
	{
	}

	@Override
	protected void updateVersionInternally()
	{
	}

}
