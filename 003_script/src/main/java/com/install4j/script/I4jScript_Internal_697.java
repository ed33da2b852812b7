/*
 * Install action condition that is true only for an update installation, that is, an install into
 * an existing installation.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_697 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    return context.isUpdateInstallation();
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    // Context first, action second in the parameters array.
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1]));
  }
}
