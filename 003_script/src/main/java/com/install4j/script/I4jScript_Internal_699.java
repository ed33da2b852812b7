/*
 * Install action condition that runs setNewConfig for its side effect of storing the newConfig
 * variable, and then always lets the action proceed.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_699 extends Script {
  private static final long serialVersionUID = 1;

  private boolean eval(InstallerContext context, InstallAction action ) throws Exception {
    I4jScript_Internal_0.setNewConfig(context);
// The result is always true, so the condition never blocks the action.
return true;
  }

  protected Object evaluate(Object[] parameters) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1]));
  }
}
