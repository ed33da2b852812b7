/*
 * Runs one configured Portfolio task per item and stores downloaded files or XML results for the
 * workflow. handleItem configures the shared PortfolioUtil, logs in and dispatches on getTask();
 * the two download tasks hand this action to the util, and the asset and catalog listings are
 * turned into XML bucket values. fileDownloaded writes a response body to a temp file, extracts it
 * entry by entry into the result folder if it opens as a zip, and otherwise moves it to a single
 * result file. The util is cached in mutil and reused for later items.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.FileUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.DestinationModel;
import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.corbit.common.portfolio.PortfolioCatalogModel;
import se.obmevo.corbit.common.portfolio.PortfolioLoginType;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetDerivativeModel;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetModel;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetOriginalModel;
import se.obmevo.corbit.common.portfolio.PortfolioTaskUpdateAssetModel;
import se.obmevo.corbit.common.portfolio.PortfolioUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionPortfolioModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.corbit.core.util.ServerActionUtil;
import se.obmevo.core.LUtil;
import se.obmevo.http.BHttpResponse;

/**
 * The Portfolio action.
 * Allows retrieving, listing and updating of portfolio
 * assets, and getting catalogs.
 */
public class ServerActionPortfolio extends ActionPortfolioModel implements ServerAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Created lazily by getUtil and kept for the life of the action, so handleItem sets its
	 * connection data again before every login.
	 */
	private PortfolioUtil mutil;

	@Override
	public void fileDownloaded(final BHttpResponse response, final HandlingModel handler, final IItemWrapper item,final FTFile fileSource) throws XPathExpressionException, IllegalArgumentException, ParseException, IOException {
		ZipFile fileZip = null;
		ZipEntry zipEntry = null;
		String strNameChange = null;
		// strFNS is the marker searched for in Content-Disposition and is 10 characters long,
		// which the substring offset relies on.
		String strOrigFileName = null, strFNS = "filename=\"";
		int iIndexOffset = -1, iIndex = 0;
		HttpEntity entity = response.getRawResponse().getEntity();
		IFileItem fileDestination = null, fileUnzipTmp = null;
		// Holds the whole response body before the code decides between zip and single-file
		// handling; it is deleted near the end of the method.
		File fileT = LUtil.createTempFile("Corbit","tmp");
		//First, find the filename in the headers
		for (Header hdr : response.getRawResponse().getAllHeaders()) {
			if (hdr.getName().equals("Content-Disposition")) {
				iIndexOffset = hdr.getValue().indexOf(strFNS);
				if (iIndexOffset != -1) {
					// For a value attachment; filename="a.jpg" the offset points at the marker,
					// the substring starts 10 characters later and stops at the next quote, giving
					// a.jpg. If several headers match, the last one wins.
					strOrigFileName = hdr.getValue().substring(iIndexOffset+strFNS.length(), hdr.getValue().indexOf("\"",iIndexOffset+strFNS.length()));
				}
			}
		}
		log(Level.FINER,"Has asset file name: "+strOrigFileName);
		if (strOrigFileName != null) {
			// Exposes the name in the bucket while result files are resolved; it is reset to null
			// before the method returns.
			handler.setWeakBucketValue("System.fileName", strOrigFileName);
		}
		if (entity != null) {
			// The stream is closed before ZipFile opens the same file, so the body is fully
			// written first.
			try (FileOutputStream outstream = new FileOutputStream(fileT)) {
		        entity.writeTo(outstream);
		    }
			//Has file download, now check if it is a zip file
			try {
				// ZipFile throws for content that is not a zip archive; the exception is swallowed
				// and the null fileZip selects the single-file branch.
				fileZip = new ZipFile(fileT.getPath());
			}
			catch (Exception e) {
				
			}
			if (fileZip != null) {
				//Process result from call as a zip file
				log(Level.FINER,"Zip result from call");
				//Unzip each entry into the result folder
				try {
				// iIndex is passed to ServerActionUtil.getResultFile and grows by one for every
				// entry, directories included.
				for (Enumeration<? extends ZipEntry> enmUnzip = fileZip.entries(); enmUnzip.hasMoreElements();) {
					zipEntry = enmUnzip.nextElement();
					// Each entry name replaces the name taken from the header, so the bucket holds
					// the current entry's name.
					strOrigFileName = zipEntry.getName();
					log(Level.FINER,"Handles zip entry "+zipEntry.getName());
					log(Level.FINER,"Has asset file name: "+strOrigFileName);
					if (strOrigFileName != null) {
						handler.setWeakBucketValue("System.fileName", strOrigFileName);
					}
					strNameChange = null;
					// A derivative gets the pattern %F%. plus the extension of the task's file
					// format (for an extension jpg, %F%.jpg); an original gets %F%%E%; other tasks
					// leave the pattern null.
					switch (getTask()) {
						case GET_ASSET_DERIVATIVE:
							PortfolioTaskGetAssetDerivativeModel task = new PortfolioTaskGetAssetDerivativeModel();
							task.setXML(getPortfolioTaskSetup());
							strNameChange = "%F%."+task.getFileFormat().getFileExtension();
							task = null;
							break;
						case GET_ASSET_ORIGINAL:
							strNameChange = "%F%%E%";
							break;
						
					}
					// Only the parent folder of this file is used, as the root into which entries
					// are extracted.
					fileDestination = AWorkflowActionModel.getResultFile(this, handler, fileSource, false, strNameChange, true, true, true, getLogUtil() == null ? null : getLogUtil().getLogger());
					
					FileItem fileUnzipFolder = new FileItem(fileDestination.getParentFilePath());
					fileUnzipTmp = ServerActionUtil.getResultFile(this, handler, fileSource, zipEntry, fileUnzipFolder, true,-1,iIndex++);

					log(Level.FINER,"Zip entry result file: "+fileUnzipTmp.getFilePath());
					// Canonical paths resolve .. segments, so an entry such as ../x that lands
					// outside the folder aborts the extraction with an IOException.
					if (!isInsideFolder(fileUnzipFolder.getLocalFile(), fileUnzipTmp.getLocalFile())) {
						throw new IOException("Zip entry is outside of the target folder: "+zipEntry.getName());
					}
					if (zipEntry.isDirectory()) {
						fileUnzipTmp.mkdirs();
					}
					else {
						// Creates the entry's parent folders, which may not exist yet when an
						// entry comes before its directory entry or has none.
						fileUnzipTmp.copyWithParent().mkdirs();
						try (InputStream inZip = fileZip.getInputStream(zipEntry)) {
							// Files.copy returns the number of bytes copied; an entry of zero
							// bytes is treated as a failure. REPLACE_EXISTING lets a repeated name
							// overwrite the earlier file.
							if (Files.copy(inZip, fileUnzipTmp.getLocalFile().toPath(), StandardCopyOption.REPLACE_EXISTING) < 1) {
								throw new IOException("Could not unzip "+zipEntry.getName());
							}
						}
					}
				}
				}
				finally {
					// Closes the archive even when an entry throws; the exception still leaves the
					// method.
					fileZip.close();
				}
			}
			else {
				
				log(Level.FINER,"Single file result from call");
				// The destination is parsed from the model's own properties and is used only for
				// the non-zip result.
				DestinationModel dest = DestinationModel.parseDestination(getModelStringProperties(), null);
				strNameChange = null;
				switch (getTask()) {
					case GET_ASSET_DERIVATIVE:
						PortfolioTaskGetAssetDerivativeModel task = new PortfolioTaskGetAssetDerivativeModel();
						task.setXML(getPortfolioTaskSetup());
						strNameChange = "%F%."+task.getFileFormat().getFileExtension();
						task = null;
						break;
					case GET_ASSET_ORIGINAL:
						strNameChange = "%F%%E%";
						break;
					
				}
				// The two -1 arguments are passed unchanged to the base model's result file
				// lookup.
				fileDestination = AWorkflowActionModel.getResultFile(this, handler, fileSource, dest, false, strNameChange, true, true, true, -1, -1, getLogUtil() == null ? null : getLogUtil().getLogger());
				
				log(Level.FINER,"Result file <b>"+fileDestination.getFilePath()+"</b>");
				LUtil.move(fileT, fileDestination.getLocalFile());
			}
		}
		// Clears the file name so that it does not carry over to later items.
		handler.setWeakBucketValue("System.fileName", null);
		FileUtil.delete(fileT);
		zipEntry = null;
		fileZip = null;
		strOrigFileName = null; strFNS = null;
		entity = null;
		fileDestination = null;
		fileT = null;
	}
	
	/**
	 * Checks if a file is located inside a folder
	 * @param fileBase The folder
	 * @param fileTarget The file
	 * @return True if the file is inside the folder
	 * @throws IOException If a path could not be resolved
	 */
	private static boolean isInsideFolder(final File fileBase, final File fileTarget) throws IOException {
		// Path.startsWith compares whole name elements, so /out/a/b.jpg is inside /out but
		// /outer/x is not, and /out/../etc becomes /etc and is rejected.
		return fileTarget.getCanonicalFile().toPath().startsWith(fileBase.getCanonicalFile().toPath());
	}
	
	/**
	 * Gets the util, and initializes it if necessary
	 * @return The util
	 */
	private PortfolioUtil getUtil() {
		if (mutil == null) {
			// Read only when the util is first created, with a default of 5000 if the preference
			// is absent.
			int iPageSize = CorbitServer.getPrefManager().getIntProperty("portfolio.pageSize", 5000);
			mutil = new PortfolioUtil(null, null, iPageSize);
			mutil.setLogger(getLogUtil() == null ? null : getLogUtil().getLogger());
		}
		return mutil;
	}
	
	@Override
	public List<ConnectorItemPair> handleItem(final HandlingModel objWorkflow, final FTFile origFile, final IFileItem resultFile, final IItemWrapper item) {
		List<ConnectorItemPair> lstResult = new ArrayList<ConnectorItemPair>();
		boolean fSuccess = true;
		
		log(Level.FINER,"Portfolio action with task <b>"+getTask()+"</b>");
		// Perform the connection
		
		if (getPortfolioLoginType() == PortfolioLoginType.API) {
			// Only the API login type sets a key here; other types go straight to setData and
			// login.
			getUtil().setAPIKey(getPortfolioLoginAPIKey());
		}
		// Scheme, address and port are set on every call because the same util instance serves all
		// items.
		getUtil().setData(getPortfolioScheme(), getPortfolioServerAddress(), getPortfolioServerPort());
		// If login fails, the empty list is returned and the item is not passed on to any
		// connector.
		if (getUtil().login(getPortfolioUser(), getPortfolioPassword())) {
			switch (getTask()) {
				case GET_ASSET_DERIVATIVE:
					// Failures in the two download tasks are only logged and leave fSuccess true,
					// so the item is still passed on; the other three tasks set fSuccess to false.
					try {
						taskGetAssetDerivative(objWorkflow, item,origFile,resultFile);
					} catch (JSONException | ParseException | URISyntaxException | IOException | XPathExpressionException | IllegalArgumentException e) {
						log(Level.SEVERE,"Could not get asset derivative",e);
					}
					break;
				case GET_ASSET_ORIGINAL:
					try {
						taskGetAssetOriginal(objWorkflow, item,origFile,resultFile);
					} catch (JSONException | ParseException | URISyntaxException | IOException | XPathExpressionException | IllegalArgumentException e) {
						log(Level.SEVERE,"Could not get asset original",e);
					}
					break;
				case GET_ASSETS:
					
					try {
						taskGetAssets(objWorkflow, item);
					} catch (URISyntaxException | IOException | TransformerException | ParseException e) {
						log(Level.SEVERE,"Could not get assets",e);
						fSuccess = false;
					}
					break;
				case LIST_CATALOGS:
					try {
						taskListCatalogs(objWorkflow, item);
					} catch (URISyntaxException | IOException | TransformerException e) {
						log(Level.SEVERE,"Could not list catalogs",e);
						fSuccess = false;
					}
					break;
				case UPDATE_ASSETS:
					
					try {
						taskUpdateAssets(objWorkflow, item);
					} catch (URISyntaxException | IOException | TransformerException | ParseException e) {
						log(Level.SEVERE,"Could not update assets",e);
						fSuccess = false;
					}
					break;
			}
			if (fSuccess) {
				// The item continues through the passon connector only when the task did not fail.
				lstResult.add(new ConnectorItemPair("passon", item));
			}
		}
		return lstResult;
	}
	
	@Override
	protected boolean shouldCalculateDestinationFile() {
		// The destination file is not computed in advance; fileDownloaded picks the result files
		// itself.
		return false;
	}

	private void taskGetAssetDerivative(final HandlingModel objWorkflow, final IItemWrapper item, final FTFile origFile, final IFileItem resultFile) throws JSONException, ClientProtocolException, ParseException, URISyntaxException, IOException, XPathExpressionException, IllegalArgumentException {
		PortfolioTaskGetAssetDerivativeModel task = new PortfolioTaskGetAssetDerivativeModel();
		task.setXML(getPortfolioTaskSetup());
		// The action is handed to the util together with the parsed task setup.
		getUtil().downloadAssetDerivative(this,task, objWorkflow, item, origFile);
		task = null;
	}

	private void taskGetAssetOriginal(final HandlingModel objWorkflow, final IItemWrapper item, final FTFile origFile, final IFileItem resultFile) throws JSONException, ClientProtocolException, ParseException, URISyntaxException, IOException, XPathExpressionException, IllegalArgumentException {
		PortfolioTaskGetAssetOriginalModel task = new PortfolioTaskGetAssetOriginalModel();
		try {
			// The formatted setup is escaped and logged in a collapsible block; a formatting error
			// is only logged, and setXML below still runs.
			log(Level.FINER,LogUtil.wrapCollapsible("Gets original, creates task model",StringUtil.htmlEscape(StringUtil.formatXML(getPortfolioTaskSetup()))));
		} catch (TransformerException e) {
			log(Level.SEVERE, "Could not parse xml for task model",e);
		}
		task.setXML(getPortfolioTaskSetup());
		getUtil().downloadAssetOriginal(this,task, objWorkflow, item,origFile);
		task = null;
	}
	
	private void taskGetAssets(final HandlingModel objWorkflow, final IItemWrapper item) throws ClientProtocolException, URISyntaxException, IOException, TransformerException, ParseException {
		PortfolioTaskGetAssetModel task = new PortfolioTaskGetAssetModel();
		List<PortfolioAssetModel> lst = null;
		PortfolioAssetModel data;
		task.setXML(getPortfolioTaskSetup());
		// The action name is handed to the util along with the task and the item.
		lst = getUtil().getAssets(task,objWorkflow, item,getName());
		Document doc = StringUtil.getEmptyDocument("assetList");
		Element elRoot = doc.getDocumentElement();
		for (Iterator<PortfolioAssetModel> it = lst.iterator(); it.hasNext();) {
			data = it.next();
			// adoptNode moves each asset's small XML node from its own document into doc so it can
			// be appended under assetList.
			elRoot.appendChild(doc.adoptNode(data.toSmallXML()));
		}
		// The full list of asset models is stored as a weak value next to the XML strings.
		objWorkflow.setWeakBucketValue("Portfolio.Asset-list",lst);
		if (lst != null && !lst.isEmpty()) {
			try {
				// Portfolio.Asset holds the full XML of the last asset only; with three assets
				// this is the one at index 2.
				objWorkflow.setStrongBucketValue("Portfolio.Asset", new BucketString(StringUtil.formatXML(lst.get(lst.size()-1).toXML())));
			}
			catch (TransformerException | IOException e) {
				log(Level.SEVERE, "Could not format asset XML",e);
			}
		}
		// The key is prefixed with the action name, so an action named P1 writes
		// P1.portfolio.assetXML.
		objWorkflow.setStrongBucketValue(getName()+".portfolio.assetXML", new BucketString(StringUtil.formatXML(elRoot)));
		task = null; lst = null; data = null; doc = null; elRoot = null;
	}
	
	private void taskListCatalogs(final HandlingModel objWorkflow, final IItemWrapper item) throws ClientProtocolException, URISyntaxException, IOException, TransformerException {
		PortfolioCatalogModel data;
		List<PortfolioCatalogModel> lst = getUtil().getCatalogs(objWorkflow,getName());
		Document doc = StringUtil.getEmptyDocument("catalogList");
		Element elRoot = doc.getDocumentElement();
		for (Iterator<PortfolioCatalogModel> it = lst.iterator(); it.hasNext();) {
			data = it.next();
			elRoot.appendChild(doc.adoptNode(data.toSmallXML()));
		}
		// As with assets, an action named P1 writes P1.portfolio.catalogXML.
		objWorkflow.setStrongBucketValue(getName()+".portfolio.catalogXML", new BucketString(StringUtil.formatXML(elRoot)));
		lst = null; data = null; doc = null; elRoot = null;
	}
	
	private void taskUpdateAssets(final HandlingModel objWorkflow, final IItemWrapper item) throws ClientProtocolException, URISyntaxException, IOException, TransformerException, ParseException {
		PortfolioTaskUpdateAssetModel task = new PortfolioTaskUpdateAssetModel();
		task.setXML(getPortfolioTaskSetup());
		// The action itself is handed to the util along with the parsed update setup.
		getUtil().updateAssets(task,objWorkflow, item,this);
		task = null;
	}
	
}
