/*
 * Forwards component creation, model creation and XML parsing to a delegate held in one shared
 * static property; each forwarding method returns null while no delegate is set. It also builds
 * the ancestor path of a model.
 */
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
	 * Static and public, so it is shared by every caller; read it through
	 * layoutUtilDelegateProperty so it is created first.
	 */
	public static ObjectProperty<ILayoutUtilDelegate> mpropDelegate;

	public static <T extends ILayoutComponentModel> ILayoutComponent<T> createComponentForModel(T mod) {
		return(layoutUtilDelegateProperty().get() == null ? null : layoutUtilDelegateProperty().get().createComponentForModel(mod));
	}

	public static <T extends ILayoutComponentModel> T createDefaultModelForComponent(ILayoutComponent<T> cmp) {
		return(layoutUtilDelegateProperty().get() == null ? null : layoutUtilDelegateProperty().get().createDefaultModelForComponent(cmp));
	}

	public static ILayoutComponentModel formatLayoutComponent(Element elRoot) throws InstantiationException, IllegalAccessException, XPathExpressionException, IllegalArgumentException, IOException {
		return(layoutUtilDelegateProperty().get() == null ? null : layoutUtilDelegateProperty().get().formatLayoutComponent(elRoot));
	}

	/**
	 * Prepends ancestors recursively: a leaf L inside container C inside root R gives [R, C, L],
	 * and null gives an empty list.
	 */
	public static List<ILayoutComponentModel> getHierarchyFromRoot(ILayoutComponentModel leaf) {
		List<ILayoutComponentModel> lst = new ArrayList<>();
		ILayoutContainerModel cnt = null;

		if(leaf != null)
			lst.add(0, leaf);

		cnt = leaf == null ? null : leaf.getLayoutParent();
		if(cnt != null)
			lst.addAll(0, getHierarchyFromRoot(cnt));

		cnt = null;
		return(lst);
	}

    /**
     * Created empty on first call; it stays without a delegate until one is set on it.
     */
    public static ObjectProperty<ILayoutUtilDelegate> layoutUtilDelegateProperty() {
    	if(mpropDelegate == null)
    		mpropDelegate = new SimpleObjectProperty<>();
    	return(mpropDelegate);
    }
}
