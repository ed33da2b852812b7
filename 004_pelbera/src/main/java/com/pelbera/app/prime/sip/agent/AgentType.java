/*
 * Agent types stored by AgentModel as their value strings; parse returns the constant whose value
 * equals the text exactly, or null for null, empty or differently cased input.
 */
package com.pelbera.app.prime.sip.agent;

public enum AgentType {
  INDIVIDUAL("INDIVIDUAL"),
  ORGANIZATION("ORGANIZATION"),
  OTHER("OTHER");

  private String mstrValue;
  
  private AgentType(String strValue) {
    mstrValue = strValue;
  }
  
  public String getValue() {
    return mstrValue;
  }
  
  public static AgentType parse(String str) {
    for (AgentType data : AgentType.values()) {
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
