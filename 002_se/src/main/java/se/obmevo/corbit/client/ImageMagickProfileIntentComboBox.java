/*
 * Shows every rendering-intent constant in a combo box, with NONE moved to the top. Each item is
 * shown as localized text. setIntent selects an item by its string value. updateItemImpl runs
 * after the base cell rendering and overwrites the cell text for each known constant.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.ImageMagickProfileIntent;

public class ImageMagickProfileIntentComboBox extends BComboBox<ImageMagickProfileIntent> {
	public ImageMagickProfileIntentComboBox() {
		getItems().addAll(ImageMagickProfileIntent.values());
		// Removing NONE and re-inserting it at index 0 puts it first, wherever it is declared in
		// the enum.
		getItems().remove(ImageMagickProfileIntent.NONE);
		getItems().add(0, ImageMagickProfileIntent.NONE);
	}

	public void setIntent(String strIntent) {
		for(ImageMagickProfileIntent intent : getItems()) {
			// If no item's value equals strIntent, for instance when it is null or unknown, the
			// current selection stays as it was.
			if (intent.getValue().equals(strIntent)) {
				setValue(intent);
				break;
			}
		}
	}

	@Override
	protected void updateItemImpl(BListCell<ImageMagickProfileIntent> cell,
			ImageMagickProfileIntent item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		if (item != null && !empty) {
			switch (item) {
				case ABSOLUTE:
					cell.setText(TextUtil.get("renderingIntent-absolute"));
					break;
				case NONE:
					cell.setText(TextUtil.get("none"));
					break;
				case PERCEPTUAL:
					cell.setText(TextUtil.get("renderingIntent-perceptual"));
					break;
				case RELATIVE:
					cell.setText(TextUtil.get("renderingIntent-relative"));
					break;
				case SATURATION:
					cell.setText(TextUtil.get("renderingIntent-saturation"));
					break;
				// A constant not listed above keeps whatever text the base call set.
				default:
					break;
			}

		}
		else {
			// Empty cells only have their graphic cleared; the text is left as the base
			// implementation set it.
			cell.setGraphic(null);
		}

	}
}
