/*
 * Sends one configured REST call per item and stores the response in the workflow bucket. The URI,
 * parameter keys and values, header keys and values and the result key are all macro-expanded
 * against the handler and the item. In JSON mode the non-file parameters go out as a JSON body;
 * otherwise they are sent as text parameters alongside the file parameters. Any exception is
 * logged and the item is then not passed on.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

import se.obmevo.IItemWrapper;
import se.obmevo.RESTConnection;
import se.obmevo.RESTFileParameter;
import se.obmevo.RESTHeader;
import se.obmevo.RESTParameter;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.RESTHeaderModel;
import se.obmevo.corbit.common.RESTParameterModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionRESTModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionREST extends ActionRESTModel implements ServerAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Checks if JSON is the correct mime type
	 * @return True if JSON
	 */
	private boolean isJsonRequest() {
		// Compares exactly, so a value such as application/json; charset=utf-8 does not select
		// JSON mode.
		return "application/json".equals(getCallMimeType());
	}
	
	@Override
	public List<ConnectorItemPair> handleObject(final HandlingModel handler, final IItemWrapper item) {
		RESTConnection conn = null;
		List<RESTParameter> lstParameters = new ArrayList<RESTParameter>();
		List<RESTFileParameter> lstFiles = new ArrayList<RESTFileParameter>();
		String strKey = null, strValue = null;
		Map<String,Object> mapResponse = null;
		List<ConnectorItemPair> lstResult = new ArrayList<ConnectorItemPair>();
		boolean fSuccess = true;
		// append in org.json stores values in an array under each key, so parameter k with value v
		// becomes {"k":["v"]} and a repeated key adds a second element.
		JSONObject json = new JSONObject();
		//Create the REST connection
		try {
			conn = new RESTConnection(CorbitMacroUtil.parseMacroText(getURI(), null, handler, item), getCallType(), null);
			//Add parameters, file parameters are handled separately
			for (RESTParameterModel param : getParameters()) {
				strKey = CorbitMacroUtil.parseMacroText(param.getKey(), null, handler, item);
				strValue = CorbitMacroUtil.parseMacroText(param.getValue(), null, handler, item);
				if (param.isFileUpload()) {
					// The expanded value is used as a local file path for the upload.
					lstFiles.add(new RESTFileParameter(strKey, new File(strValue)));
				}
				else {
					json.append(strKey, strValue);
					lstParameters.add(new RESTParameter(strKey, strValue, "text/plain"));
				}
			}
			if (isJsonRequest()) {
				// In JSON mode the collected file parameters and the plain parameter list are not
				// added to the connection.
				conn.setJsonRequest(json);
			}
			else {
				conn.addParameters(lstParameters);
				conn.addFiles(lstFiles);
			}
			for (RESTHeaderModel header : getHeaders()) {
				strKey = CorbitMacroUtil.parseMacroText(header.getKey(), null, handler, item);
				strValue = CorbitMacroUtil.parseMacroText(header.getValue(), null, handler, item);
				conn.addHeader(new RESTHeader(strKey, strValue) );
			}
			//Call with a fixed timeout
			mapResponse = conn.call(10000,handler);
			strKey = getResultBucketKey();
			// With a result key of Rest, the code below writes Rest, Rest.response.code,
			// Rest.response.reason and Rest.response.exception.message.
			strKey = CorbitMacroUtil.parseMacroText(strKey, null, handler, item);
			if (mapResponse != null) {
				// String concatenation turns any stored object into text, for example an Integer
				// 200 into "200".
				strValue = mapResponse.containsKey("response.raw") ? ""+mapResponse.get("response.raw") : null;
				if (strValue != null) {
					handler.setStrongBucketValue(strKey, new BucketString(strValue));
				}
		
				strValue = mapResponse.containsKey("response.code") ? ""+mapResponse.get("response.code") : null;
				if (strValue != null) {
					handler.setStrongBucketValue(strKey+".response.code", new BucketString(strValue));
				}
		
				strValue = mapResponse.containsKey("response.reason") ? ""+mapResponse.get("response.reason") : null;
				if (strValue != null) {
					handler.setStrongBucketValue(strKey+".response.reason", new BucketString(strValue));
				}
			
				// The stored value is cast to Exception; a null or empty message is not written.
				strValue = mapResponse.containsKey("response.exception") ? ((Exception)mapResponse.get("response.exception")).getMessage() : null;
				if (strValue != null && !strValue.isEmpty()) {
					handler.setStrongBucketValue(strKey+".response.exception.message", new BucketString(strValue));
				}
			}
		} catch (Exception e) {
			// Bucket values already written before the failure stay in place, but the empty result
			// list stops the item.
			fSuccess = false;
				handler.log(Level.SEVERE,"Error when calling REST",e);

		}
		if (fSuccess) {
			lstResult.add(new ConnectorItemPair("passon", item));
		}
		conn = null; lstParameters = null; strKey = null; strValue = null; mapResponse = null; json = null;
		return lstResult;
	}

}
