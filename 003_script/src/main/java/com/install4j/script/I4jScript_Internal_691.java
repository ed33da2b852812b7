/*
 * Install action condition that is true only when the sys.responseFile variable is unset, so the
 * action is skipped whenever a response file value is present.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_691 extends Script {
	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
		if (context.getVariable("sys.responseFile") == null)
			return true;
		else
			return false;

	}

	protected Object evaluate(Object[] parameters) throws Exception {
		// The action parameter is passed through but not used.
		return PrimitiveWrapper.wrap(eval((InstallerContext) parameters[0], (InstallAction) parameters[1]));
	}
}
