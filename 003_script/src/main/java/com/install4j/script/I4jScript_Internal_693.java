/*
 * Screen action that runs fixConfiguration, so the setting variables are filled each time this
 * screen's script runs.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_693 extends Script {
	private static final long serialVersionUID = 1;

	private void eval(InstallerContext context, InstallerScreen screen, FormEnvironment environment) throws Exception {
		I4jScript_Internal_0.fixConfiguration(context);
	}

	protected Object evaluate(Object[] parameters) throws Exception {
		eval((InstallerContext) parameters[0], (InstallerScreen) parameters[1], (FormEnvironment) parameters[2]);
		// Returns null because the action yields no value.
		return null;
	}
}
