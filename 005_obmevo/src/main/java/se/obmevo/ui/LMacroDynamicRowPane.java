/*
 * Holds one single macro text field and converts its text to and from XML. getXMLImpl wraps the
 * raw text in a CDATA section inside a macroText element. setXMLImpl shows the "text" entry from
 * CargoUtil.parseMacroTextSetup, or an empty string when parsing fails or the entry is absent.
 * Edits to the field are reported through the listener from getChangeListener.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;

import se.obmevo.LChangeable;
import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.LUtil;

/**
 * Dynamic row control holding a macro text field. The text is stored as <code>macroText</code> XML.
 */
public class LMacroDynamicRowPane extends DynamicRowPane implements LChangeable {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Default constructor.
	 */
	public LMacroDynamicRowPane() {
		
		setLayout(new GridBagLayout());
		LGUtil.addComp(getTextField(), this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
	}

	private LMacroTextField mtf;
	

	private LMacroTextField getTextField() {
		
		// The field is created on first use, so the constructor and both XML methods share one
		// instance, and the change listener is attached only once.
		if (mtf == null) {
			mtf = new LMacroTextField(1);
			mtf.getDocument().addDocumentListener(getChangeListener());
		}
		return mtf;
	}

	
	@Override
	protected String getXMLImpl() {

		StringBuffer strResult = new StringBuffer();
				
		strResult.append("<macroText><![CDATA[")
			.append(getTextField().getText())
			.append("]]></macroText>");
		return strResult.toString();
	}
	

	@Override
	protected void setXMLImpl(Element elRoot) {

		Map<String, String> mapSetup = null;
		
		try {
			mapSetup = CargoUtil.parseMacroTextSetup(elRoot);
		} catch (Throwable e) {
			e.printStackTrace();
			if (LUtil.isLogging(Level.SEVERE))
				LUtil.log(Level.SEVERE, "Could not set macro text", e);
		}
		getTextField().setText(mapSetup != null && mapSetup.containsKey("text") ? mapSetup.get("text") : "");
		mapSetup = null;
	}
}
