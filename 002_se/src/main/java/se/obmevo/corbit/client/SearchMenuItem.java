/*
 * Puts a filter text field inside a menu as a menu item.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.SearchTextField;
import com.pelbera.util.TextUtil;

import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.TextField;

public class SearchMenuItem extends CustomMenuItem {
	private SearchTextField mtfFilter;

	public SearchMenuItem() {
		// Keeps the menu open when the item is clicked, so the user can type into the field.
		setHideOnClick(false);
		setContent(getTextFieldFilter());
	}

	public TextField getTextFieldFilter() {
		if (mtfFilter == null) {
			mtfFilter = new SearchTextField();
			mtfFilter.setPromptText(TextUtil.get("filter"));
		}
		return mtfFilter;
	}
}
