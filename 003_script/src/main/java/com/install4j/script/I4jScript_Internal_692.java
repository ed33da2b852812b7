/*
 * Visibility condition for a banner text area, true only outside console mode, so the component
 * shows in GUI runs only.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JTextArea;

public class I4jScript_Internal_692 extends Script {
	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, FormComponent form, FormEnvironment environment, JTextArea licenseText_banner) throws Exception {
		return !(context.isConsole());
	}

	protected Object evaluate(Object[] parameters) throws Exception {
		// The parameters are unpacked in order: context, component, environment, text area.
		return PrimitiveWrapper.wrap(eval((InstallerContext) parameters[0], (FormComponent) parameters[1], (FormEnvironment) parameters[2], (javax.swing.JTextArea) parameters[3]));
	}
}
