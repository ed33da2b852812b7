/*
 * A BrowseTextField with an empty browse title that also keeps a list of present macro items and a
 * list of available macros, copied from the constructor argument. Its context menu is built by
 * MacroUIUtil from the available list, and every text change calls updateMacroField.
 */
package se.obmevo.fx.control;

import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Skin;

import se.obmevo.fx.skin.MacroBrowseTextFieldSkin;
import se.obmevo.fx.skin.MacroUIUtil;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.IMacroTextDelegate;
import se.obmevo.macro.MacroItem;

/**
 * 
 * Macro can be added to the text field by using the available context menu.
 * 
 */
public class MacroBrowseTextField extends BrowseTextField implements MacroTextInput, IMacroTextDelegate
{
	private static final String DEFAULT_STYLE_CLASS = "macro-text-input";

	private ObservableList<IMacro> mlstAvailableMacro;
	private ObservableList<MacroItem> mlstPresentMacro;

	public MacroBrowseTextField(ObservableList<IMacro> lstMacro)
	{
		super("");
		
		getStyleClass().add(DEFAULT_STYLE_CLASS);

		getAvailableMacros().setAll(lstMacro);

		textProperty().addListener(observable -> updateMacroField());
		
		// The menu is built from the field's own list instance, not from the constructor argument.
		setContextMenu(MacroUIUtil.createMacroContextMenu(this, getAvailableMacros()));
	}
	@Override
	protected Skin<?> createDefaultSkin()
	{
		// The skin's left and right properties are redirected to the field's own. The skin
		// therefore works with the same nodes that BrowseTextField placed on the right side,
		// including the browse and clear buttons.
		return new MacroBrowseTextFieldSkin(this)
		{
			@Override
			public ObjectProperty<Node> leftProperty()
			{
				return MacroBrowseTextField.this.leftProperty();
			}
			@Override
			public ObjectProperty<Node> rightProperty()
			{
				return MacroBrowseTextField.this.rightProperty();
			}
		};
	}
	@Override
	public ObservableList<IMacro> getAvailableMacros()
	{
		if (mlstAvailableMacro == null)
		{
			mlstAvailableMacro =  FXCollections.observableArrayList();
		}
		
		return mlstAvailableMacro;
	}
	public ObservableList<MacroItem> getPresentMacros()
	{
		if (mlstPresentMacro == null)
		{
			mlstPresentMacro =  FXCollections.observableArrayList();
		}
		return mlstPresentMacro;
	}
	
	private void updateMacroField()
	{
	}
}
