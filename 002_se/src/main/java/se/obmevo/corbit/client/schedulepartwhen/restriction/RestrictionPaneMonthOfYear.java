/*
 * Presents twelve month toggle switches in two rows of six, each with a month label below, and
 * saves or restores their states as month-N attributes of a restriction model. The getters build
 * the switch and label lists lazily because the base constructor invokes initUI before this
 * class's fields would otherwise be ready. The lists use zero-based positions, while the stored
 * attribute names are one-based.
 */
package se.obmevo.corbit.client.schedulepartwhen.restriction;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.PelberaFXUtil;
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

public class RestrictionPaneMonthOfYear extends SchedulePartWhenRestrictionSetup
{
    /**
     * The field has no initializer, so the list created during the base constructor survives.
     */
    private List<BToggleSwitch> mlstMonthSwitch;
    private List<Label> mlstMonthLabel;
    
    @Override
    protected void clearImpl()
    {
        for (BToggleSwitch cmp : getMonthSwitches())
        {
            cmp.setSelected(false);
        }
    }

    private BToggleSwitch createMonthSwitch(int iMonth)
    {
        BToggleSwitch toggle = new BToggleSwitch();
        // Each selection change is reported to the pane's invalidation listener.
        toggle.selectedProperty().addListener(getInvalidationListener());
        return toggle;
    }

    @Override
    public String getHumanName()
    {
        return TextUtil.get("scheduleRestrictionMonthOfYear");
    }

    private List<Label> getMonthLabels()
    {
        if (mlstMonthLabel == null)
        {
            mlstMonthLabel = new ArrayList<>();
            for (int i = 0; i < 12; i++)
            {
                // Labels are created with the zero-based month indexes 0 to 11.
                mlstMonthLabel.add(PelberaFXUtil.createMonthLabel(i));
            }
        }
        return mlstMonthLabel;
    }

    private List<BToggleSwitch> getMonthSwitches()
    {
        if (mlstMonthSwitch == null)
        {
            mlstMonthSwitch = new ArrayList<>();
            for (int i = 0; i < 12; i++)
            {
                mlstMonthSwitch.add(createMonthSwitch(i));
            }
        }
        return mlstMonthSwitch;
    }
    
    @Override
    public String getRestrictionID()
    {
        return "monthOfYear";
    }
    
    @Override
    protected void initUI()
    {
        int iCol = 6;            // 12 months split into 2 rows with 6 months/columns each.
        for (int i = 0; i < getMonthSwitches().size(); i++)
        {
            // Example: position 7 lands in column 7 % 6 = 1, switch row 2 * (7 / 6) = 2 and label
            // row 3.
            getGridContent().add(getMonthSwitches().get(i), i % iCol, 2 * (i / iCol));
            getGridContent().add(getMonthLabels().get(i), i % iCol, 2 * (i / iCol) + 1);
            GridPane.setHalignment(getMonthSwitches().get(i), HPos.CENTER);
            GridPane.setHalignment(getMonthLabels().get(i), HPos.CENTER);
        }
        getChildren().add(getGridContent());
    }

    @Override
    public void saveRestrictionModel(SchedulePartWhenRestrictionModel mod) throws IOException
    {
        Document doc = StringUtil.getEmptyDocument("monthOfYear");
        for (int i = 0; i < getMonthSwitches().size(); i++)
        {
            // Position 0, shown with the label made from index 0, is saved as month-1, and
            // restoring reads the same names back.
            doc.getDocumentElement().setAttribute("month-" + (i + 1), getMonthSwitches().get(i).isSelected() ? "true" : "false");
        }
        mod.setValue(doc.getDocumentElement());
        doc = null;
    }

    @Override
    protected void setRestrictionModelImpl(SchedulePartWhenRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException, IOException
    {
        for (int i = 0; i < getMonthSwitches().size(); i++)
        {
            String strDate = "month-" + (i + 1);
            // A month stays off when its attribute is missing or is not exactly "true".
            getMonthSwitches().get(i).setSelected("true".equals(mod.getValue().getAttribute(strDate)));
        }
    }

}
