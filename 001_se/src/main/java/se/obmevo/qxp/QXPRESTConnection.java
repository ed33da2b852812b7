/*
 * Sends HTTP POST requests to a document server to upload a file, fetch a file's linked-file XML
 * and check which linked paths exist on the local disk, delete a file, render a PDF into a
 * destination file item, and read the server version. Each request method builds a multipart
 * entity with LUtil and posts it to a path made by the inherited getPost, usually ending in the
 * URL-encoded file name. It then executes the request through getClient with
 * DEFAULT_CONNECT_TIMEOUT. Status code and body are folded into a SimpleResponse whose type is OK
 * or error and whose message is the body, a reason phrase or an exception message. The class holds
 * no state of its own, so the methods can be called in any order.
 */
package se.obmevo.qxp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.IFileItem;
import se.obmevo.bucket.BucketString;
import se.obmevo.bucket.IBucketItem;
import se.obmevo.core.LUtil;
import se.obmevo.core.ProgressListener;
import se.obmevo.core.RESTConnectionListener;
import se.obmevo.core.SimpleRESTConnection;
import se.obmevo.core.SimpleResponse;
import se.obmevo.http.ProgressHttpEntityWrapper;

/**
 * Adds server-specific operations to SimpleRESTConnection; the constructor only forwards server,
 * port, user and password to it, and the one field here is the timeout constant.
 */
public class QXPRESTConnection extends SimpleRESTConnection {

	/**
	 * Passed to getClient for every request in this class; its unit is whatever getClient expects.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 15000;

	/******************************************************************************************************
	 * CONSTRUCTOR
	 */
	public QXPRESTConnection(String strServer, int iPort, String strUser,
			String strPassword) {
		super(strServer, iPort, strUser, strPassword);
	}

	/******************************************************************************************************
	 * Uploads a file to the QXP server
	 * 
	 * @param file
	 *            File to upload
	 * @param strFileName
	 *            Name of file when uploaded
	 * @param listener
	 *            ProgressListener for tracking progress
	 * @return SimpleResponse
	 * @throws UnsupportedEncodingException
	 */
	public SimpleResponse addFile(File file, String strFileName,
                                  ProgressListener listener)
			throws UnsupportedEncodingException {
		HttpPost method = null;
		HttpResponse response = null;
		MultipartEntityBuilder entity = null;
		HttpEntity entityFinal = null;
		String strResponse = null;
		SimpleResponse res = null;
		String strErrMessage = null;
		boolean fSuccess = false;

		// The form carries the file under the part name uploadfile and a text field responseasurl
		// set to true.
		entity = LUtil.createCargoEntityBuilder(null);
		entity.addPart("uploadfile", new FileBody(file));
		LUtil.addCargoHttpTextParameter(entity, "responseasurl", "true", null);

		// URLEncoder.encode is why this method declares UnsupportedEncodingException; it turns a
		// name such as "a b.qxp" into "a+b.qxp".
		method = getPost("addfile/"
				+ URLEncoder.encode(strFileName, HTTP.UTF_8));

		// Set Progress listener
		Object entityToSend = entity.build();
		// The wrapper exists only when a listener is given, and entityToSend is kept so that the
		// same wrapper can have the listener removed after the request.
		if (listener != null) {
			entityToSend = new ProgressHttpEntityWrapper(
					(HttpEntity) entityToSend);
			((ProgressHttpEntityWrapper) entityToSend)
					.addProgressListener(listener);
		}
		method.setEntity((HttpEntity) entityToSend);

		try {
			response = getClient(DEFAULT_CONNECT_TIMEOUT)
					.execute(method);
			res = new SimpleResponse(response);
			// Only 200 counts as success; 404, 401 and 500 keep the reason phrase, and any other
			// status reads the body so getMessage can pull a msg field from it later.
			int iStatusCode = response.getStatusLine().getStatusCode();
			switch (iStatusCode) {
			case HttpStatus.SC_OK:
				fSuccess = true;
				strResponse = getStringResponse(response);
				break;

			case HttpStatus.SC_NOT_FOUND:
				strErrMessage = response.getStatusLine().getReasonPhrase();
				break;

			case HttpStatus.SC_UNAUTHORIZED:
				strErrMessage = response.getStatusLine().getReasonPhrase();
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				strErrMessage = response.getStatusLine().getReasonPhrase();
				break;
			default:
				strResponse = getStringResponse(response);
				break;
			}
		} catch (ClientProtocolException e) {
			// Transport and parse failures leave res null and keep only the exception message.
			strErrMessage = e.getMessage();
		} catch (IOException e) {
			strErrMessage = e.getMessage();
		} catch (ParseException e) {
			strErrMessage = e.getMessage();
		}

		// Close Progress listener
		if (listener != null) {
			((ProgressHttpEntityWrapper) entityToSend)
					.removeProgressListener(listener);
		}

		// A null res means no response was received; an empty SimpleResponse still carries the
		// type and message set below.
		if (res == null) {
			res = new SimpleResponse(null);
		}
		res.setType(fSuccess ? SimpleResponse.RESPONSE_OK : SimpleResponse.RESPONSE_ERROR);
		if (res.getType() == SimpleResponse.RESPONSE_ERROR) {
			// Message priority for errors is the reason phrase or exception message, then the msg
			// field of the body; for example status 403 with body "{msg:'Denied'}" gives the
			// message "Denied", and a body without msg is used whole.
			if (strErrMessage == null) {
				strErrMessage = getMessage(strResponse);
			}
			res.setMessage(strErrMessage);
		} else {
			// On success the whole response body becomes the message.
			res.setMessage(strResponse);
		}

		method = null;
		response = null;
		entity = null;
		entityFinal = null;
		strResponse = null;
		strErrMessage = null;

		return res;
	}

