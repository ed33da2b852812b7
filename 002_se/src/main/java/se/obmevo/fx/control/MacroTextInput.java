package se.obmevo.fx.control;

import javafx.collections.ObservableList;

import se.obmevo.macro.IMacro;

/**
 * Input that offers a list of macros to pick from.
 */
public interface MacroTextInput
{
    /**
     * Macro list to be used
     * @return
     */
    public ObservableList<IMacro> getAvailableMacros();
}
