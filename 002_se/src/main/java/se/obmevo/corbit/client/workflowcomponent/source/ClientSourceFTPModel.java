/*
 * Client-side subclass of the shared FTP source model that returns the localized text stored under
 * sourceType-FTP as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.source;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.source.SourceFTPModel;

public class ClientSourceFTPModel extends SourceFTPModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("sourceType-FTP");
	}
}
