/*
 * Condition taking only the context, true on every platform except Windows.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_702 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context) throws Exception {
    return !Util.isWindowsInstaller();
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // The single parameter is the installer context.
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0]));
  }
}
