/*
 * Screen condition that is true while the installation directory holds no entry named "lic", file
 * or directory alike.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_695 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
    // Relative to the current installation directory, so changing that directory changes the
    // result.
    return !(new File(context.getInstallationDirectory(), "lic")).exists();
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1]));
  }
}
