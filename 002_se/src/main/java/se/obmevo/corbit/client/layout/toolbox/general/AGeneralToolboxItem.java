/*
 * Toolbox items for general layout components: the label follows the type name of the template
 * layout model of the subclass's component type, and a drag carries a copy of that model.
 */
package se.obmevo.corbit.client.layout.toolbox.general;

import com.pelbera.layout.ILayoutComponentModel;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.client.layout.toolbox.AToolboxItem;
import se.obmevo.corbit.client.workflow.LayoutComponentType;

public abstract class AGeneralToolboxItem extends AToolboxItem {

	public AGeneralToolboxItem() {
		super();
		textProperty().bind(getLayoutComponentType().getComponent().getLayoutModel().typeNameProperty());
	}
	

	@Override
	protected ILayoutComponentModel createLayoutComponentModel() {
		try {
			return getLayoutComponentType().getComponent().getLayoutModel().copyLayoutModel();
		} catch (InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	protected abstract LayoutComponentType getLayoutComponentType();
}
