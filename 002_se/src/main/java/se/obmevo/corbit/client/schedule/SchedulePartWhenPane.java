package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.common.SchedulePartWhenRestrictionModel;
import se.obmevo.core.LUtil;

/**
 * List of When restriction rows that always keeps at least one row.
 */
public class SchedulePartWhenPane extends DynamicRowList<SchedulePartWhenRow> {

	/***************************************************************************************
	 * Creates a new instance of this class
	 * 
	 */
	public SchedulePartWhenPane() {
		super((view)-> new SchedulePartWhenRow());
		
		setMinRowCount(1);
	}
	
	/*****************************************************************************************************************************
	 * Returns the XML consisting of all the defined SchedulePartWhenRow's
	 * 
	 * @return
	 */
	public String getXMLSetup() {
		// Builds one restrictionRow element per row, holding the restriction ID and its formatted
		// value XML.
		StringBuffer 		xml = new StringBuffer();
		SchedulePartWhenRestrictionModel	restriction = null;
		String				strValue = null;
		
		xml.append("<schedulePartWhenSetup>");
		
		for(SchedulePartWhenRow row : getItems()) {
			restriction = row.getRestriction();
			
			try {
				// A null restriction from a row throws here. A value that fails to format is left
				// out with its row, and the rest of the XML is still built.
				strValue = StringUtil.formatXML(restriction.getValue());
			
				xml.append("\n\t<restrictionRow id=\"").append(restriction.getRestrictionID()).append("\">")
				   .append("<value>").append(strValue).append("</value>")
				   .append("</restrictionRow>")
				   ;
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
		
		xml.append("</schedulePartWhenSetup>");
		restriction = null;
		strValue = null;
		return xml.toString();
	}
	
	/*****************************************************************************************************************************
	 * Set the UI with the values from the XML
	 * 
	 * @param strXML
	 */
	public void setXMLSetup(String strXML) {
		SchedulePartWhenRow			row = null;
		SchedulePartWhenRestrictionModel	mod = null;
		List<Map<String, String>>	vData = null;
		String						strID = null;
		String						strValue = null;
		
		// The restored rows replace the old ones in one change, so the list minimum adds its default
		// row only when none is restored (bad XML leaves the pane with that row, not the old rows).
		List<SchedulePartWhenRow>	lstRow = new ArrayList<>();
		
		try {
			vData = LUtil.parseRestrictionData(strXML);
			
			for(Map<String, String> mapRestriction : vData) {
				strID = mapRestriction.get("id");
				strValue = mapRestriction.get("value");
				
				mod = new SchedulePartWhenRestrictionModel();
				mod.setRestrictionID(strID);
				// The stored value is reduced to its root element before it goes into the model.
				mod.setValue(StringUtil.getXMLRootElement(strValue));
				
				// Rows are added in document order, so the saved order comes back unchanged.
				row = rowFactoryProperty().get().call(this);
				row.setRestriction(mod);
				lstRow.add(row);
			}
		} catch (XPathExpressionException | IllegalArgumentException | IOException e) {
			e.printStackTrace();
		} 
		getItems().setAll(lstRow);
	}
}
