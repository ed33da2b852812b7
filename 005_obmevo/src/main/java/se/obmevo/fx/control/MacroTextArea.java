package se.obmevo.fx.control;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Skin;
import javafx.scene.control.TextArea;

import se.obmevo.fx.skin.MacroTextAreaSkin;
import se.obmevo.fx.skin.MacroUIUtil;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.IMacroTextDelegate;
import se.obmevo.macro.MacroItem;

/**
 * An extended {@link TextArea} capable of displaying macro definitions and
 * interacting with the macro view
 *
 * @see TextArea
 * @see MacroTextInput
 * @see IMacroTextDelegate
 */
public class MacroTextArea
    extends TextArea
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
    public MacroTextArea(ObservableList<IMacro> plstAvailableMacro)
    {
        super();
        // Shares the "macro-text-input" style class with MacroTextField so one stylesheet rule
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
        return new MacroTextAreaSkin(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObservableList<IMacro> getAvailableMacros()
    {
        if (mlstAvailableMacro == null)
        {
            // Created lazily with its listener attached here, so the constructor and any later
            // caller see the same observable list.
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
