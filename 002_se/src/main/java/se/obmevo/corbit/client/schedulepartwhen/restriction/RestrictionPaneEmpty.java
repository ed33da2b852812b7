/*
 * Restriction pane with no controls: it builds no content, ignores any model given to it and
 * writes nothing.
 */
package se.obmevo.corbit.client.schedulepartwhen.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.SchedulePartWhenRestrictionModel;

public class RestrictionPaneEmpty extends SchedulePartWhenRestrictionSetup
{

    @Override
    public String getHumanName()
    {
        return TextUtil.get("restrictionEmpty");
    }

    @Override
    protected void clearImpl() {}

    @Override
    public String getRestrictionID()
    {
        return "";
    }
    
    /**
     * Overrides the base method, so no model is built and callers receive null instead of a model
     * carrying this pane's ID.
     */
    @Override
    public SchedulePartWhenRestrictionModel getRestrictionModel()
    {
        return null;
    }

    @Override
    protected void initUI() 
    {
        // Do nothing.
    }

    @Override
    public void saveRestrictionModel(SchedulePartWhenRestrictionModel mod) 
    {
        // Do nothing.
    }

    @Override
    public void setRestrictionModelImpl(SchedulePartWhenRestrictionModel mod) 
    {
        // Do nothing.
    }

}
