/*
 * Screen action that sets the service.osx.plistExtra variable to a fixed plist fragment with
 * launch-once, user name and keep-alive keys.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_696 extends Script {
  private static final long serialVersionUID = 1;

  private void eval(InstallerContext context, InstallerScreen screen, FormEnvironment environment) throws Exception {
    // The ${installer:service.invokerUserName} placeholder is stored as written; this code does
    // not expand it.
    context.setVariable("service.osx.plistExtra", "<key>LaunchOnlyOnce</key><true/>\n" +
            "<key>UserName</key><string>${installer:service.invokerUserName}</string>\n" +
            "<key>KeepAlive</key><dict><key>SuccessfulExit</key><false/></dict>");
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1], (FormEnvironment)parameters[2]);
    // No value is produced, so null is returned.
    return null;
  }
}
