package se.obmevo.cargo.system;

/**
 * Listener to Result View layout changes.
 */
public interface LayoutXMLResultViewListener extends LayoutXMLListener {
  // Nothing to do here
}
