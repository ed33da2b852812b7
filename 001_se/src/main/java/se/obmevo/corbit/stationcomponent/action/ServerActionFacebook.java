/*
 * Uploads a file as a photo to a remote HTTP endpoint as one step of a workflow, then passes the
 * item on. handleItem checks the configured handling type and, for UPLOAD_PHOTO only, calls
 * handleUploadPhoto. That method posts a multipart request, waits for a reader thread to collect
 * the response body, logs the body, and stores it in the handler's bucket. A failed upload,
 * whether through an exception or a non-2xx status, yields no output connector, so the workflow
 * stops there for this item.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.FacebookHandlingType;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionFacebookModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;

public class ServerActionFacebook extends ActionFacebookModel implements ServerAction {
	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.common.wcomponent.action.ActionFacebookModel#handleItem(se.obmevo.corbit.common.HandlingModel, se.obmevo.corbit.common.FTFile, se.obmevo.IFileItem, se.obmevo.IItemWrapper)
	 */
	@Override
	protected List<ConnectorItemPair> handleItem(
			HandlingModel handler,
			FTFile fileSource,
			IFileItem fileDestination,
			IItemWrapper item) {
		List<ConnectorItemPair> lstResult = new ArrayList<>();
		boolean fHandled = true;
		
		// With no source file nothing is attempted and fHandled stays true, so the item is still
		// passed on; other handling types also fall through to passon.
		if (fileSource != null) {
			try {
				// Figure out what to do
				switch (getHandlingType()) {
					case UPLOAD_PHOTO:
						fHandled = handleUploadPhoto(handler, fileSource, item);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				// Any exception from the upload ends up here, and clearing fHandled means the
				// returned list is empty.
				handler.log(Level.SEVERE, new StringBuilder("Error copying file <b>").append(fileSource.getName()).append("</b>").toString(), e);
				fHandled = false;
			}
		}
		
		if (fHandled) {
			lstResult.add(new ConnectorItemPair("passon", item));
		}
		
		fileSource = null;
		fileDestination = null;
		
		return lstResult;
	}
	
	/**
	 * Uploads a single photo to the destination
	 * @param handler
	 * @param fileSource
	 * @param item
	 * @return
	 * @throws InterruptedException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected boolean handleUploadPhoto(
			HandlingModel handler,
			FTFile fileSource,
			IItemWrapper item)
		throws InterruptedException, ClientProtocolException, IOException {
		CloseableHttpClient client = null;
	    HttpPost method = null;
	    MultipartEntityBuilder entity = null;
	    CloseableHttpResponse response = null;
	    int iStatus = 0;
	    FTUtil.CargoStringResponseReader reader = null;
		String strResponse = null;
		
		
		// A new client is built per upload and closed in the finally block below, even when the
		// request fails.
		client = HttpClientBuilder.create().build();
		try {
		
		// The target is the server host, a slash, the destination ID, then "/photos"; for example
		// host "H" and ID "42" give "H/42/photos".
		method = new HttpPost(
	    		new StringBuilder(String.valueOf(getServerHost()))
	    			.append("/")
	    			.append(getDestinationID())
	    			.append("/photos")
	    			.toString());
		
		handler.log(
				Level.FINER, 
				new StringBuilder("Photo upload to <b>").append(StringUtil.htmlEscape(method.getURI().toString())).toString());
		
		// The multipart body carries three parts: caption, published as the literal "true" or
		// "false", and the file itself.
		entity = LUtil.createCargoEntityBuilder(handler);
		LUtil.addCargoHttpTextParameter(entity, "caption", getCaption(), handler);
		LUtil.addCargoHttpTextParameter(entity, "published", isPublishImmediately() ? "true" : "false", handler);
		LUtil.addCargoHttpFileParameter(entity, "file", fileSource.getFile(), handler);
		
		method.setEntity(entity.build());
		
		response = client.execute(method);
		// The status is taken before the body is read; it alone decides the return value.
		iStatus = response.getStatusLine().getStatusCode();
		reader = new FTUtil.CargoStringResponseReader(response);
		// The body is read on a separate thread, polled every 10 ms until that thread ends, so
		// this method blocks until the read finishes.
		reader.start();
		
		while (reader.isAlive()) {
			Thread.sleep(10);
		}
		
		strResponse = reader.getResponse();
		
		handler.log(
				Level.FINER,
        		new StringBuilder("Photo upload response: ").append(StringUtil.htmlEscape(strResponse)).toString());
		
		// The response is stored under this component's name plus ".response", so a component
		// named "fb" writes "fb.response" for later steps to read.
		handler.setStrongBucketValue(new StringBuilder(String.valueOf(getName())).append(".response").toString(), new BucketString(strResponse));
		
		} finally {
			// The response can still be null when execute threw, hence the check before closing
			// it.
			if (response != null) {
				response.close();
			}
			client.close();
		}
		
		client = null;
	    method = null;
	    entity = null;
	    response = null;
	    reader = null;
		
		// Returns true when no exception was thrown and the server answered with a 2xx status.
		return iStatus >= 200 && iStatus < 300;
	}
}
