/*
 * Console form script that prints the welcome message, filled with the application name, and asks
 * OK or Cancel.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_689 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context, FormComponent form, FormEnvironment environment, Console console) throws Exception {
// Passing true as the second argument makes OK the default choice, and the boolean answer becomes
// the script result.
return console.askOkCancel(context.getMessage("ConsoleWelcomeLabel", new Object[]{
						context.getApplicationName() }), true);
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // The console comes as the fourth parameter.
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2], (com.install4j.api.screens.Console)parameters[3]));
  }
}
