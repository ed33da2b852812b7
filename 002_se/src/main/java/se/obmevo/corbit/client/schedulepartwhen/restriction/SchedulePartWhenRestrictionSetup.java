/*
 * Base pane for restriction editors. The constructor sets the width and style, then calls initUI,
 * which subclasses override to place their controls in a shared grid created lazily.
 * getRestrictionModel builds a fresh model tagged with getRestrictionID and lets the subclass fill
 * it through saveRestrictionModel, while setRestrictionModel passes a model on to
 * setRestrictionModelImpl. Both print failures to standard error instead of throwing them.
 */
package se.obmevo.corbit.client.schedulepartwhen.restriction;

import com.pelbera.fx.AChangePane;

import java.io.IOException;

import javafx.geometry.HPos;
import javafx.scene.layout.GridPane;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.common.SchedulePartWhenRestrictionModel;

/**
 * Model for restriction setup, e.g. date of the month that should run are set here. You 
 * obtain a new setup model using the getRestrictionModel method.
 */
public abstract class SchedulePartWhenRestrictionSetup extends AChangePane
{
    private GridPane mpnlContent;

    public SchedulePartWhenRestrictionSetup()
    {
        setMaxWidth(Double.MAX_VALUE);
        getStyleClass().add("restriction-setup");
        // This runs before any subclass field initializer. Overriding initUI implementations must
        // therefore reach their controls through lazy getters and must not rely on initialized
        // fields.
        initUI();
    }

    protected GridPane getGridContent()
    {
        if (mpnlContent == null)
        {
            mpnlContent = new GridPane();
            mpnlContent.setMaxWidth(Double.MAX_VALUE);
            mpnlContent.getStyleClass().add("content");
            GridPane.setFillWidth(mpnlContent, true);
            GridPane.setHalignment(mpnlContent, HPos.LEFT);
        }
        return mpnlContent;
    }

    public abstract String getHumanName();
    
    public abstract String getRestrictionID();
    
    public SchedulePartWhenRestrictionModel getRestrictionModel()
    {
        SchedulePartWhenRestrictionModel mod = new SchedulePartWhenRestrictionModel();
        mod.setRestrictionID(getRestrictionID());
        try
        {
            saveRestrictionModel(mod);
        }
        catch (IOException e)
        {
            // On IOException the model is still returned, with its ID set but possibly no value.
            System.err.println("Could not save restriction model: " + e.getMessage());
            e.printStackTrace();
        }
        return mod;
    }
    
    protected void initUI()
    {
        getChildren().add(getGridContent());
    }
    
    public abstract void saveRestrictionModel(SchedulePartWhenRestrictionModel mod) throws IOException;
    
    public final void setRestrictionModel(SchedulePartWhenRestrictionModel mod)
    {
        try
        {
            setRestrictionModelImpl(mod);
        }
        catch (XPathExpressionException | IllegalArgumentException | IOException e)
        {
            // A failed restore is only logged, and the controls may be left partly updated.
            System.err.println("Could not set restriction model: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    protected abstract void setRestrictionModelImpl(SchedulePartWhenRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException, IOException;
}
