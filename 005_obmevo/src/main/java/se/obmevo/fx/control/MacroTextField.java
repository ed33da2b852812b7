package se.obmevo.fx.control;

import javafx.beans.InvalidationListener;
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

/**
 * An extended {@link CustomTextField} capable of displaying macro definitions
 * and interacting with the macro view
 *
 * @see CustomTextField
 * @see MacroTextInput
 * @see IMacroTextDelegate
 */
public class MacroTextField
    extends CustomTextField
    implements MacroTextInput,
    IMacroTextDelegate
{
    private static final String DEFAULT_STYLE_CLASS = "macro-text-input";
    private ObservableList<IMacro> mlstAvailableMacro;
    private ObservableList<MacroItem> mlstPresentMacro;

    /**
     * Default constructor
     *
     * @param plstAvailableMacro
     *            the macros available for insertion, may be null
     */
    public MacroTextField(ObservableList<IMacro> plstAvailableMacro)
    {
        super();
        // Shares the "macro-text-input" style class with MacroTextArea so one stylesheet rule
        // styles both.
        getStyleClass().add(DEFAULT_STYLE_CLASS);

        // Add any macro definitions
        if (plstAvailableMacro != null)
            getAvailableMacros().setAll(plstAvailableMacro);

        // Configure listeners for changes
        textProperty().addListener((InvalidationListener) observable -> updateMacroField());

        // Set up context menu for macro insertions
        setContextMenu(MacroUIUtil.createMacroContextMenu(this,
            getAvailableMacros()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new MacroTextFieldSkin(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObservableList<IMacro> getAvailableMacros()
    {
        if (mlstAvailableMacro == null)
        {
            // Created lazily with its listener attached here, so any change to the available
            // macros, including from the constructor, calls updateMacroField.
            mlstAvailableMacro = FXCollections.observableArrayList();
            mlstAvailableMacro.addListener(new ListChangeListener<IMacro>()
            {
                @Override
                public void onChanged(ListChangeListener.Change<? extends IMacro> c)
                {
                    updateMacroField();
                }
            });
        }
        return mlstAvailableMacro;
    }

    /**
     * Returns the macros present in the text, creating the list if needed
     *
     * @return the present macros
     */
    public ObservableList<MacroItem> getPresentMacros()
    {
        if (mlstPresentMacro == null)
            mlstPresentMacro = FXCollections.observableArrayList();
        return mlstPresentMacro;
    }

    /**
     * Returns whether this input is a parameter node
     *
     * @return always false
     */
    public boolean isParameterNode()
    {
        return false;
    }

    /**
     * Updates the macro listing
     */
    protected void updateMacroField()
    {
    }

}
