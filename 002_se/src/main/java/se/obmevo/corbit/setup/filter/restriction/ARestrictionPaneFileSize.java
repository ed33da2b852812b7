/*
 * Lets the user set a file size restriction from a compare operator, a value that may contain
 * macros, and a size unit. The three controls sit left to right in one row, and the value field
 * stretches. Each control is created lazily on the first getter call and wired to the base
 * invalidation listener. Saving writes value, compare and unit attributes on a data element with
 * invert forced off. Loading parses the same three entries, turns a set invert flag into the
 * inverse operator, and selects the parsed unit.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.FileSizeUnit;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.NumberCompare;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.FileSizeUnitComboBox;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.client.NumberCompareComboBox;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.fx.control.MacroTextField;

/**
 * Abstract panel used for file size restriction
 */
public abstract class ARestrictionPaneFileSize extends FilterRestrictionSetup {
    
    private NumberCompareComboBox mcmbCompare;
    private MacroTextField mtfValue;
    private FileSizeUnitComboBox mcmbUnit;
    
    /**
     * Creates initial view
     */
    public ARestrictionPaneFileSize() {
        // Setup view
        getPaneContent().add(getComboCompare(), 0, 0);
        getPaneContent().add(getInputValue(), 1, 0);
        getPaneContent().add(getComboUnit(), 2, 0);
        
        // With the unbounded max width from getInputValue, this gives all extra row width to the
        // value field, leaving compare and unit at their own sizes.
        GridPane.setFillWidth(getInputValue(), true);
        GridPane.setHgrow(getInputValue(), Priority.ALWAYS);
    }

    @Override
    protected void clearImpl() {
        // Compare returns to the EQUALS that its getter preselects and the text is emptied. The
        // unit combo keeps its selection.
        getComboCompare().setValue(NumberCompare.EQUALS);
        getInputValue().setText("");
    }
    
    /**
     * @return compare combo box
     */
    protected NumberCompareComboBox getComboCompare() {
        // Only the four listed operators are offered, and EQUALS is selected before the listener
        // is attached, so creation does not fire it.
        if (mcmbCompare == null) {
            mcmbCompare = new NumberCompareComboBox(Arrays.asList(
                    NumberCompare.EQUALS, 
                    NumberCompare.NOT_EQUALS, 
                    NumberCompare.LESS_THAN, 
                    NumberCompare.MORE_THAN));
            mcmbCompare.setValue(NumberCompare.EQUALS);
            mcmbCompare.valueProperty().addListener(getInvalidationListener());
        }
        return mcmbCompare;
    }
    
    /**
     * @return combo box for file size unit
     */
    protected FileSizeUnitComboBox getComboUnit() {
        // A new row starts in bytes, as the compare combo starts at EQUALS: saving reads the unit.
        if (mcmbUnit == null) {
            mcmbUnit = new FileSizeUnitComboBox();
            mcmbUnit.setValue(FileSizeUnit.BYTE);
            // Unit changes reach the invalidation listener like the other two controls, since the
            // unit is saved as well.
            mcmbUnit.valueProperty().addListener(getInvalidationListener());
        }
        return mcmbUnit;
    }
        
    /**
     * @return input for value
     */
    protected MacroTextField getInputValue() {
        if (mtfValue == null) {
            mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
            mtfValue.setMaxWidth(Double.MAX_VALUE);
            mtfValue.textProperty().addListener(getInvalidationListener());
        }
        return mtfValue;
    }

    /**
     * For input 5 in bytes, the element carries value="5", the compare's getValue() string and the
     * unit's getValue() string. Invert is then set false because any negation already lives in the
     * operator.
     */
    public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException {
        Document doc = StringUtil.getEmptyDocument("data");
        doc.getDocumentElement().setAttribute("value", getInputValue().getText() + "");
        doc.getDocumentElement().setAttribute("compare", getComboCompare().getValue().getValue());
        doc.getDocumentElement().setAttribute("unit", getComboUnit().getValue().getValue());
        
        mod.setValue(doc.getDocumentElement());
        mod.setInvert(false); // We don't use invert for this type
        
        doc = null;
    }
    
    /**
     * Set GUI values from model
     *
     * @param mod model to set from
     * @throws XPathExpressionException
     * @throws IllegalArgumentException
     */
    public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException {
        Map<String, String> mapSetup = null;
        try {
            // The same size parser as the count pane supplies value, compare and unit here. An
            // IOException from it is caught below, so loading stops without changing any control.
            mapSetup = FTCommonUtil.parseRestrictionSizeSetup(mod);
                 
            // With invert set in the model, the loaded operator is inverted, and saving then
            // writes invert false, moving the negation into compare.
            getComboCompare().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compare")).invert() : NumberCompare.parse(mapSetup.get("compare")));
            getInputValue().setText(mapSetup.get("value"));
            // The unit string is turned back into a FileSizeUnit by parse and is expected in the
            // form save wrote from getValue().
            getComboUnit().setValue(FileSizeUnit.parse(mapSetup.get("unit")));
        } catch (IOException ex) {
            
        }
        mapSetup = null;
    }
    
}
