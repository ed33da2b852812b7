/*
 * Builds a pane of 31 toggle switches, one per day of the month, with a number label under each,
 * and converts their on/off states to and from the value element of a restriction model. The base
 * constructor calls initUI before this class's fields are otherwise set up, so the getters create
 * the switch and label lists on first use and reuse them afterwards. saveRestrictionModel writes
 * one date-N attribute per switch, and setRestrictionModelImpl reads the same names back, so list
 * position i always maps to attribute date-(i+1).
 */
package se.obmevo.corbit.client.schedulepartwhen.restriction;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.corbit.common.SchedulePartWhenRestrictionModel;

public class RestrictionPaneDayOfMonth extends SchedulePartWhenRestrictionSetup
{
    /**
     * Filled on the first call to getDateLabels. The field has no initializer, so the list built
     * during the base constructor is not overwritten afterwards.
     */
    private List<Label> mlstLabel;
    private List<BToggleSwitch> mlstSwtich;

    @Override
    protected void clearImpl()
    {
        for (BToggleSwitch cmp : getDateSwitches())
        {
            cmp.setSelected(false);
        }
    }

    private Label createLabel(int iDay)
    {
        Label lbl = new Label();
        lbl.getStyleClass().addAll("date-label", "date-" + iDay);
        lbl.setText("" + iDay);
        return lbl;
    }

    private BToggleSwitch createSwitch(int iDay)
    {
        BToggleSwitch toggle = new BToggleSwitch();
        toggle.getStyleClass().addAll("date-toggle", "date-" + iDay);
        // Each change of the switch reaches the pane's invalidation listener, including the
        // changes made by clearImpl and setRestrictionModelImpl.
        toggle.selectedProperty().addListener(getInvalidationListener());
        return toggle;
    }

    private List<Label> getDateLabels()
    {
        if (mlstLabel == null)
        {
            mlstLabel = new ArrayList<>();
            for (int i = 1; i <= 31; i++)
            {
                mlstLabel.add(createLabel(i));
            }
        }
        return mlstLabel;
    }

    private List<BToggleSwitch> getDateSwitches()
    {
        if (mlstSwtich == null)
        {
            mlstSwtich = new ArrayList<>();
            for (int i = 1; i <= 31; i++)
            {
                mlstSwtich.add(createSwitch(i));
            }
        }
        return mlstSwtich;
    }

    @Override
    public String getHumanName()
    {
        return TextUtil.get("scheduleRestrictionDayOfMonth");
    }

    @Override
    public String getRestrictionID()
    {
        return "dayOfMonth";
    }

    @Override
    protected void initUI()
    {
        int iCol = 14;            // 14 days per row, each row of switches followed by its labels.
        for (int i = 0; i < getDateSwitches().size(); i++)
        {
            // Example: index 30 (day 31) goes to column 30 % 14 = 2, switch row 2 * (30 / 14) = 4
            // and label row 5, so days 29 to 31 form a short third pair of rows.
            getGridContent().add(getDateSwitches().get(i), i % iCol, 2 * (i / iCol));
            getGridContent().add(getDateLabels().get(i), i % iCol, 2 * (i / iCol) + 1);
            GridPane.setHalignment(getDateSwitches().get(i), HPos.CENTER);
            GridPane.setHalignment(getDateLabels().get(i), HPos.CENTER);
        }
        getChildren().add(getGridContent());
    }

    @Override
    public void saveRestrictionModel(SchedulePartWhenRestrictionModel mod) throws IOException
    {
        Document doc = StringUtil.getEmptyDocument("dayOfMonth");
        for (int i = 0; i < getDateSwitches().size(); i++)
        {
            doc.getDocumentElement().setAttribute("date-" + (i + 1), getDateSwitches().get(i).isSelected() ? "true" : "false");
        }
        mod.setValue(doc.getDocumentElement());
        doc = null;
    }

    @Override
    protected void setRestrictionModelImpl(SchedulePartWhenRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException, IOException
    {
        for (int i = 0; i < getDateSwitches().size(); i++)
        {
            String strDate = "date-" + (i + 1);
            // A switch is turned on only when its attribute is exactly the text "true"; a missing
            // attribute or any other value turns it off.
            getDateSwitches().get(i).setSelected("true".equals(mod.getValue().getAttribute(strDate)));
        }
    }
}
