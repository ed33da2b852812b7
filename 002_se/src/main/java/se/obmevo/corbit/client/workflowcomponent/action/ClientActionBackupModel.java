package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionBackupModel;

/**
 * Client-side subclass of the backup action model that supplies a localized type name for display.
 */
public class ClientActionBackupModel extends ActionBackupModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionBackupModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-backup");
	}
}
