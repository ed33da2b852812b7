/*
 * Visibility condition for a form component that takes a text area, true only when the installer
 * runs with a GUI rather than in console mode.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JTextArea;

public class I4jScript_Internal_688 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context, FormComponent form, FormEnvironment environment, JTextArea	licenseText_license) throws Exception {
    return !(context.isConsole());
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // The four parameters arrive in fixed order: context, form component, form environment, then
    // the text area, which eval ignores.
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2], (javax.swing.JTextArea)parameters[3]));
  }
}
