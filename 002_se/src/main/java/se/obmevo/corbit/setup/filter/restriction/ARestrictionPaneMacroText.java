/*
 * Provides one macro-aware text input plus the base invert toggle for text-based restrictions,
 * with the input taking the remaining width. The constructor can narrow the offered macros to a
 * given list. Saving stores the field text as the text content of a text element. Loading reads
 * that content back through an XPath string evaluation.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.fx.control.MacroTextField;
import se.obmevo.fx.control.MacroTextInput;
import se.obmevo.macro.IMacro;

/**
 * Abstract pane using one text field for restrictions
 */
public abstract class ARestrictionPaneMacroText extends FilterRestrictionSetup {
    
    private MacroTextField mtfValue; // Input value
    
    /**
     * Creates initial view
     * @param lstMacroAvailable macros available
     */
    public ARestrictionPaneMacroText(List<IMacro> lstMacroAvailable) {
        // The getter first fills the field with the full macro list. A non-null list passed here
        // replaces it, while null keeps the full list. The instanceof check covers a subclass that
        // overrides getTextFieldValue with a plain TextField.
        if (lstMacroAvailable != null && getTextFieldValue() instanceof MacroTextInput)
            ((MacroTextInput)getTextFieldValue()).getAvailableMacros().setAll(lstMacroAvailable);
        
        // Setup view
        getPaneContent().add(getTextFieldValue(), 0, 0);
        GridPane.setFillWidth(getTextFieldValue(), true); 
        GridPane.setHgrow(getTextFieldValue(), Priority.ALWAYS);
        // Unlike the compare-based panes, this one shows the base invert toggle next to the field.
        getPaneContent().add(getToggleInvert(), 1, 0);
    }

    @Override
    protected void clearImpl() {
        getTextFieldValue().setText("");
    }
    
    /**
     * @return text field for value
     */
    protected TextField getTextFieldValue() {
        if (mtfValue == null) {
            mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
            mtfValue.setMaxWidth(Double.MAX_VALUE);
            mtfValue.textProperty().addListener(getInvalidationListener());
        }
        return mtfValue;
    }
    
    @Override
    public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException {
        // Field text abc becomes a text element containing abc. Invert is not set here, so the
        // model keeps whatever invert value it already had.
        Document doc = StringUtil.getEmptyDocument("text");
        
        doc.getDocumentElement().appendChild(doc.createTextNode(getTextFieldValue().getText()));

        mod.setValue(doc.getDocumentElement());

        doc = null;
    }

    @Override
    public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException {
        // Evaluating "." as a string gives the element's text content, so the element written by
        // save loads back as the same text.
        getTextFieldValue().setText((String) StringUtil.getXPathResult(mod.getValue(), ".", null, XPathConstants.STRING));
    }
    
}
