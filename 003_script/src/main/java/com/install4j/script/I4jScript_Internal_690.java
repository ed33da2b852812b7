/*
 * Screen condition that is true when sys.confirmedUpdateInstallation is not set to true, the
 * reverse of I4jScript_Internal_690's counterpart, I4jScript_Internal_687.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_690 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
    return !context.getBooleanVariable("sys.confirmedUpdateInstallation");
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // Parameters are the context and then the screen.
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1]));
  }
}
