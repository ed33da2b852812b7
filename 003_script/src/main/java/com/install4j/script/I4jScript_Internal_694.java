/*
 * Screen condition that is true on every platform except Windows, as reported by install4j's Util
 * class.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_694 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
    return !Util.isWindowsInstaller();
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // The screen parameter is passed along but not used by eval.
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1]));
  }
}
