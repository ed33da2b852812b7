/*
 * Tags a text model as the text-area kind by returning its own layout type ID.
 */
package com.pelbera.layout;

public abstract class LayoutTextAreaModel extends ALayoutTextModel {
  private static final long serialVersionUID = 1L;

  @Override
  public String getLayoutTypeID() {
    return "textarea";
  }
}
