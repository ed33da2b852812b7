/*
 * A text area that keeps a list of available macros and a list of present macro items, offers a
 * context menu built by MacroUIUtil from the available list, and uses MacroTextAreaSkin. Changes
 * to the text or to the available list call updateMacroField, and isParameterNode answers false.
 */
package se.obmevo.fx.control;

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
 * 
 * Macro can be added to the text field by using the available context menu
 */
public class MacroTextArea extends TextArea implements MacroTextInput, IMacroTextDelegate
{
	private static final String DEFAULT_STYLE_CLASS = "macro-text-input";

	private ObservableList<IMacro> mlstAvailableMacro;
	private ObservableList<MacroItem> mlstPresentMacro;

	public MacroTextArea(ObservableList<IMacro> lstAvailableMacro)
	{
		super();

		getStyleClass().add(DEFAULT_STYLE_CLASS);

		// A null argument is allowed and leaves the available list empty.
		if (lstAvailableMacro != null)
		{
			// Going through getAvailableMacros creates the list with its change listener first, so
			// copying a non-empty argument here already triggers updateMacroField.
			getAvailableMacros().setAll(lstAvailableMacro);
		}

		textProperty().addListener(observable -> updateMacroField());

		setContextMenu(MacroUIUtil.createMacroContextMenu(this, getAvailableMacros()));
	}
	@Override
	protected Skin<?> createDefaultSkin()
	{
		return new MacroTextAreaSkin(this);
	}
	@Override
	public ObservableList<IMacro> getAvailableMacros()
	{
		if (mlstAvailableMacro == null)
		{
			mlstAvailableMacro = FXCollections.observableArrayList();
			// Registered once, when the list is first created, so every later change to the
			// returned list reaches updateMacroField.
			mlstAvailableMacro.addListener(new ListChangeListener<IMacro>()
			{
				@Override
				public void onChanged(Change<? extends IMacro> c)
				{
					// Update field
					updateMacroField();
				}
			});
		}

		return mlstAvailableMacro;
	}
	public ObservableList<MacroItem> getPresentMacros()
	{
		if (mlstPresentMacro == null)
		{
			mlstPresentMacro = FXCollections.observableArrayList();
		}
		return mlstPresentMacro;
	}
	public boolean isParameterNode()
	{
		return false;
	}

	protected void updateMacroField()
	{
	}
}
