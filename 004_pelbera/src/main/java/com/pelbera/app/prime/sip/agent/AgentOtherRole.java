/*
 * Values AgentModel stores for the other-role property; parse matches a string exactly and
 * case-sensitively to a constant's value, returning null when none matches, including for null.
 */
package com.pelbera.app.prime.sip.agent;

public enum AgentOtherRole {
  SUBMITTER("SUBMITTER"),
  PRODUCER("PRODUCER");

  private String mstrValue;
  
  private AgentOtherRole(String strValue) {
    mstrValue = strValue;
  }
  
  public String getValue() {
    return mstrValue;
  }
  
  public static AgentOtherRole parse(String str) {
    for (AgentOtherRole data : AgentOtherRole.values()) {
      if (data.getValue().equals(str)) {
        return data;
      }
    }
    return null;
  }
  
  @Override
  public String toString() {
    return getValue();
  }
}
