/*
 * Combo box offering every PDFBox value with a localized label, starting with the trim box
 * selected.
 */
package se.obmevo.corbit.client;

import com.pelbera.PDFBox;
import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

public class PDFBoxComboBox extends BComboBox<PDFBox> {

	//==================================================
	// Constructors.
	//--------------------------------------------------
	public PDFBoxComboBox()
	{
		super();

		// Each box value is mapped to its own text key. The default branch sets no text.
		setCellFactory((ListView<PDFBox> listView) -> new ListCell<PDFBox>()
		{
			@Override
			protected void updateItem(PDFBox item, boolean empty)
			{
				super.updateItem(item, empty);

				if (item != null && !empty)
				{
					switch (item)
					{
						case ART_BOX:
						{
							setText(TextUtil.get("pdfBoxArt"));
							break;
						}

						case BLEED_BOX:
						{
							setText(TextUtil.get("pdfBoxBleed"));
							break;
						}

						case CROP_BOX:
						{
							setText(TextUtil.get("pdfBoxCrop"));
							break;
						}

						case MEDIA_BOX:
						{
							setText(TextUtil.get("pdfBoxMedia"));
							break;
						}

						case TRIM_BOX:
						{
							setText(TextUtil.get("pdfBoxTrim"));
							break;
						}

						default:
						{
							break;
						}
					}
				}
				else
				{
					this.setGraphic(null);
				}
			}
		});

		// Reusing the factory for the button cell makes the selected box show the same label as
		// the list entries.
		this.setButtonCell(this.getCellFactory().call(null));

		// All enum values are listed in declaration order, and TRIM_BOX is then selected so the
		// box never starts without a value.
		getItems().addAll(PDFBox.values());
		setValue(PDFBox.TRIM_BOX);
	}
}
