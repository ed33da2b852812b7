/*
 * Shows every resize filter constant in a combo box, with NONE first, a localized side label and
 * prompt text. setFilter selects an item by its string value. Cells show localized text for NONE
 * and the filter's raw value for every other constant.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.ImageMagickResizeFilter;

public class ImageMagickResizeFilterComboBox extends BComboBox<ImageMagickResizeFilter> {

	public ImageMagickResizeFilterComboBox() {
		cellLeftProperty().set(TextUtil.get("resizeFilter"));
		setPromptText(TextUtil.get("prompt-resizeFilter"));
		getItems().addAll(ImageMagickResizeFilter.values());
		// Removing NONE and re-inserting it at index 0 puts it first, whatever its declared order.
		getItems().remove(ImageMagickResizeFilter.NONE);
		getItems().add(0, ImageMagickResizeFilter.NONE);
	}

	public void setFilter(String strFilter) {
		for(ImageMagickResizeFilter filter : getItems()) {
			// An unmatched or null strFilter leaves the selection unchanged.
			if (filter.getValue().equals(strFilter)) {
				setValue(filter);
				break;
			}
		}
	}

	@Override
	protected void updateItemImpl(BListCell<ImageMagickResizeFilter> cell,
			ImageMagickResizeFilter item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		if (item != null && !empty) {
			switch (item) {
				case NONE:
					cell.setText(TextUtil.get("none"));
					break;
				default:
					// Other filters are shown by their own value string, which is not localized.
					cell.setText(item.getValue());
			}

		}
		else {
			cell.setGraphic(null);
		}

	}
}
