/*
 * Lets the user set a numeric count restriction with a compare operator and a value that may
 * contain macros. The two controls sit side by side, and the value field takes any spare width.
 * Each control is created lazily by its getter and reports edits to the base invalidation
 * listener. Saving writes the controls as value and compare attributes on a data element and
 * forces invert off. Loading reads them back and folds a set invert flag into the operator.
 */
package se.obmevo.corbit.setup.filter.restriction;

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
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.client.NumberCompareComboBox;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.fx.control.MacroTextField;

/**
 * Abstract pane used for counting restrictions with number compare and count
 */
public abstract class ARestrictionPaneCount extends FilterRestrictionSetup {
    
    private NumberCompareComboBox mcmbCompare;
    private MacroTextField mtfValue;
    
    /**
     * Creates initial view
     */
    public ARestrictionPaneCount() {
        // Setup view
        getPaneContent().add(getComboCompare(), 0, 0);
        getPaneContent().add(getInputValue(), 1, 0);
        // Together with the unbounded max width set in getInputValue, ALWAYS grow gives the value
        // column all extra row width.
        GridPane.setFillWidth(getInputValue(), true);
        GridPane.setHgrow(getInputValue(), Priority.ALWAYS);
    }

    @Override
    protected void clearImpl() {
        // Only the text is emptied, and the compare combo keeps its current choice.
        getInputValue().setText("");
    }
    
    /**
     * @return compare combo box
     */
    protected NumberCompareComboBox getComboCompare() {
        // Lazy creation means the constructor's repeated calls all get one instance. The operator
        // list is limited to the four shown, and EQUALS is preselected.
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
     * @return input for value
     */
    protected MacroTextField getInputValue() {
        if (mtfValue == null) {
            mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
            // A small minimum lets the field shrink below its preferred width when the row is
            // narrow, while the max width lets it stretch.
            mtfValue.setMinWidth(10);
            mtfValue.setMaxWidth(Double.MAX_VALUE);
            mtfValue.textProperty().addListener(getInvalidationListener());
        }
        return mtfValue;
    }
    
    /**
     * For input 10 the element gets value="10" and compare set to the operator's getValue()
     * string. Invert is always written false because loading has already moved any negation into
     * the operator.
     */
    public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException {
        Document doc = StringUtil.getEmptyDocument("data");
        doc.getDocumentElement().setAttribute("value", getInputValue().getText() + "");
        doc.getDocumentElement().setAttribute("compare", getComboCompare().getValue().getValue());
        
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
            // Reads the value and compare entries from the model. If this throws IOException, the
            // catch below ends loading quietly and no control is changed.
            mapSetup = FTCommonUtil.parseRestrictionSizeSetup(mod);
            
            // A model stored with invert on gets invert() of the parsed operator. The next save
            // then writes that operator with invert false, so a round trip keeps the meaning.
            getComboCompare().setValue(mod.isInvert() ? NumberCompare.parse(mapSetup.get("compare")).invert() : NumberCompare.parse(mapSetup.get("compare")));
            getInputValue().setText(mapSetup.get("value"));
        } catch (IOException ex) {
            
        }
        mapSetup = null;
    }
}
