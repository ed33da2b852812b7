/*
 * Holds an agent's settings as named string properties in the APropertyModel base, read and
 * written through getModelProperty and setModelProperty with the P_ keys below. Flags are stored
 * as the text "true" or "false", and role and type enums as their getValue strings, which are
 * parsed back on read. Notes and available note prefixes live in two observable String lists; the
 * overrides below supply their item class, new items and identifiers to the base class. setNote
 * keeps the note list to a single entry.
 */
package com.pelbera.app.prime.sip.agent;

import com.pelbera.APropertyModel;

import javafx.collections.ObservableList;

public class AgentModel extends APropertyModel {
  private static final long serialVersionUID = 1L;
  
  /**
   * Keys for the string properties and lists; the getters, setters and list overrides all look
   * values up by these exact strings.
   */
  public static final String P_NOTE_LIST = "noteList";
  public static final String P_LOCKED_ROLE_AND_TYPE = "lockedRoleAndType";
  public static final String P_NAME_REQUIRED = "nameRequired";
  public static final String P_NOTE_PREFIX = "notePrefix";
  public static final String P_AVAILABLE_NOTE_PREFIX_LIST = "notePrefixList";
  public static final String P_NOTE_REQUIRED = "noteRequired";
  public static final String P_ROLE = "role";
  public static final String P_OTHER_ROLE = "otherRole";
  public static final String P_TYPE = "type";
  public static final String P_OTHER_TYPE = "otherType";
  
  /**
   * Null and whitespace-only text is ignored, so "  " adds nothing, while " x " is stored
   * untrimmed.
   */
  public void addNote(String strNote) {
    if (strNote != null && strNote.trim().length() > 0) {
      getNotes().add(strNote);
    }
  }

  public void clearNotes() {
    getNotes().clear();    
  }
  
  /* (non-Javadoc)
   * @see com.pelbera.APropertyModel#createListItem(java.lang.String, java.lang.String)
   */
  @Override
  protected Object createListItem(String strKey, String strIdentifier) {
    // Both String lists get an empty string as a new item; any other key falls through to the base
    // class.
    if (P_NOTE_LIST.equals(strKey)) {
      return new String();
    } else if (P_AVAILABLE_NOTE_PREFIX_LIST.equals(strKey)) {
      return new String();
    }
    return super.createListItem(strKey, strIdentifier);
  }
  
  @SuppressWarnings("unchecked")
  public ObservableList<String> getAvailableNotePrefixes() {
    return (ObservableList<String>) getList(P_AVAILABLE_NOTE_PREFIX_LIST);
  }
  
  /* (non-Javadoc)
   * @see com.pelbera.APropertyModel#getListItemIdentifier(java.lang.String, java.lang.Object)
   */
  @Override
  protected String getListItemIdentifier(String strKey, Object item) {
    // Items of the two String lists all share an empty identifier.
    if (P_NOTE_LIST.equals(strKey)) {
      return "";
    } else if (P_AVAILABLE_NOTE_PREFIX_LIST.equals(strKey)) {
      return "";
    }
    return super.getListItemIdentifier(strKey, item);
  }
  
  public String getNotePrefix() {
    return getModelProperty(P_NOTE_PREFIX, "");
  }
  
  @SuppressWarnings("unchecked")
  public ObservableList<String> getNotes() {
    return (ObservableList<String>) getList(P_NOTE_LIST);
  }
  
  /**
   * The stored text is parsed back to the enum; an empty or unknown value yields null.
   */
  public AgentOtherRole getOtherRole() {
    return AgentOtherRole.parse(getModelProperty(P_OTHER_ROLE, ""));
  }

  public AgentOtherType getOtherType() {
    return AgentOtherType.parse(getModelProperty(P_OTHER_TYPE, ""));
  }
  
  /* (non-Javadoc)
   * @see com.pelbera.APropertyModel#getPropertyListClass(java.lang.String)
   */
  @Override
  protected Class<?> getPropertyListClass(String strKey) {
    if (P_NOTE_LIST.equals(strKey)) {
      return String.class; 
    } else if (P_AVAILABLE_NOTE_PREFIX_LIST.equals(strKey)) {
      return String.class; 
    } 
    return super.getPropertyListClass(strKey);
  }

  public AgentRole getRole() {
    return AgentRole.parse(getModelProperty(P_ROLE, ""));
  }
  
  public AgentType getType() {
    return AgentType.parse(getModelProperty(P_TYPE, ""));
  }

  /**
   * Only the exact text "true" counts: an unset property defaults to "false", and "TRUE" also
   * reads as false.
   */
  public boolean isLockedRoleAndType() {
    return "true".equals(getModelProperty(P_LOCKED_ROLE_AND_TYPE, "false"));    
  }
  
  public boolean isRequiredName() {
    return "true".equals(getModelProperty(P_NAME_REQUIRED, "false"));    
  }
  
  public boolean isRequiredNote() {
    return "true".equals(getModelProperty(P_NOTE_REQUIRED, "false"));    
  }
  
  public void setLockedRoleAndType(boolean fLocked) {
    setModelProperty(P_LOCKED_ROLE_AND_TYPE, (fLocked ? "true" : "false"), false);    
  }
  
  public void setNameRequired(boolean fRequired) {
    setModelProperty(P_NAME_REQUIRED, (fRequired ? "true" : "false"), false);    
  }
  
  /**
   * Exactly one note is replaced in place; otherwise the list is emptied and the text goes through
   * addNote. So ["a","b"] becomes ["c"] after setNote("c"), and from two notes a blank text leaves
   * the list empty.
   */
  public void setNote(String strNote) {
    if (getNotes().size() == 1) {
      getNotes().set(0, strNote);
    } else {
      if (getNotes().size() > 0) {
        clearNotes();
      }
      addNote(strNote);
    }
  }
  
  public void setNotePrefix(String strPrefix) {
    setModelProperty(P_NOTE_PREFIX, strPrefix, false);
  }
  
  public void setNoteRequired(boolean fRequired) {
    setModelProperty(P_NOTE_REQUIRED, (fRequired ? "true" : "false"), false);    
  }
  
  /**
   * A null enum is stored as the empty string, which the matching getter parses back to null.
   */
  public void setOtherRole(AgentOtherRole data) {
    setModelProperty(P_OTHER_ROLE, (data == null ? "" : data.getValue()), false);
  }
  
  public void setOtherType(AgentOtherType data) {
    setModelProperty(P_OTHER_TYPE, (data == null ? "" : data.getValue()), false);
  }
  

  public void setRole(AgentRole data) {
    setModelProperty(P_ROLE, (data == null ? "" : data.getValue()), false);
  }

  public void setType(AgentType data) {
    setModelProperty(P_TYPE, (data == null ? "" : data.getValue()), false);
  }
}
