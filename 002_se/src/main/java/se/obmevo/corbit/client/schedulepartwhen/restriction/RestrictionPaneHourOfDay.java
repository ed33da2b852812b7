/*
 * Edits a time range with two time text fields, from and to, placed side by side in one grid row,
 * and stores their texts as the from and to attributes of a restriction model. Both fields default
 * to whole hours taken from the current clock: the from field gets the current hour and the to
 * field gets the next one. clearImpl restores these same defaults rather than blanking the fields.
 */
package se.obmevo.corbit.client.schedulepartwhen.restriction;

import com.pelbera.fx.TimeTextField;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.Calendar;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.corbit.common.SchedulePartWhenRestrictionModel;

public class RestrictionPaneHourOfDay extends SchedulePartWhenRestrictionSetup
{
    private TimeTextField mtfFrom;
    private TimeTextField mtfTo;

    @Override
    protected void clearImpl()
    {
        Calendar cal = Calendar.getInstance();
        getFromTime().setText(CommonUtil.getTime(cal.getTime(), "HH:00"));
        // Adding to HOUR_OF_DAY rolls over into the next day, so at 23:40 the fields get 23:00 and
        // 00:00.
        cal.add(Calendar.HOUR_OF_DAY, 1);
        getToTime().setText(CommonUtil.getTime(cal.getTime(), "HH:00"));
    }
    
    private TimeTextField getFromTime()
    {
        if (mtfFrom == null)
        {
            mtfFrom = new TimeTextField();
            // The listener is attached before the default text is set, so assigning the default
            // already notifies it.
            mtfFrom.textProperty().addListener(getInvalidationListener());
            Calendar cal = Calendar.getInstance();
            mtfFrom.setText(CommonUtil.getTime(cal.getTime(), "HH:00"));
        }
        return mtfFrom;
    }
    
    @Override
    public String getHumanName()
    {
        return TextUtil.get("scheduleRestrictionHourOfDay");
    }

    @Override
    public String getRestrictionID()
    {
        return "hourOfDay";
    }
    
    private TimeTextField getToTime()
    {
        if (mtfTo == null)
        {
            mtfTo = new TimeTextField();
            mtfTo.textProperty().addListener(getInvalidationListener());
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, 1);
            mtfTo.setText(CommonUtil.getTime(cal.getTime(), "HH:00"));
        }
        return mtfTo;
    }

    @Override
    protected void initUI()
    {
        getGridContent().add(getFromTime(), 0, 0);
        getGridContent().add(getToTime(), 1, 0);
        getChildren().add(getGridContent());
    }

    @Override
    public void saveRestrictionModel(SchedulePartWhenRestrictionModel mod) throws IOException
    {
        Document doc = StringUtil.getEmptyDocument("hourOfDay");
        // The field texts are copied as they are; no parsing or ordering check between from and to
        // is done here.
        doc.getDocumentElement().setAttribute("from", getFromTime().getText());
        doc.getDocumentElement().setAttribute("to", getToTime().getText());
        mod.setValue(doc.getDocumentElement());
        doc = null;
    }

    @Override
    protected void setRestrictionModelImpl(SchedulePartWhenRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException, IOException
    {
        // The attribute texts go into the fields unchanged, and each assignment notifies the
        // fields' invalidation listener.
        getFromTime().setText(mod.getValue().getAttribute("from"));
        getToTime().setText(mod.getValue().getAttribute("to"));
    }
}
