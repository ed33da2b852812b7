/*
 * Round info icon that holds a title and a description as string properties, so a click handler
 * can read them and show the details elsewhere. Both properties are created on first access with
 * an empty default, and the plain getters and setters go through those accessors.
 */
package se.obmevo.fx.macro;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.StackPane;

import se.obmevo.fx.LFXUtil;

public class MacroInfoRegion extends StackPane
{
    private StringProperty mpropInfoTitle;
    private StringProperty mpropInfoDescriptive;

    /**
     * macro info
     */
    public MacroInfoRegion()
    {
        super();
        // The 16-pixel icon pane is the only child; the title and description are stored but not
        // drawn by this region.
        getChildren().add(LFXUtil.createCircleIconPane(16,
                                                       new String[]{"info"}));
    }

    /**
     * descriptive
     */
    public StringProperty descriptionProperty()
    {
        if(mpropInfoDescriptive == null)
        {
            // Owner this and bean name "description" identify the property to listeners. A read
            // before any set returns the empty string, not null.
            mpropInfoDescriptive = new SimpleStringProperty(this,
                                                            "description",
                                                            "");
        }
        return mpropInfoDescriptive;
    }

    /**
     * get short text description
     * @return getDescription
     */
    public String getDescription()
    {
        return descriptionProperty().get();
    }

    /**
     * Title
     */
    public String getTitle()
    {
        return titleProperty().get();
    }

    /**
     * set short text description
     * @param strDescription
     *            Description to set
     */
    public void setDescription( String strDescription )
    {
        descriptionProperty().set(strDescription);
    }

    /**
     * set title
     * @param strTitle
     *            Title to set
     */
    public void setTitle( String strTitle )
    {
        titleProperty().set(strTitle);
    }

    /**
     * Title
     */
    public StringProperty titleProperty()
    {
        if(mpropInfoTitle == null)
        {
            // Same lazy pattern as the description: getTitle and setTitle both create the property
            // on first use.
            mpropInfoTitle = new SimpleStringProperty(this, "title", "");
        }
        return mpropInfoTitle;
    }
}
