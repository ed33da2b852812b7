/*
 * Uninstaller visibility condition for a banner text area, true only when the uninstaller runs
 * with a GUI rather than in console mode.
 */
package com.install4j.script;

import com.install4j.api.context.UninstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_704 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(UninstallerContext context, com.install4j.api.formcomponents.FormComponent component, com.install4j.api.formcomponents.FormEnvironment environment, javax.swing.JTextArea	banner) throws Exception {
    return !(context.isConsole());
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // Parameters are the uninstaller context, form component, form environment and text area, in
    // that order.
    return PrimitiveWrapper.wrap(eval((UninstallerContext)parameters[0], (com.install4j.api.formcomponents.FormComponent)parameters[1], (com.install4j.api.formcomponents.FormEnvironment)parameters[2], (javax.swing.JTextArea)parameters[3]));
  }
}
