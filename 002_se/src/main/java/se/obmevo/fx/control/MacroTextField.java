/*
 * Text field for macro input that keeps a list of available macros and a list of present macro
 * items for its skin and context menu to use. Edits to the text and changes to the available list
 * both call updateMacroField, which is an empty hook here for subclasses to fill in.
 */
package se.obmevo.fx.control;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Skin;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.fx.skin.MacroTextFieldSkin;
import se.obmevo.fx.skin.MacroUIUtil;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.IMacroTextDelegate;
import se.obmevo.macro.MacroItem;

public class MacroTextField extends CustomTextField
    implements MacroTextInput, IMacroTextDelegate
{
    private static final String DEFAULT_STYLE_CLASS = "macro-text-input";
    private ObservableList<IMacro> mlstAvailableMacro;
    private ObservableList<MacroItem> mlstPresentMacro;

    public MacroTextField(ObservableList<IMacro> lstAvailableMacro)
    {
        super();
        // create default style
        getStyleClass().add(DEFAULT_STYLE_CLASS);
        // add macros
        if(lstAvailableMacro != null)
        {
            // Copying fills the lazily created list, whose change listener already calls
            // updateMacroField once at this point. A null argument leaves the list empty.
            getAvailableMacros().setAll(lstAvailableMacro);
        }
        // check for macros
        textProperty().addListener(observable -> updateMacroField());
        // The context menu is given the live list returned by getAvailableMacros, not a copy made
        // here.
        setContextMenu(MacroUIUtil.createMacroContextMenu(this, getAvailableMacros() ));
    }
    /*
     * default custom skin (non-Javadoc)
     * @see javafx.scene.control.Control#createDefaultSkin()
     */
    protected Skin<?> createDefaultSkin()
    {
        return new MacroTextFieldSkin(this);
    }

    /*
     * (non-Javadoc)
     * @see se.obmevo.fx.control.MacroTextInput#getAvailableMacros()
     */
    public ObservableList<IMacro> getAvailableMacros()
    {
        // Created on first call, the list carries a listener, so any later setAll, add or remove
        // on it also triggers updateMacroField.
        if(mlstAvailableMacro == null)
        {
            mlstAvailableMacro = FXCollections.observableArrayList();
            mlstAvailableMacro.addListener(new ListChangeListener<IMacro>( )
            {
                @Override
                public void onChanged( Change<? extends IMacro> c )
                {
                    updateMacroField();
                }
            });
        }
        return mlstAvailableMacro;
    }
    /*
     * (non-Javadoc)
     * @see se.obmevo.macro.IMacroTextDelegate#getPresentMacros()
     */
    public ObservableList<MacroItem> getPresentMacros()
    {
        if(mlstPresentMacro == null)
        {
            // Starts empty and is never filled in this class; callers work on the returned list
            // directly.
            mlstPresentMacro = FXCollections.observableArrayList();
        }
        return mlstPresentMacro;
    }

    /*
     * (non-Javadoc)
     * @see se.obmevo.macro.IMacroTextDelegate#isParameterNode()
     */
    public boolean isParameterNode()
    {
        // Always false for this field, which sets it apart from parameter inputs that answer true.
        return false;
    }

    /**
     * called when the text or the available macros change; does nothing here
     */
    protected void updateMacroField()
    {
    }

}
