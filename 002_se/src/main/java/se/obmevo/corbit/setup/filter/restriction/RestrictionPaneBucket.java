/*
 * Lets the user set a bucket restriction from a bucket type, a key, a string compare operator and
 * a macro-aware value, laid out in two rows where the key and value fields stretch. Controls are
 * created lazily by their getters and report edits to the base invalidation listener. Saving puts
 * type, key and compare as attributes on a data element and the value as the text of a child value
 * element. Loading reads the four entries back from the parser and sets each control, letting an
 * IOException propagate.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.fx.BComboBox;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.Map;

import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.StringCompare;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.client.StringCompareComboBox;
import se.obmevo.corbit.common.BucketType;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.fx.control.MacroTextField;

/**
 * Restriction pane for bucket restriction
 */
public class RestrictionPaneBucket extends FilterRestrictionSetup {
    
    private BComboBox<BucketType> mcmbType;  // Type selection
    private TextField mtfKey; // Key value
    private StringCompareComboBox mcmbCompare; // Compare 
    private MacroTextField mtfValue; // Value

    public RestrictionPaneBucket() {
        // Setup view
        getPaneContent().add(getComboType(), 0, 0);
        getPaneContent().add(getInputKey(), 1, 0);
        // The second row places compare and value under type and key, so both text fields share
        // column 1 and grow together.
        getPaneContent().add(getComboCompare(), 0, 1);
        getPaneContent().add(getInputValue(), 1, 1);
        GridPane.setFillWidth(getInputKey(), true);
        GridPane.setHgrow(getInputKey(), Priority.ALWAYS);
        GridPane.setFillWidth(getInputValue(), true);
        GridPane.setHgrow(getInputValue(), Priority.ALWAYS);
    }

    @Override
    protected void clearImpl() {
        getComboType().setValue(BucketType.OBJECT);
        getComboCompare().setValue(StringCompare.EQUALS);
        getInputValue().setText("");
    }
    
    /**
     * @return view for compare comboxbox
     */
    protected StringCompareComboBox getComboCompare() {
        if (mcmbCompare == null) {
            // No operator is selected here; clearImpl sets EQUALS and loading sets the parsed one.
            mcmbCompare = new StringCompareComboBox();
            mcmbCompare.valueProperty().addListener(getInvalidationListener());
        }
        return mcmbCompare;
    }

    /**
     * @return combobox for type selection
     */
    protected BComboBox<BucketType> getComboType() {
        if (mcmbType == null) {
            mcmbType = new BComboBox<>();
            // Setup cell factory and button cell
            mcmbType.setCellFactory((p) -> new ListCell<BucketType>() {
                @Override
                protected void updateItem(BucketType item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null && !empty) {
                        switch (item) {
                            case OBJECT:
                                setText(TextUtil.get("objectBucket"));
                                break;
                            case STATION:
                                setText(TextUtil.get("workflowBucket"));
                                break;
                            case SYSTEM:
                                setText(TextUtil.get("systemBucket"));
                                break;
                        }
                    } else {
                        setGraphic(null);
                    }
                }
            });
            // The lambda ignores its argument, so calling the factory with null yields a cell that
            // shows the selected type in the button with the same names as the list.
            mcmbType.setButtonCell(mcmbType.getCellFactory().call(null));
            // Add items
            mcmbType.getItems().add(BucketType.OBJECT);
            mcmbType.getItems().add(BucketType.STATION);
            mcmbType.getItems().add(BucketType.SYSTEM);
            // Items are added before OBJECT is selected, so the default is present in the list.
            // The listener is attached only afterwards, so these setup steps do not fire it.
            mcmbType.setValue(BucketType.OBJECT);
            
            mcmbType.valueProperty().addListener(getInvalidationListener());
        }
        return mcmbType;
    }
    
    @Override
    public String getHumanName() {
        return TextUtil.get("restrictionBucket");
    }
    
    /**
     * @return text field for key
     */
    protected TextField getInputKey() {
        if (mtfKey == null) {
            mtfKey = new TextField();
            mtfKey.setMaxWidth(Double.MAX_VALUE);
            // The key has no macro support, only a prompt hint, unlike the value field.
            mtfKey.setPromptText(TextUtil.get("bucketKey"));
            mtfKey.textProperty().addListener(getInvalidationListener());
        }       
        return mtfKey;
    }
    
    /**
     * @return text field for value
     */
    protected MacroTextField getInputValue() {
        if (mtfValue == null) {
            mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
            mtfValue.setMaxWidth(Double.MAX_VALUE);
            mtfValue.textProperty().addListener(getInvalidationListener());
        }
        return mtfValue;
    }
    
    @Override
    public String getRestrictionID() {
        return "bucket";
    }

    @Override
    public void saveRestrictionModel(FilterRestrictionModel mod) throws IOException {
        Document doc = StringUtil.getEmptyDocument("data");
        
        Element elTmp = null;
        
        // The type is stored by BucketType.getValue() but compare by StringCompare.getID(). Load
        // turns both back through their parse methods, so each pair must stay in step.
        doc.getDocumentElement().setAttribute("bucketType", getComboType().getValue().getValue());
        doc.getDocumentElement().setAttribute("key", getInputKey().getText());
        doc.getDocumentElement().setAttribute("compare", getComboCompare().getValue().getID());
        
        // The value goes into a child element rather than an attribute, for example key k and
        // value v give a data element with key="k" holding a value element whose text is v.
        elTmp = doc.createElement("value");
        elTmp.appendChild(doc.createTextNode(getInputValue().getText()));
        doc.getDocumentElement().appendChild(elTmp);
        
        // Invert is not set here, so any invert flag already on the model is left as it was.
        mod.setValue(doc.getDocumentElement());
        doc = null;
    }
    
    @Override
    public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException, IOException {
        // An IOException from parsing propagates to the caller, unlike the size and time panes,
        // which catch it. A missing entry reaches the parse methods and setText as null.
        Map<String, String> map = FTCommonUtil.parseRestrictionBucket(mod);
        
        getComboType().setValue(BucketType.parse(map.get("bucketType")));
        getInputKey().setText(map.get("key"));
        getComboCompare().setValue(StringCompare.parse(map.get("compare")));
        // Each control fires the invalidation listener when its value changes, since every
        // listener was attached in the getters.
        getInputValue().setText(map.get("value"));
        
    }
}
