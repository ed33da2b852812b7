/*
 * Console uninstaller form script that asks a yes/no question, built from the ConfirmUninstall
 * message and the application name, and returns the answer.
 */
package com.install4j.script;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_705 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(UninstallerContext context, com.install4j.api.formcomponents.FormComponent component, com.install4j.api.formcomponents.FormEnvironment environment, Console console) throws Exception {
    // The second argument true makes yes the default answer.
    return console.askYesNo(context.getMessage("ConfirmUninstall", new Object[]{
						context.getApplicationName() }), true);
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // The console arrives as the fourth parameter.
    return PrimitiveWrapper.wrap(eval((UninstallerContext)parameters[0], (com.install4j.api.formcomponents.FormComponent)parameters[1], (com.install4j.api.formcomponents.FormEnvironment)parameters[2], (com.install4j.api.screens.Console)parameters[3]));
  }
}
