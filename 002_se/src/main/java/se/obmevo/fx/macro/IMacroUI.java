package se.obmevo.fx.macro;

import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.scene.layout.Region;

import se.obmevo.macro.IMacro;

/**
 * A macro that supplies its own editor for each parameter. MacroSetupNode uses the returned node
 * in place of its default text field.
 */
public interface IMacroUI
{
    /**
     * @return the visual parameter input to be shown within 
     *         {@link MacroSetupNode}
     * @param iVariant
     *            current variant
     * @param iParameter
     *            current parameter number
     * @param propValue
     *            property to use bi directional binding
     * @param lstAvailableMacro
     *            list of available macros
     */
    public Region getVariantParameterInputNode( int iVariant,
                                                int iParameter,
                                                StringProperty propValue,
                                                List<IMacro> lstAvailableMacro );
}
