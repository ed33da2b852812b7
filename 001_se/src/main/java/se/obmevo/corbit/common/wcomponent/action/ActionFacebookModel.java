package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.FacebookHandlingType;

/**
 * Facebook action model: what to do (upload a photo), where (destination ID on the server host),
 * with which caption and whether to publish at once. Booleans are stored as "true"/"false".
 */
public class ActionFacebookModel extends AWorkflowActionModel {

	private static final long serialVersionUID = 1L;
	public static final String P_HANDLING_TYPE = "handlingType";
	public static final String P_DESTINATION_ID = "destinationID";
	public static final String P_CAPTION = "caption";
	public static final String P_PUBLISH_IMMEDIATELY = "publishImmediately";
	public static final String P_SERVER_HOST = "serverHost";

	public String getCaption() {
		return getModelProperty(P_CAPTION, "");
	}

	@Override
	public String getClassID() {
		return "system.action.facebook";
	}

	public String getDestinationID() {
		return getModelProperty(P_DESTINATION_ID, "");
	}

	public FacebookHandlingType getHandlingType() {
		FacebookHandlingType type = FacebookHandlingType.parse(getModelProperty(P_HANDLING_TYPE, ""));
		return type == null ? FacebookHandlingType.UPLOAD_PHOTO : type;
	}

	/**
	 * @return The base URL of the server the calls go to
	 */
	public String getServerHost() {
		return getModelProperty(P_SERVER_HOST, "");
	}

	public boolean isPublishImmediately() {
		return "true".equals(getModelProperty(P_PUBLISH_IMMEDIATELY, "true"));
	}

	public void setCaption(String strCaption) {
		setModelProperty(P_CAPTION, strCaption);
	}

	public void setDestinationID(String strID) {
		setModelProperty(P_DESTINATION_ID, strID);
	}

	public void setHandlingType(FacebookHandlingType type) {
		setModelProperty(P_HANDLING_TYPE, type == null ? null : type.getValue());
	}

	public void setPublishImmediately(boolean fPublish) {
		setModelProperty(P_PUBLISH_IMMEDIATELY, fPublish ? "true" : "false");
	}

	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
