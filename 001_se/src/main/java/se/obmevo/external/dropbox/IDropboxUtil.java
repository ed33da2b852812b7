package se.obmevo.external.dropbox;

/**
 * Gives access to the Dropbox data models by their integer ID.
 */
public interface IDropboxUtil {

	/**
	 * A utility method to get the current data model
	 * with a given ID.
	 *
	 * @param	iID		The data model ID index.
	 *
	 * @return			A data model instance or <code>null</code>
	 *					if no such ID exists.
	 */
	DropboxApp		getModelWithID(int iID);
}
