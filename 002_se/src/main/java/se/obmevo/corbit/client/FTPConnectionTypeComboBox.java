/*
 * Offers the three connection types in the fixed order FTP, SFTP, FTPS and shows each one as a
 * localized label instead of its enum name.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.core.ftp.FTPConnectionType;

/**
 * Combobox implementation for {@link FTPConnectionType}
 */
public class FTPConnectionTypeComboBox extends BComboBox<FTPConnectionType> {

	/**
	 * Constructor.
	 */
	public FTPConnectionTypeComboBox()
	{
		super();
		getItems().add( FTPConnectionType.FTP);
		getItems().add( FTPConnectionType.SFTP);
		getItems().add( FTPConnectionType.FTPS);
		setPromptText( TextUtil.get("ftpConnectionTypePrompt"));
	}

	/**
	 * @see com.pelbera.fx.BComboBox#updateItemImpl(com.pelbera.fx.BListCell, java.lang.Object, boolean)
	 */
	@Override
	protected void updateItemImpl( BListCell<FTPConnectionType> cell, FTPConnectionType item, boolean empty)
	{
		super.updateItemImpl( cell, item, empty);
		// Empty cells keep whatever the base update set. A type not matched by the switch would be
		// shown with an empty label.
		if (!empty) {
			String strText = "";
			switch (item) {
				case FTP : {
					strText = TextUtil.get("ftp");
					break;
				}
				case SFTP : {
					strText = TextUtil.get("sftp");
					break;
				}
				case FTPS : {
					strText = TextUtil.get("ftps");
					break;
				}
				default : {
					break;
				}
			}
			cell.setText( strText);
		}
	}

}
