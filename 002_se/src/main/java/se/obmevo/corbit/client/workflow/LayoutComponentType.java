package se.obmevo.corbit.client.workflow;

import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.component.ALayoutComponent;

import se.obmevo.corbit.client.layout.component.CorbitLayoutFTPActionConnection;
import se.obmevo.corbit.client.layout.component.CorbitLayoutFTPSourceConnection;
import se.obmevo.corbit.client.layout.component.CorbitLayoutGrid;
import se.obmevo.corbit.client.layout.component.CorbitLayoutGridCell;
import se.obmevo.corbit.client.layout.component.CorbitLayoutLabel;
import se.obmevo.corbit.client.layout.component.CorbitLayoutMacroBrowseFolderTextField;
import se.obmevo.corbit.client.layout.component.CorbitLayoutMacroTextField;
import se.obmevo.corbit.client.layout.component.CorbitLayoutRoot;
import se.obmevo.corbit.client.layout.component.CorbitLayoutTextArea;
import se.obmevo.corbit.client.layout.component.CorbitLayoutTextField;
import se.obmevo.corbit.client.layout.component.CorbitLayoutToggleSwitch;
import se.obmevo.corbit.client.layout.model.CorbitLayoutFTPActionConnectionModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutFTPSourceConnectionModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutGridCellModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutGridModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutLabelModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutMacroBrowseFolderTextFieldModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutMacroTextFieldModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutTextAreaModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutTextFieldModel;
import se.obmevo.corbit.client.layout.model.CorbitLayoutToggleSwitchModel;

public enum  LayoutComponentType
{
    /**
     * FTP action connection
     */
    FTP_ACTION_CONNECTION(new CorbitLayoutFTPActionConnection(new CorbitLayoutFTPActionConnectionModel())),
    
    /**
     * FTP source connection
     */
    FTP_SOURCE_CONNECTION(new CorbitLayoutFTPSourceConnection(new CorbitLayoutFTPSourceConnectionModel())),
    
    /**
     * Grid Layout
     */
    GRID(new CorbitLayoutGrid(new CorbitLayoutGridModel())),
    
    /**
     * Grid Layout Grid cell
     */
    GRID_CELL(new CorbitLayoutGridCell(new CorbitLayoutGridCellModel())),
    
    /**
     * The basic label 
     */
    LABEL(new CorbitLayoutLabel(new CorbitLayoutLabelModel())),
    
    /**
     * The folder browse text field including a macro area
     */
    MACRO_BROWSE_FOLDER_TEXT_FIELD(new CorbitLayoutMacroBrowseFolderTextField(new CorbitLayoutMacroBrowseFolderTextFieldModel())),
    
    /**
     * A macro text field
     */
    MACRO_TEXT_FIELD(new CorbitLayoutMacroTextField(new CorbitLayoutMacroTextFieldModel())),
    
    /**
     * The workflow root
     */
    ROOT(new CorbitLayoutRoot()),
    
    /**
     * A normal text area
     */
    TEXT_AREA(new CorbitLayoutTextArea(new CorbitLayoutTextAreaModel())),
    
    /**
     * Basic text field
     */
    TEXT_FIELD(new CorbitLayoutTextField(new CorbitLayoutTextFieldModel())),
    
    /**
     * A toggle switch
     */
    TOGGLE_SWITCH(new CorbitLayoutToggleSwitch(new CorbitLayoutToggleSwitchModel())),
    
    ;
    
    /**
     * {@link ALayoutComponent} to associate with this enum value
     */
    private ALayoutComponent<? extends ILayoutComponentModel> mcmp;
   
    /**
     * Parse this type from the string representation
     * 
     * @param strID string
     * @return type or null if not found
     */
    public static LayoutComponentType parse(String strID)
    {
       for (LayoutComponentType data : values())
       {
          // The ID comes from the component, not from the constant name. Both a null and an
          // unmatched strID give null.
          if (data.getID().equals(strID))
          {
             return data;
          }
       }
       return null;
    }
    
    /**
     * Class constructor
     * 
     * @param cmp component
     */
    private LayoutComponentType(ALayoutComponent<? extends ILayoutComponentModel> cmp)
    {
       mcmp = cmp;
    }
    
    /**
     * Get the layout component (only one copy used)
     * 
     * @return component
     */
    public ALayoutComponent<? extends ILayoutComponentModel> getComponent()
    {
       return mcmp;
    }

    /**
     * Get the layout type id
     * 
     * @return id
     */
    public String getID()
    {
       // Compared by equals in parse, so two constants reporting the same layout type ID would
       // make the later one unreachable.
       return getComponent().getLayoutTypeID();
    }
}
