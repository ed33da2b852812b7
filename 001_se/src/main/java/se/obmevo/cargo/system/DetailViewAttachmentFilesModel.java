package se.obmevo.cargo.system;

/**
 * Detail view node for attachment files; it is a leaf and cannot be edited in the tree.
 */
public class DetailViewAttachmentFilesModel extends ADetailViewModel {
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------

	static final long serialVersionUID = 1L;
	public static final String PROP_NAME = "name";

	public DetailViewAttachmentFilesModel() {
	}

	public DetailViewAttachmentFilesModel(String strName) {
		super();
		setName(strName);
	}

	/**
	 * Indicate whether or not this data object can have child data objects.
	 * Return FALSE in this case as the attachment model will never have any
	 * sub elements.
	 * 
	 */
	@Override
	public boolean canHaveChildren() {
		return false;
	}

	@Override
	public String getName() {
		// Returns an empty string, not null, when no name is set.
		return getProperty(PROP_NAME, "");
	}

	@Override
	public String getTreeType() {
		return "attachmentFiles";
	}

	@Override
	public boolean isTreeItemEditable() {
		return false;
	}

	public void setName(String strName) {
		setProperty(PROP_NAME, strName);
	}

	@Override
	public String toString() {
		return getName();
	}
}
