/*
 * Lets the user pick a file size unit from bytes through gigabytes, shows each unit as localized
 * text, and can preselect a unit from its string form.
 */
package se.obmevo.corbit.client;

import com.pelbera.FileSizeUnit;
import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

/**
 * File size unit combobox.
 */
public class FileSizeUnitComboBox extends BComboBox<FileSizeUnit> {

	public FileSizeUnitComboBox()
	{
		getItems().add( FileSizeUnit.BYTE);
		getItems().add( FileSizeUnit.KB);
		getItems().add( FileSizeUnit.MB);
		getItems().add( FileSizeUnit.GB);
	}

	/**
	 * Set filesize unit.
	 * 
	 * @param strUnit is file size unit string
	 */
	public void setUnit( String strUnit)
	{
		// The selection becomes whatever FileSizeUnit.parse returns, so parse alone decides how
		// unknown text is handled.
		FileSizeUnit item = FileSizeUnit.parse( strUnit);
		setValue( item);
	}

	@Override
	protected void updateItemImpl( BListCell<FileSizeUnit> cell, FileSizeUnit item, boolean empty)
	{
		super.updateItemImpl( cell, item, empty);
		// For null or empty cells only the graphic is cleared; the text stays as the base update
		// left it.
		if (item != null && !empty) {
			switch (item) {
				case BYTE : {
					cell.setText( TextUtil.get("fileSizeUnitByte"));
					break;
				}
				case KB : {
					cell.setText( TextUtil.get("fileSizeUnitKB"));
					break;
				}
				case MB : {
					cell.setText( TextUtil.get("fileSizeUnitMB"));
					break;
				}
				case GB : {
					cell.setText( TextUtil.get("fileSizeUnitGB"));
					break;
				}
				default : {
					break;
				}
			}
		} else {
			cell.setGraphic( null);
		}
	}

}
