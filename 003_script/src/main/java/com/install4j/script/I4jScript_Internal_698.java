/*
 * Condition taking only the context, true only for a fresh installation rather than an update, the
 * reverse of I4jScript_Internal_697.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_698 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context) throws Exception {
    return !context.isUpdateInstallation();
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0]));
  }
}
