package se.obmevo.cargo.system;

/**
 * Listener to Search Filter layout changes.
 */
public interface LayoutXMLSearchFilterListener extends LayoutXMLListener {
  // Nothing to do here
}
