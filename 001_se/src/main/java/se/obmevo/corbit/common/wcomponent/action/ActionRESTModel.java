package se.obmevo.corbit.common.wcomponent.action;

import javafx.collections.ObservableList;

import se.obmevo.RESTCallType;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.RESTHeaderModel;
import se.obmevo.corbit.common.RESTParameterModel;

/**
 * The REST action data model.
 *
 */
public class ActionRESTModel extends AWorkflowActionModel {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The MIME type for JSON calls. */
	public static final String MIME_TYPE_JSON = "application/json";

	/** The MIME type for multipart form calls. */
	public static final String MIME_TYPE_MULTIPART = "multipart/form-data";

	/** The key of the property holding the call type. */
	public static final String P_CALL_TYPE = "type";

	/** The key of the property holding the MIME type of the call. */
	public static final String P_CALL_MIME_TYPE = "callMimeType";

	/** The key of the property holding the call URI. */
	public static final String P_URI = "uri";

	/** The key of the property holding the list of headers. */
	public static final String P_HEADER_LIST = "headerList";

	/** The key of the property holding the list of parameters. */
	public static final String P_PARAMETER_LIST = "parameterList";

	/** The key of the property holding the key of the bucket
	 * to which the call results should be stored. */
	public static final String P_RESULT_BUCKET_KEY = "resultBucketKey";

	/**
	 * Each list key builds its own item type. This must agree with getPropertyListClass, or the
	 * casts in the getters will fail.
	 */
	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		if (P_HEADER_LIST.equals(strKey))
			return new RESTHeaderModel();
		else if (P_PARAMETER_LIST.equals(strKey))
			return new RESTParameterModel();
		else
			return super.createListItem(strKey, strIdentifier);
	}

	/**
	 * Gets the call type.
	 *
	 * @return The call type
	 */
	public RESTCallType getCallType() {
		// When no call type is stored, POST is used.
		return RESTCallType.parse(getModelProperty(P_CALL_TYPE, RESTCallType.POST.getValue()));
	}

	@Override
	public String getClassID() {
		return "system.action.REST";
	}

	/**
	 * Gets the MIME type attached to the call.
	 *
	 * @return The MIME type, or empty to avoid any
	 */
	public String getCallMimeType() {
		// An empty value means no MIME type is attached to the call.
		return getModelProperty(P_CALL_MIME_TYPE, "");
	}

	/**
	 * Gets the list of headers that are included in the REST call.
	 *
	 * @return The headers
	 */
	public ObservableList<RESTHeaderModel> getHeaders() {
		// The cast relies on createListItem building RESTHeaderModel items for this key.
		return (ObservableList<RESTHeaderModel>) getList(P_HEADER_LIST);
	}

	@Override
	protected String getListItemIdentifier(String strKey, Object item) {
		// Header and parameter items have no identifier of their own, so every one gets an empty
		// string.
		if (P_HEADER_LIST.equals(strKey)) {
			return "";
		}
		else if (P_PARAMETER_LIST.equals(strKey)) {
			return "";
		}
		else
			return super.getListItemIdentifier(strKey, item);
	}

	/**
	 * Gets the list of parameters that are included in the REST call.
	 *
	 * @return The parameters
	 */
	public ObservableList<RESTParameterModel> getParameters() {
		// The cast relies on createListItem building RESTParameterModel items for this key.
		return (ObservableList<RESTParameterModel>) getList(P_PARAMETER_LIST);
	}

	/**
	 * The class returned for a key must match the item built for that key in createListItem.
	 */
	@Override
	protected Class<?> getPropertyListClass(String strKey) {
		if (P_HEADER_LIST.equals(strKey))
			return RESTHeaderModel.class;
		else if (P_PARAMETER_LIST.equals(strKey))
			return RESTParameterModel.class;
		else
			return super.getPropertyListClass(strKey);
	}

	/**
	 * Gets the key of the bucket to which the call result
	 * should be stored.
	 *
	 * @return The bucket key, or empty to do not store any data
	 */
	public String getResultBucketKey() {
		// An empty bucket key means the call result is not stored.
		return getModelProperty(P_RESULT_BUCKET_KEY, "");
	}

	/**
	 * Gets the call URI.
	 *
	 * @return The URI
	 */
	public String getURI() {
		return getModelProperty(P_URI, "");
	}

	/**
	 * Sets the MIME type of the call.
	 *
	 * @param mimeType The MIME type
	 */
	public void setCallMimeType(String mimeType) {
		setModelProperty(P_CALL_MIME_TYPE, mimeType);
	}

	/**
	 * Sets the REST call type to the given type.
	 *
	 * @param type The type to set
	 */
	public void setCallType(RESTCallType type) {
		// A null call type is stored as POST, which matches the getter's default.
		setModelProperty(P_CALL_TYPE, type == null ? RESTCallType.POST.getValue() :
			type.getValue());
	}

	/**
	 * Sets the key of the bucket to which the result
	 * of the call should be stored. Set to empty to
	 * avoid all storage.
	 *
	 * @param key The key to set
	 */
	public void setResultBucketKey(String key) {
		setModelProperty(P_RESULT_BUCKET_KEY, key);
	}

	/**
	 * Sets the URI used in the REST call.
	 *
	 * @param uri The URI to set
	 */
	public void setURI(String uri) {
		setModelProperty(P_URI, uri);
	}

	/**
	 * This action leaves the original item in place.
	 */
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
