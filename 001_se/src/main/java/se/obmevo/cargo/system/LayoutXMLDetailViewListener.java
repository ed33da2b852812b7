package se.obmevo.cargo.system;

/**
 * Listener to detail view layout changes.
 */
public interface LayoutXMLDetailViewListener extends LayoutXMLListener {
  // Nothing to do here
}
