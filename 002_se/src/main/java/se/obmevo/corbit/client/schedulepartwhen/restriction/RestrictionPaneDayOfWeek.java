/*
 * Shows seven toggle switches in one row, with a day label under each, and stores their states in
 * a restriction model as weekday-N attributes. As in the other restriction panes, the getters
 * build the lists lazily because the base constructor runs initUI first. The stored attribute
 * number follows the list position, not the number used when the switch and label were created.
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

public class RestrictionPaneDayOfWeek extends SchedulePartWhenRestrictionSetup
{
    private List<BToggleSwitch> mlstSwtich;
    private List<Label> mlstDayLabel;

    @Override
    protected void clearImpl()
    {
        for (BToggleSwitch cmp : getDaySwitches())
        {
            cmp.setSelected(false);
        }
    }

    private BToggleSwitch createSwitch(int iDay)
    {
        BToggleSwitch toggle = new BToggleSwitch();
        toggle.getStyleClass().addAll("weekday-toggle", "weekday-" + iDay);
        toggle.selectedProperty().addListener(getInvalidationListener());
        return toggle;
    }

    private List<BToggleSwitch> getDaySwitches()
    {
        if (mlstSwtich == null)
        {
            mlstSwtich = new ArrayList<>();
            for (int i = 1; i <= 7; i++)
            {
                // For i = 1..7, (i + 1) % 7 gives 2, 3, 4, 5, 6, 0, 1. The first switch therefore
                // carries style class weekday-2 and the last carries weekday-1. getDayLabels uses
                // the same sequence, so each label matches the switch above it.
                mlstSwtich.add(createSwitch((i + 1) % 7));
            }
        }
        return mlstSwtich;
    }

    private List<Label> getDayLabels()
    {
        if (mlstDayLabel == null)
        {
            mlstDayLabel = new ArrayList<>();
            for (int i = 1; i <= 7; i++)
            {
                mlstDayLabel.add(PelberaFXUtil.createDayLabel((i + 1) % 7));
            }
        }
        return mlstDayLabel;
    }

    @Override
    public String getHumanName()
    {
        return TextUtil.get("scheduleRestrictionDayOfWeek");
    }

    @Override
    public String getRestrictionID()
    {
        return "dayOfWeek";
    }

    @Override
    protected void initUI()
    {
        for (int i = 0; i < getDaySwitches().size(); i++)
        {
            // The column is the list position, with switches in row 0 and labels in row 1.
            getGridContent().add(getDaySwitches().get(i), i, 0);
            getGridContent().add(getDayLabels().get(i), i, 1);
            GridPane.setHalignment(getDaySwitches().get(i), HPos.CENTER);
            GridPane.setHalignment(getDayLabels().get(i), HPos.CENTER);
        }
        getChildren().add(getGridContent());
    }

    @Override
    public void saveRestrictionModel(SchedulePartWhenRestrictionModel mod) throws IOException
    {
        Document doc = StringUtil.getEmptyDocument("dayOfWeek");
        for (int i = 0; i < getDaySwitches().size(); i++)
        {
            // Position i is saved as weekday-(i+1), so the switch created with weekday-2 at
            // position 0 is written as weekday-1.
            doc.getDocumentElement().setAttribute("weekday-" + (i + 1), getDaySwitches().get(i).isSelected() ? "true" : "false");
        }
        mod.setValue(doc.getDocumentElement());
        doc = null;
    }

    @Override
    protected void setRestrictionModelImpl(SchedulePartWhenRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException, IOException
    {
        for (int i = 0; i < getDaySwitches().size(); i++)
        {
            String strDay = "weekday-" + (i + 1);
            // Only an attribute equal to "true" selects the switch. A value that lacks some
            // weekday attribute turns that switch off.
            getDaySwitches().get(i).setSelected("true".equals(mod.getValue().getAttribute(strDay)));
        }
    }


}
