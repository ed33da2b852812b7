/*
 * One-constant enum for AgentModel's other-type property; parse returns SOFTWARE only for the
 * exact text "SOFTWARE" and null otherwise, and toString gives that same text.
 */
package com.pelbera.app.prime.sip.agent;

public enum AgentOtherType {
  SOFTWARE("SOFTWARE");

  private String mstrValue;
  
  private AgentOtherType(String strValue) {
    mstrValue = strValue;
  }
  
  public String getValue() {
    return mstrValue;
  }
  
  public static AgentOtherType parse(String str) {
    for (AgentOtherType data : AgentOtherType.values()) {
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
