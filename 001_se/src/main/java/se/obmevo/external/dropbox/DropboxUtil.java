package se.obmevo.external.dropbox;

import com.dropbox.core.DbxAuthInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

public class DropboxUtil {

	/**
	 * A utility method to get a valid Dropbox client for a given
	 * Dropbox data model.
	 *
	 * @param	model	The data model.
	 *
	 * @return			A valid Dropbox client or <code>null</code>
	 *					if an error occurred.
	 */
	public static DbxClientV2 getClient(DropboxApp model, String strRequestID) {

		DbxAuthInfo authInfo = null;
		DbxRequestConfig requestConfig = null;
		DbxClientV2 dbxClient = null;

		try {
			// The token is placed into a JSON object so the reader fills in the default host along
			// with the token.
			authInfo = DbxAuthInfo.Reader.readFully("{\"access_token\" : \"" + model.getAccessToken() + "\"}");

		} catch (JsonReadException e) {
			System.err.println("Error loading authentication information: " + e.getMessage());
			e.printStackTrace();
		}

		// On a parse failure no client is built and null is returned.
		if (authInfo != null) {

			requestConfig = new DbxRequestConfig(strRequestID);
			dbxClient = new DbxClientV2(requestConfig, authInfo.getAccessToken(), authInfo.getHost());
		}

		authInfo = null;
		requestConfig = null;

		return dbxClient;
	}

	/**
	 * A utility method to get the account information for a given Dropbox client.
	 *
	 * @param	model	The Dropbox configuration.
	 *
	 * @return			Account information, or <code>null</code>
	 *					if an error occurred.
	 */
	public static FullAccount getAccountInfo(DropboxApp model) {

		DbxClientV2 dbxClient = null;
		FullAccount dbxAccountInfo = null;

		// Getting a client based on the access token stored in the data model:
		dbxClient = getClient(model, "account-info");

		// Fetching the current account through the provided Dropbox client:
		try {
			// Throws NullPointerException if getClient returned null; API failures are only
			// printed and give null.
			dbxAccountInfo = dbxClient.users().getCurrentAccount();
		} catch (DbxException ex) {
			System.err.println("Error making API call: " + ex.getMessage());
		}

		return dbxAccountInfo;
	}
}
