/*
 * Install action condition that holds when the sys.confirmedUpdateInstallation variable is true;
 * I4jScript_Internal_690 tests the opposite value for a screen.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_687 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    return context.getBooleanVariable("sys.confirmedUpdateInstallation");
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // The parameters array holds the context first and the action second.
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1]));
  }
}
