/*
 * Maps layout component models to components and back by matching the layout type ID against the
 * LayoutComponentType values and copying the prototype component or model held by the matching
 * type. formatLayoutComponent reads the type ID from an XML element, builds a default model
 * through createDefaultModelForComponent and fills that model from the element.
 */
package se.obmevo.corbit.client;

import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutUtilDelegate;
import com.pelbera.layout.component.ALayoutComponent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class CorbitLayoutUtilDelegate implements ILayoutUtilDelegate {

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ILayoutComponentModel> ALayoutComponent<T> createComponentForModel(T mod) {
		// Stops at the first type whose ID matches and returns null if none matches. A listed
		// exception is printed and the loop still ends, so the result may be null or a component
		// whose model was not set.
		ALayoutComponent<T> cmp = null;
		for(LayoutComponentType type : LayoutComponentType.values()) {
			if(!type.getID().equals(mod.getLayoutTypeID())) {
				continue;
			}
			try {
				// Casting through ALayoutComponent<?> lets the compiler accept the unchecked
				// conversion to the caller's type parameter.
				cmp = (ALayoutComponent<T>)(ALayoutComponent<?>)type.getComponent().copyLayoutComponent();
				cmp.setLayoutModel(mod);
			} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
				e.printStackTrace();
			}
			break;
		}
		return cmp;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ILayoutComponentModel> T createDefaultModelForComponent(ILayoutComponent<T> cmp) {
		// Uses the same lookup but copies the matching type's prototype model; the result is null
		// when no ID matches or the copy throws a listed exception.
		T mod = null;
		for(LayoutComponentType type : LayoutComponentType.values()) {
			if(!type.getID().equals(cmp.getLayoutTypeID())) {
				continue;
			}
			try {
				mod = (T)type.getComponent().getLayoutModel().copyLayoutModel();
			} catch(InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException e) {
				e.printStackTrace();
			}
			break;
		}
		return mod;
	}

	@Override
	public ILayoutComponentModel formatLayoutComponent(Element elRoot) throws InstantiationException, IllegalAccessException, XPathExpressionException, IllegalArgumentException, IOException {
		// Returns null for an unknown type ID; the model returned by
		// createDefaultModelForComponent is copied once more before the XML is applied to it.
		LayoutComponentType type = LayoutComponentType.parse(elRoot.getAttribute("layout-type-id"));
		ILayoutComponentModel mod = null;
		if(type != null) {
			mod = createDefaultModelForComponent(type.getComponent()).copyLayoutModel();
			mod.setLayoutXML(elRoot);
		}
		type = null;
		return mod;
	}
}
