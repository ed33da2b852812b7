/*
 * A filter-restriction editor pane for matching an XMP namespace and property against a string
 * comparison and a value that may contain macros, laid out in one grid row. Each control is built
 * lazily by its getter and reports changes to the inherited invalidation listener. Saving writes
 * the choices into the model as a small XML element. Loading parses that element back into a map
 * and fills the three controls.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.Map;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.StringCompare;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.client.StringCompareComboBox;
import se.obmevo.corbit.client.XMPComboBox;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.fx.control.MacroTextField;

public class RestrictionPaneXMP extends FilterRestrictionSetup
{
	private XMPComboBox mcmbXMPField;
	private StringCompareComboBox mcmbCompare;
	private MacroTextField mtfValue;

	public RestrictionPaneXMP()
	{
		super();
		this.getPaneContent().add(this.getComboXMPField(), 0, 0);
		this.getPaneContent().add(this.getComboCompare(), 1, 0);
		this.getPaneContent().add(this.getInputValue(), 2, 0);
		// Together with the unlimited max width set in getInputValue, this lets the value field
		// stretch across the rest of the row.
		GridPane.setFillWidth(this.getInputValue(),true);
		GridPane.setHgrow(this.getInputValue(),Priority.ALWAYS);
	}

	@Override
	protected void clearImpl()
	{
		this.getComboXMPField().getSelectionModel().clearSelection();
		// A cleared pane still has a comparison, so EQUALS is the default rather than an empty
		// selection.
		this.getComboCompare().setValue(StringCompare.EQUALS);
		this.getInputValue().setText("");
	}

	protected StringCompareComboBox getComboCompare()
	{
		// Creation happens only while the field is null, so the listener is attached once even
		// though the getter is called repeatedly.
		if (this.mcmbCompare == null)
		{
			this.mcmbCompare = new StringCompareComboBox();
			this.mcmbCompare.valueProperty().addListener(this.getInvalidationListener());
		}
		return this.mcmbCompare;
	}

	protected XMPComboBox getComboXMPField()
	{
		if (this.mcmbXMPField == null)
		{
			this.mcmbXMPField = new XMPComboBox();
			this.mcmbXMPField.valueProperty().addListener(this.getInvalidationListener());
		}
		return this.mcmbXMPField;
	}

	@Override
	public String getHumanName()
	{
		return TextUtil.get("restrictionXMP");
	}

	protected MacroTextField getInputValue()
	{
		if (this.mtfValue == null)
		{
			this.mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
			this.mtfValue.setMaxWidth(Double.MAX_VALUE);
			this.mtfValue.textProperty().addListener(this.getInvalidationListener());
		}
		return this.mtfValue;
	}

	@Override
	public String getRestrictionID()
	{
		return "XMP";
	}

	@Override
	public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException
	{
		// With no XMP field selected, nothing is written and the model keeps whatever value it
		// held before.
		if (this.getComboXMPField().getValue() != null)
		{
			Document doc = StringUtil.getEmptyDocument("data");
			Element elTmp = null;
			doc.getDocumentElement().setAttribute("ns", this.getComboXMPField().getSelectedNS());
			doc.getDocumentElement().setAttribute("property", this.getComboXMPField().getSelectedProperty());
			doc.getDocumentElement().setAttribute("compare", this.getComboCompare().getValue().getID());
			elTmp = doc.createElement("value");
			elTmp.appendChild(doc.createTextNode(this.getInputValue().getText()));
			doc.getDocumentElement().appendChild(elTmp);
			// The stored element has the form data with ns, property and compare attributes and
			// one value child holding the raw text.
			mod.setValue(doc.getDocumentElement());
			doc = null;
		}
	}

	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod)
			throws XPathExpressionException, IllegalArgumentException, IOException
	{
		// The map keys ns, property, compare and value match the attribute and child names that
		// saveRestrictionModel writes.
		Map<String, String> map = FTCommonUtil.parseRestrictionXMPSetup(mod);
		this.getComboXMPField().setNamespaceProperty(map.get("ns"), map.get("property"));
		this.getComboCompare().setValue(StringCompare.parse(map.get("compare")));
		this.getInputValue().setText(map.get("value"));
	}

}
