/*
 * Agent roles that AgentModel stores by value string; parse scans the constants for an exact,
 * case-sensitive match, so "editor" or an empty string yields null, and toString returns the
 * stored value.
 */
package com.pelbera.app.prime.sip.agent;

public enum AgentRole {
  CREATOR("CREATOR"),
  EDITOR("EDITOR"),
  ARCHIVIST("ARCHIVIST"),
  PRESERVATION("PRESERVATION"),
  DISSEMINATOR("DISSEMINATOR"),
  CUSTODIAN("CUSTODIAN"),
  IPOWNER("IPOWNER"),
  OTHER("OTHER");

  private String mstrValue;
  
  private AgentRole(String strValue) {
    mstrValue = strValue;
  }
  
  public String getValue() {
    return mstrValue;
  }
  
  public static AgentRole parse(String str) {
    for (AgentRole data : AgentRole.values()) {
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
