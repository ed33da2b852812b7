package com.pelbera.layout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public class LayoutUtil {
  /**
   * Creates an <code>ILayoutComponent</code> from an <code>ILayoutComponentModel</code>.
   * <p>
   * This is helpful for adding <code>ILayoutComponent</code>s to a layout at run-time.
   * @param mod The model for which a layout component should be created
   * @return The layout component for the model
   */
  public static <T extends ILayoutComponentModel> ILayoutComponent<T> createComponentForModel(T mod) {
    // Every factory method here returns null while no delegate has been set, instead of throwing.
    return layoutUtilDelegateProperty().get() == null ? null : layoutUtilDelegateProperty().get().createComponentForModel(mod);
  }

  /**
   * Creates an <code>ILayoutComponentModel</code> of the default settings for an <code>ILayoutComponent</code>.
   * @param cmp The component for which the model should be created
   * @return The model for the component
   */
  @SuppressWarnings("unchecked")
  public static <T extends ILayoutComponentModel> T createDefaultModelForComponent(ILayoutComponent<T> cmp) {
    return layoutUtilDelegateProperty().get() == null ? null : layoutUtilDelegateProperty().get().createDefaultModelForComponent(cmp);
  }

  /**
   * Create a model for an XML document.
   * @param elRoot The root of the XML document for a model
   * @return The model for the XML document
   * @throws IllegalAccessException If an instance of <code>ILayoutComponent</code> cannot be created
   * @throws InstantiationException If an instance of <code>ILayoutComponent</code> cannot be created
   * @throws XPathExpressionException If the completion functions fail
   * @throws IllegalArgumentException If the completion functions fail
   * @throws IOException If a required layout definition is not found
   */
  public static ILayoutComponentModel formatLayoutComponent(Element elRoot) throws InstantiationException, IllegalAccessException, XPathExpressionException, IllegalArgumentException, IOException {
    // With no delegate set this returns null, and callers such as the grid cell skip a null
    // result.
    return layoutUtilDelegateProperty().get() == null ? null : layoutUtilDelegateProperty().get().formatLayoutComponent(elRoot);
  }

  /**
   * Gets the component's hierarchy from the root component.
   * @param leaf The component for which the hierarchy is wanted
   * @return A list of all ancestors of this component, beginning with the root container of this component
   */
  public static List<ILayoutComponentModel> getHierarchyFromRoot(ILayoutComponentModel leaf) {
    List<ILayoutComponentModel> lst = new ArrayList<>();
    ILayoutContainerModel cnt = null;

    // Make sure the leaf is included in the hierarchy
    if(leaf != null)
      lst.add(0, leaf);

    // Check if there is any hierarchy above the leaf
    cnt = leaf == null ? null : leaf.getLayoutParent();
    if(cnt != null) {
      // Add the parent hierarchy to the front of the leaf's information
      lst.addAll(0, getHierarchyFromRoot(cnt));
    }

    // Clean up
    cnt = null;

    return lst;
  }

  /**
   * The property for information about other classes.
   * @return The property to supply a utility delegate
   */
  public static ObjectProperty<ILayoutUtilDelegate> layoutUtilDelegateProperty() {
    // Created lazily on first access. This is not synchronized, so concurrent first calls could
    // each create a property.
    if(mpropDelegate == null)
      mpropDelegate = new SimpleObjectProperty<>();
    return mpropDelegate;
  }
  /** The delegate for this utility's implementation */
  public static ObjectProperty<ILayoutUtilDelegate> mpropDelegate = null;
}
