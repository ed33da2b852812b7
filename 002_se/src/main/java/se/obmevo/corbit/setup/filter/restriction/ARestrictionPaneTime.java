/*
 * Lets the user set a time restriction as a compare operator, a whole number from a spinner, and a
 * time unit in one row. The controls are created lazily by their getters, and each feeds the base
 * invalidation listener. clearImpl selects DAY and MORE_THAN. Saving writes compare, value and
 * unit attributes on a data element with invert forced off. Loading parses them back and folds a
 * set invert flag into the operator.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.RestrictionTimeUnit;
import se.obmevo.TimeCompare;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.client.TimeCompareComboBox;
import se.obmevo.corbit.client.TimeUnitComboBox;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;

/**
 * Abstract pane for time restrictions
 */
public abstract class ARestrictionPaneTime extends FilterRestrictionSetup {
    
    private TimeCompareComboBox mcmbCompare;
    private Spinner<Integer> mspinValue;
    private TimeUnitComboBox mcmbUnit;
    
    /**
     * Creates initial view
     */
    public ARestrictionPaneTime() {
        // Setup view
        getPaneContent().add(getComboCompare(), 0, 0);
        getPaneContent().add(getInputValue(), 1, 0);
        getPaneContent().add(getComboUnit(), 2, 0);
    }

    @Override
    protected void clearImpl() {
        getComboUnit().setValue(RestrictionTimeUnit.DAY);
        getComboCompare().setValue(TimeCompare.MORE_THAN);
        // The editor text is emptied directly. The spinner's value itself is not assigned here,
        // and save reads getValue().
        getInputValue().getEditor().setText("");
    }
    
    /**
     * @return view for compare comobox
     */
    protected TimeCompareComboBox getComboCompare() {
        if (mcmbCompare == null) {
            // No operator is selected in this getter; clearImpl or loading picks it.
            mcmbCompare = new TimeCompareComboBox();
            mcmbCompare.valueProperty().addListener(getInvalidationListener());
        }
        return mcmbCompare;
    }
    
    /**
     * @return view for unit combo box
     */
    protected TimeUnitComboBox getComboUnit() {
        if (mcmbUnit == null) {
            mcmbUnit = new TimeUnitComboBox();
            mcmbUnit.valueProperty().addListener(getInvalidationListener());
        }
        return mcmbUnit;
    }
    
    /**
     * @return view for input of value
     */
    protected Spinner<Integer> getInputValue() {
        if (mspinValue == null) {
            mspinValue = new Spinner<>();
            mspinValue.setEditable(true);
            // Values are bounded to 0 through Integer.MAX_VALUE, and the factory keeps any value
            // it is given inside that range.
            mspinValue.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, Integer.MAX_VALUE));
            mspinValue.valueProperty().addListener(getInvalidationListener());
        }
        return mspinValue;
    }
    
    @Override
    public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException {
        Document doc = StringUtil.getEmptyDocument("data");
        // compare is written with getValue() but unit with getID(), and load resolves the unit
        // through RestrictionTimeUnit.getUnit, so keep these in step. For example, 3 days gives
        // value="3".
        doc.getDocumentElement().setAttribute("compare", getComboCompare().getValue().getValue());
        doc.getDocumentElement().setAttribute("value", getInputValue().getValue() + ""); 
        doc.getDocumentElement().setAttribute("unit", getComboUnit().getValue().getID());
        mod.setValue(doc.getDocumentElement());
        mod.setInvert(false); // We don't use invert on time
        
        doc = null;
    }

    @Override
    public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException {
        Map<String, String> mapSetup = null;
        try {
            mapSetup = FTCommonUtil.parseRestrictionTimeSetup(mod);
            // A set invert flag flips the parsed operator, and save then writes invert false.
            getComboCompare().setValue(mod.isInvert() ? TimeCompare.parse(mapSetup.get("compare")).invert() : TimeCompare.parse(mapSetup.get("compare")));
            // The text is parsed as a long and narrowed to int, so 3000000000 becomes -1294967296,
            // which the factory's range raises to 0. Non-numeric or missing text throws
            // NumberFormatException, an IllegalArgumentException that this catch does not handle.
            getInputValue().getValueFactory().setValue((int) Long.parseLong(mapSetup.get("value")));
            getComboUnit().setValue(RestrictionTimeUnit.getUnit(mapSetup.get("unit")));
        } catch (IOException ex) {
            
        }
    }
    
    
}