	/******************************************************************************************************
	 * Reads an existing file on the QXP server and returns a list of missing
	 * linked files
	 * 
	 * @param strFileName
	 *            Name of file when uploaded
	 * @return SimpleResponse
	 * @throws UnsupportedEncodingException
	 */
	public SimpleResponse checkForMissingFiles(String strName,
                                               String strFileName, Map<String, IBucketItem> mapBucket)
			throws UnsupportedEncodingException {
		HttpPost method = null;
		HttpResponse response = null;
		MultipartEntityBuilder entity = null;
		HttpEntity entityFinal = null;
		InputStream input = null;
		StringBuffer strXML = null;
		String[] rgstrLinkedFiles = null;
		// The body is read in 100 KB chunks, each turned into text with the platform default
		// charset and appended.
		byte[] rgb = new byte[100 * 1024];
		SimpleResponse res = null;

		entity = LUtil.createCargoEntityBuilder(null);

		// Posts an empty form to xml/ plus the encoded name; the reply is expected to hold XML
		// listing the file's linked files.
		method = getPost("xml/"
				+ URLEncoder.encode(strFileName, HTTP.UTF_8));
		entityFinal = entity.build();
		method.setEntity(entityFinal);

		try {
			response = getClient(DEFAULT_CONNECT_TIMEOUT)
					.execute(method);
			res = new SimpleResponse(response);
			int iStatusCode = response.getStatusLine().getStatusCode();
			// Only 500 is an error by status alone; every other status, including 4xx, goes on to
			// read the body as XML.
			switch (iStatusCode) {
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				res.setType(SimpleResponse.RESPONSE_ERROR);
				res.setMessage(response.getStatusLine().getReasonPhrase());
				break;
			default:
				try {
					input = getStreamResponse(response);
					strXML = new StringBuffer();

					int iRead;
					while ((iRead = input.read(rgb)) != -1) {
						strXML.append(new String(rgb, 0, iRead));
					}

					rgstrLinkedFiles = getMissingFiles(strXML.toString());
					if (rgstrLinkedFiles != null) {
						// Results go into the caller's map under keys built from strName, so "doc"
						// gives "doc-linkedFiles" (all), "doc-linkedMissingFiles" and
						// "doc-linkedFoundFiles", replacing earlier entries; the search log goes
						// into the response parameter "log".
						res.setParameter("log", rgstrLinkedFiles[3]);
						mapBucket.put(
								strName + "-linkedFiles",
								new BucketString(rgstrLinkedFiles[0]));
						mapBucket
								.put(strName
										+ "-linkedMissingFiles",
										new BucketString(rgstrLinkedFiles[2]));
						mapBucket.put(
								strName + "-linkedFoundFiles",
								new BucketString(rgstrLinkedFiles[1]));
					}
					// Any missing file makes the result an error whose message is the
					// comma-separated missing list, such as "/a.tif, /b.eps"; an empty list is OK,
					// even when the XML held no CONTENT elements.
					if ((rgstrLinkedFiles != null)
							&& (rgstrLinkedFiles[2].length() >= 1)) {
						res.setType(SimpleResponse.RESPONSE_ERROR);
						res.setMessage(rgstrLinkedFiles[2]);
					} else {
						res.setType(SimpleResponse.RESPONSE_OK);
					}
				} catch (IllegalStateException e) {
					// An IOException from getMissingFiles, raised when the body has no '<', also
					// ends here as an error.
					res.setType(SimpleResponse.RESPONSE_ERROR);
					res.setMessage(e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					res.setType(SimpleResponse.RESPONSE_ERROR);
					res.setMessage(e.getMessage());
					e.printStackTrace();
				}
				break;
			}
		} catch (ClientProtocolException e) {
			// A transport failure replaces res with an empty error response, and mapBucket is left
			// untouched.
			res = new SimpleResponse(null);
			res.setType(SimpleResponse.RESPONSE_ERROR);
			res.setMessage(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			res = new SimpleResponse(null);
			res.setType(SimpleResponse.RESPONSE_ERROR);
			res.setMessage(e.getMessage());
			e.printStackTrace();
		}

		method = null;
		response = null;
		entity = null;
		entityFinal = null;
		input = null;
		strXML = null;
		rgstrLinkedFiles = null;
		rgb = null;

		return res;
	}

	/******************************************************************************************************
	 * Returns the message of a server response, or the response itself if it
	 * holds no message
	 * 
	 * @param strServerResponse
	 *            Response from server
	 * @return String
	 */
	public String getMessage(String strServerResponse) {
		// A null response gives an empty field from getServerData and so returns null; an empty or
		// missing msg field returns the response unchanged.
		String strData = getServerData(strServerResponse, "msg", true);
		if ((strData == null) || (strData.length() < 1)) {
			strData = strServerResponse;
		}
		return strData;
	}

	/******************************************************************************************************
	 * Parses the xml and returns a list of missing linked files [0,1,2,3] where
	 * [0] = All linked files [1] = Found linked files [2] = Missing linked
	 * files [3] = Log
	 * 
	 * @return String[]
	 * @throws IOException
	 */
	private String[] getMissingFiles(String strDeconstructXML)
			throws IOException {
		String strXML = null;
		String[] rgstrResult = new String[4];
		StringBuffer strAllFiles = new StringBuffer();
		StringBuffer strFoundFiles = new StringBuffer();
		StringBuffer strMissingFiles = new StringBuffer();
		Document doc = null;
		Element elRoot = null;
		NodeList lstContent = null;
		String strPath = null;
		File[] rgfileTmp = null;
		StringBuffer strLog = new StringBuffer();

		// Text before the first '<' is skipped so that a prefix ahead of the XML does not break
		// parsing.
		int iStart = strDeconstructXML.indexOf("<");
		if (iStart == -1) {
			throw new IOException("Response contains no XML");
		}
		strXML = strDeconstructXML.substring(iStart);

		doc = LUtil.getXMLDocument(strXML, false);
		elRoot = doc.getDocumentElement();
		// A missing root element gives zero iterations and four empty result strings.
		lstContent = (elRoot == null) ? null : elRoot
				.getElementsByTagName("CONTENT");
		int iM = (lstContent == null) ? 0 : lstContent.getLength();
		for (int i = 0; i < iM; i++) {
			strPath = LUtil.getNodeValue(lstContent.item(i));
			strLog.append("\nTesting file with original path " + strPath);

			// Colons become the platform separator, so on a Unix-like system "Disk:Images:a.tif"
			// becomes "Disk/Images/a.tif"; the all-files list records this converted form.
			strPath = strPath.replace(":", File.separator);

			if (strAllFiles.length() > 0) {
				strAllFiles.append(", ");
			}
			strAllFiles.append(strPath);

			// Six candidates are tried in order: the path as is, the path under a Volumes
			// directory, then both again after re-encoding the path's characters as x-MacRoman
			// bytes decoded as UTF-8, then both again with windows-1252 bytes.
			rgfileTmp = new File[6];

			rgfileTmp[0] = new File(strPath);
			// A separator is inserted only when the path lacks a leading one, so "Disk/a.tif" and
			// "/Disk/a.tif" both become "/Volumes/Disk/a.tif".
			rgfileTmp[1] = new File(File.separator + "Volumes"
					+ ((strPath.startsWith(File.separator)) ? "" : File.separator)
					+ strPath);
			// For a pure ASCII path the re-encoded string equals the original, so this candidate
			// repeats the first one.
			rgfileTmp[2] = new File(new String(
					strPath.getBytes(Charset.forName("x-MacRoman")), HTTP.UTF_8));
			rgfileTmp[3] = new File(File.separator
					+

					"Volumes"
					+ ((strPath.startsWith(File.separator)) ? "" : File.separator)
					+ new String(strPath.getBytes(Charset.forName("x-MacRoman")),
							HTTP.UTF_8));

			rgfileTmp[4] = new File(new String(
					strPath.getBytes(Charset.forName("windows-1252")), HTTP.UTF_8));
			rgfileTmp[5] = new File(File.separator
					+ "Volumes"
					+ ((strPath.startsWith(File.separator)) ? "" : File.separator)
					+ new String(
							strPath.getBytes(Charset.forName("windows-1252")),
							HTTP.UTF_8));

			// The first candidate that exists wins and replaces strPath, so the found list holds
			// the path that was actually found; every attempt, hit or miss, is written to the log.
			boolean fFound = false;
			int iFM = rgfileTmp.length;
			for (int iF = 0; iF < iFM; iF++) {
				if (rgfileTmp[iF].exists()) {
					strLog.append("\nFound file: " + rgfileTmp[iF].getPath());
					fFound = true;
					strPath = rgfileTmp[iF].getPath();
					break;
				} else {
					strLog.append("\nCould not find file: "
							+ rgfileTmp[iF].getPath());
				}
			}

			// A file never found is listed under its colon-converted path rather than any of the
			// candidates.
			if (!fFound) {
				if (strMissingFiles.length() > 0) {
					strMissingFiles.append(", ");
				}
				strMissingFiles.append(strPath);
			} else {
				if (strFoundFiles.length() > 0) {
					strFoundFiles.append(", ");
				}
				strFoundFiles.append(strPath);
			}
		}

		// Slot 0 holds all files, 1 the found ones, 2 the missing ones, and 3 the log; each list
		// is joined with ", " and is empty when nothing applies.
		rgstrResult[0] = strAllFiles.toString();
		rgstrResult[1] = strFoundFiles.toString();
		rgstrResult[2] = strMissingFiles.toString();
		rgstrResult[3] = strLog.toString();

		strXML = null;
		strAllFiles = null;
		strFoundFiles = null;
		strMissingFiles = null;
		doc = null;
		elRoot = null;
		lstContent = null;
		strPath = null;
		rgfileTmp = null;
		strLog = null;

		return rgstrResult;
	}

	/******************************************************************************************************
	 * Returns the QXP version as string
	 */
	private String getQXPSVersion(String strServerInfoXML) {
		// A null input or a missing tag returns the empty string.
		String strResult = "";
		String strVersionTag = "VERSIONSTR";
		if (strServerInfoXML != null) {
			// The value is the text between "<VERSIONSTR>" and the next '<'; iIndex + 2 + tag
			// length skips the '<', the tag and the '>', so "<VERSIONSTR>8.1</VERSIONSTR>" gives
			// start 12, end 15 and "8.1".
			int iIndex = strServerInfoXML.indexOf("<" + strVersionTag + ">");
			if (iIndex != -1) {
				strResult = strServerInfoXML
						.substring(
								iIndex + 2 + strVersionTag.length(),
								strServerInfoXML.indexOf("<", iIndex + 2
										+ strVersionTag.length()));
			}
		}
		strVersionTag = null;
		return strResult;
	}

	/******************************************************************************************************
	 * Returns data associated with a tag
	 * 
	 * @param strServerResponse
	 *            String
	 * @param strTag
	 *            String
	 * @param fText
	 *            boolean
	 * @return String
	 */
	private String getServerData(String strServerResponse, String strTag,
			boolean fText) {
		String strData = "";
		if (strServerResponse != null) {
			// Reads a key:value pair from loose object text; the value runs from just after the
			// colon to the next comma, else the next '}', else the end. For "{code:1, msg:'Done'}"
			// and tag msg, "msg:" is at 9, so the value starts at 13, ends at the '}' at 19, and
			// is "'Done'".
			int iIndex = strServerResponse.indexOf(strTag + ":");
			if (iIndex != -1) {
				int iIndexEnd = strServerResponse.indexOf(",",
						iIndex + 1 + strTag.length());
				if (iIndexEnd == -1) {
					iIndexEnd = strServerResponse.indexOf("}",
							iIndex + 1 + strTag.length());
				}
				strData = strServerResponse.substring(
						iIndex + 1 + strTag.length(), ((iIndexEnd == -1) ? strServerResponse
								.length() : iIndexEnd)).trim();
				// Only one leading and one trailing single quote are removed; a null response or
				// an absent tag returns the empty string.
				if (fText) {
					// Remove ' from text
					if (strData.startsWith("'")) {
						strData = strData.substring(1);
					}
					if (strData.endsWith("'")) {
						strData = strData.substring(0, strData.length() - 1);
					}
				}
			}
		}
		strTag = null;

		return strData;
	}

	/******************************************************************************************************
	 * Removes a file from the QXP server
	 *
	 * @param strFileName
	 *            Name of the file
	 * @return SimpleResponse
	 * @throws UnsupportedEncodingException
	 */
	public SimpleResponse removeFile(String strFileName)
			throws UnsupportedEncodingException {
		HttpPost method = null;
		HttpResponse response = null;
		MultipartEntityBuilder entity = null;
		HttpEntity entityFinal = null;
		String strResponse = null;
		SimpleResponse res = null;
		String strErrMessage = null;

		entity = LUtil.createCargoEntityBuilder(null);

		// Posts an empty form to delete/ plus the encoded name.
		method = getPost("delete/"
				+ URLEncoder.encode(strFileName, HTTP.UTF_8));
		entityFinal = entity.build();
		method.setEntity(entityFinal);

		try {
			response = getClient(DEFAULT_CONNECT_TIMEOUT)
					.execute(method);
			res = new SimpleResponse(response);
			int iStatusCode = response.getStatusLine().getStatusCode();
			// 405, 404, 401 and 500 keep the reason phrase; any other status, 200 included, reads
			// the body.
			switch (iStatusCode) {
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				strErrMessage = response.getStatusLine().getReasonPhrase();
				break;
			case HttpStatus.SC_NOT_FOUND:
				strErrMessage = response.getStatusLine().getReasonPhrase();
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				strErrMessage = response.getStatusLine().getReasonPhrase();
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				strErrMessage = response.getStatusLine().getReasonPhrase();
				break;
			default:
				strResponse = getStringResponse(response);
				break;
			}
		} catch (ClientProtocolException e) {
			strErrMessage = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			strErrMessage = e.getMessage();
			e.printStackTrace();
		} catch (ParseException e) {
			strErrMessage = e.getMessage();
			e.printStackTrace();
		}

		if (res == null) {
			res = new SimpleResponse(null);
		}
		// Success depends only on the body containing "File deleted successfully", not on the
		// status code; a 200 with any other body is an error whose message is that body.
		res.setType(((strResponse != null) && (strResponse
				.indexOf("File deleted successfully") != -1) ? SimpleResponse.RESPONSE_OK
				: SimpleResponse.RESPONSE_ERROR));
		if (res.getType() == SimpleResponse.RESPONSE_ERROR) {
			if (strErrMessage == null) {
				strErrMessage = strResponse;
			}
			res.setMessage(strErrMessage);
		} else {
			res.setMessage(strResponse);
		}

		method = null;
		response = null;
		entity = null;
		entityFinal = null;
		strResponse = null;
		strErrMessage = null;

		return res;
	}

	/******************************************************************************************************
	 * Generates a PDF from a QXP-file
	 * 
	 * @param strFileName
	 *            Name of file on the server
	 * @param fileDestination
	 *            File for PDF
	 * @param hsMeta
	 *            Metadata as a Map
	 * @return SimpleResponse
	 * @throws UnsupportedEncodingException
	 */
	public SimpleResponse renderPDF(String strFileName,
                                    IFileItem fileDestination, Map<String, String> hsMeta)
			throws UnsupportedEncodingException {
		HttpPost method = null;
		HttpResponse response = null;
		MultipartEntityBuilder entity = null;
		HttpEntity entityFinal = null;
		InputStream input = null;
		OutputStream output = null;
		byte[] rgb = new byte[100 * 1024];
		SimpleResponse res = null;
		Iterator<String> enm = null;
		String strKey = null;
		String strValue = null;

		entity = LUtil.createCargoEntityBuilder(null);

		// Each metadata entry with a non-null value becomes a text field named by its key; a null
		// map sends an empty form.
		enm = (hsMeta == null) ? null : hsMeta.keySet().iterator();
		if (enm != null) {
			while (enm.hasNext()) {
				strKey = enm.next();
				strValue = hsMeta.get(strKey);
				if (strValue != null) {
					LUtil.addCargoHttpTextParameter(entity, strKey, strValue, null);
				}
			}
		}

		method = getPost("pdf/"
				+ URLEncoder.encode(strFileName, HTTP.UTF_8));
		entityFinal = entity.build();
		method.setEntity(entityFinal);

		try {
			response = getClient(DEFAULT_CONNECT_TIMEOUT)
					.execute(method);
			res = new SimpleResponse(response);
			int iStatusCode = response.getStatusLine().getStatusCode();
			// Only 500 is an error by status; every other status has its body copied into the
			// destination.
			switch (iStatusCode) {
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				res.setType(SimpleResponse.RESPONSE_ERROR);
				res.setMessage(response.getStatusLine().getReasonPhrase());
				break;
			default:
				try {
					input = getStreamResponse(response);
					output = fileDestination.outputStream(false);
					// When either stream is null nothing is copied and the type is not set here.
					if ((input != null) && (output != null)) {
						int iRead;
						while ((iRead = input.read(rgb)) != -1) {
							output.write(rgb, 0, iRead);
						}
						res.setType(SimpleResponse.RESPONSE_OK);
					}
				} catch (IllegalStateException e) {
					res.setType(SimpleResponse.RESPONSE_ERROR);
					res.setMessage(e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					res.setType(SimpleResponse.RESPONSE_ERROR);
					res.setMessage(e.getMessage());
					e.printStackTrace();
				} finally {
					// The output is closed whether copying succeeded or failed, and a close
					// failure is only printed.
					try {
						if (output != null) {
							output.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		} catch (ClientProtocolException e) {
			res = new SimpleResponse(null);
			res.setType(SimpleResponse.RESPONSE_ERROR);
			res.setMessage(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			res = new SimpleResponse(null);
			res.setType(SimpleResponse.RESPONSE_ERROR);
			res.setMessage(e.getMessage());
			e.printStackTrace();
		}

		method = null;
		response = null;
		entity = null;
		entityFinal = null;
		input = null;
		output = null;
		rgb = null;
		enm = null;
		strKey = null;
		strValue = null;

		return res;
	}

	/******************************************************************************************************
	 * Requests the server info and returns the QuarkXPress Server version<br>
	 *
	 * @return String Returns the server version
	 */
	@Override
	public String testConnection(RESTConnectionListener listener) {
		HttpPost method = null;
		HttpResponse response = null;
		MultipartEntityBuilder entity = null;
		Object entityToSend = null;
		String strResponse = null;

		// Create entity
		entity = LUtil.createCargoEntityBuilder(null);

		// Sends an empty form to getserverinfo, wrapped for progress when a listener is given, and
		// reports start, success or error through the listener.
		try {
			// Create method
			method = getPost("getserverinfo");

			// Set entity
			entityToSend = entity.build();
			if (listener != null) {
				entityToSend = new ProgressHttpEntityWrapper(
						(HttpEntity) entityToSend);
				((ProgressHttpEntityWrapper) entityToSend)
						.addProgressListener(listener);
			}
			method.setEntity((HttpEntity) entityToSend);

			// Notify start
			if (listener != null) {
				// connectionStarted fires before execute, so a listener sees it even when the
				// request then fails.
				listener.connectionStarted();
			}

			// Execute request
			response = getClient(DEFAULT_CONNECT_TIMEOUT).execute(method);
			// The status code is not checked; the body is only scanned for the version tag, and
			// the fixed prefix is added only when a version was found.
			strResponse = getStringResponse(response);
			strResponse = getQXPSVersion(strResponse);
			if ((strResponse != null) && (strResponse.length() > 0)) {
				strResponse = "QuarkXPress Server " + strResponse;
			}

			// Notify OK
			if (listener != null) {
				listener.connectionOk(strResponse);
			}

		} catch (ClientProtocolException e) {
			if (listener != null) {
				listener.connectionError(e.getMessage());
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (listener != null) {
				listener.connectionError(e.getMessage());
			}
			e.printStackTrace();
		}

		// The wrapper is created only when a listener exists, so with both non-null the cast
		// holds.
		if ((listener != null) && (entityToSend != null)) {
			((ProgressHttpEntityWrapper) entityToSend)
					.removeProgressListener(listener);
		}

		// Unlike the other requests here, this one ends by calling the inherited releaseResources.
		releaseResources();

		method = null;
		response = null;
		entity = null;
		HttpEntity entityFinal = null;

		// Returns the prefixed version, an empty string when the tag is absent, or null when the
		// request threw.
		return strResponse;
	}
}
