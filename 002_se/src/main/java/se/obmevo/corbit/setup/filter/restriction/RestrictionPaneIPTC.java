/*
 * Restriction pane that tests an IPTC field against text. A field chooser, a string-compare
 * chooser and a macro text field share one grid row. Each control is created on first access and
 * reports changes through the shared invalidation listener. Saving builds a "data" element with
 * iptc and compare attributes plus the text in a child "value" element. Loading parses the model
 * through FTCommonUtil and puts the field number, operator and text back into the controls.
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
import se.obmevo.corbit.client.IPTCComboBox;
import se.obmevo.corbit.client.StringCompareComboBox;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.fx.control.MacroTextField;

public class RestrictionPaneIPTC extends FilterRestrictionSetup
	{

	private IPTCComboBox mcmbIPTCField;
	private StringCompareComboBox mcmbCompare;
	private MacroTextField mtfValue;
	
	public RestrictionPaneIPTC()
		{
		getPaneContent().add(getComboIPTCField(),0,0);
		getPaneContent().add(getComboCompare(),1,0);
		getPaneContent().add(getInputValue(),2,0);
		
		// Only the value field grows, so extra width goes to the text rather than to the two combo
		// boxes.
		GridPane.setFillWidth(getInputValue(), true);
		GridPane.setHgrow(getInputValue(), Priority.ALWAYS);
		}

	@Override
	protected void clearImpl()
		{
		getComboIPTCField().getSelectionModel().clearSelection();
		// The operator is reset to EQUALS rather than emptied, so a later save can still read its
		// ID.
		getComboCompare().setValue(StringCompare.EQUALS);
		getInputValue().setText("");
		}
	
	protected StringCompareComboBox getComboCompare()
		{
		if(mcmbCompare == null)
			{
			mcmbCompare = new StringCompareComboBox();
			mcmbCompare.valueProperty().addListener(getInvalidationListener());
			}
		return mcmbCompare;
		}

	protected IPTCComboBox getComboIPTCField()
		{
		if(mcmbIPTCField == null)
			{
			mcmbIPTCField = new IPTCComboBox();
			mcmbIPTCField.valueProperty().addListener(getInvalidationListener());
			}
		return mcmbIPTCField;
		}
	
	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionIPTC");
		}

	protected MacroTextField getInputValue()
		{
		if(mtfValue == null)
			{
			mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValue.setMaxWidth(Double.MAX_VALUE);
			mtfValue.textProperty().addListener(getInvalidationListener());
			}
		return mtfValue;
		}

	@Override
	public String getRestrictionID()
		{
		return "iptc";
		}

	@Override
	public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException
		{
		Document doc = StringUtil.getEmptyDocument("data");
		Element elTmp = null;
		// Concatenating with "" turns the selected field number into attribute text.
		doc.getDocumentElement().setAttribute("iptc",getComboIPTCField().getSelectedField()+"");
		doc.getDocumentElement().setAttribute("compare",getComboCompare().getValue().getID());
		
		// The text is stored as a child element's text node, not as an attribute like iptc and
		// compare.
		elTmp = doc.createElement("value");
		elTmp.appendChild(doc.createTextNode(getInputValue().getText()));
		doc.getDocumentElement().appendChild(elTmp);
		mod.setValue(doc.getDocumentElement());
		doc = null;
		}

	/**
	 * Unlike the size panes, this one lets an IOException from parsing propagate to the caller.
	 */
	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException, IOException
		{
		Map<String, String> map = FTCommonUtil.parseRestrictionIPTCSetup(mod);
		// Integer.parseInt throws NumberFormatException, an IllegalArgumentException, if the
		// stored iptc value is missing or not a number.
		getComboIPTCField().setField(Integer.parseInt(map.get("iptc")));
		getComboCompare().setValue(StringCompare.parse(map.get("compare")));
		getInputValue().setText(map.get("value"));
		}

	}
