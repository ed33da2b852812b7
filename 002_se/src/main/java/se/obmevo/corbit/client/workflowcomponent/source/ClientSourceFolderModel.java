/*
 * Client-side subclass of the shared folder source model with an explicit empty constructor, whose
 * type name is the localized text stored under sourceType-folder.
 */
package se.obmevo.corbit.client.workflowcomponent.source;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.source.SourceFolderModel;

public class ClientSourceFolderModel extends SourceFolderModel
{
	private static final long serialVersionUID = 1L;

	public ClientSourceFolderModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("sourceType-folder");
	}
}
