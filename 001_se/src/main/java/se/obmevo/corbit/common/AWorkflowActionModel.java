/*
 * Base model for workflow action components. It keeps its source and destination settings as
 * string model properties, moves legacy property keys into XML form, and resolves the source file
 * and destination file for each incoming item. handleObject dispatches on the item's runtime type,
 * first downloading email attachments and FTP files to local files. The first handleItem then
 * resolves the source through getSourceFile and the destination through getResultFile before
 * calling the overridable handleItem, which returns an empty list here. The action source lives in
 * a JavaFX property, and a shared PropertyChangeListener mirrors every change of it into the
 * "xml-sourceXML" model property.
 */
package se.obmevo.corbit.common;

import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.layout.LayoutToggleSwitchModel;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.mail.MessagingException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.DestinationModel;
import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailAttachment;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.ftp.LFtpFile;

public abstract class AWorkflowActionModel
extends AWComponentModel
implements IWorkflowActionModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Input reference UIDs that applyTransferChange matches to decide which single destination
	 * field a layout component edits.
	 */
	public static final String INPUT_KEY_DESTINATION_FILE_NAME = "action.destination.fileName";
	public static final String INPUT_KEY_DESTINATION_KEEP_FOLDER_STRUCTURE = "action.destination.keepFolderStructure";
	public static final String INPUT_KEY_DESTINATION_OVERWRITE = "action.destination.overwrite";
	public static final String INPUT_KEY_DESTINATION_ROOT_FOLDER = "action.destination.rootFolder";
	public static final String INPUT_KEY_DESTINATION_ROUTING_FOLDER = "action.destination.routingFolder";
	public static final String INPUT_KEY_DESTINATION_SAFETY_LOCAL_FOLDER = "action.destination.safetyLocalFolder";

	/**
	 * Key that holds the source model's XML; checkModelPropertiesImpl moves the legacy "sourceXML"
	 * value here.
	 */
	public static final String P_SOURCE_XML = "xml-sourceXML";

	/**
	 * Transient, so it is null after deserialization; sourceProperty recreates it on first access.
	 */
	private transient ObjectProperty<WorkflowActionSourceModel> mpropSource;
	/**
	 * Kept as one cached instance so each removePropertyChangeListener call gets the same object
	 * that was added; a fresh instance would not be found and removed.
	 */
	private transient PropertyChangeListener mlistenerSource;

	/**
	 * Reparses the whole destination from the current properties, changes only the field picked by
	 * the component's input UID, and exports it back, so the other destination fields are kept. An
	 * unmatched UID falls through the switch and the destination is written back unchanged. File
	 * name and folder keys expect a text field model; the keep-structure and overwrite keys expect
	 * a toggle switch model.
	 */
	@Override
	public void applyTransferChange(final ILayoutComponent<? extends ILayoutComponentModel> cmp){
		super.applyTransferChange(cmp);
		DestinationModel dest = null;
		try {
			dest = DestinationModel.parseDestination(getModelStringProperties(), null);
			switch (cmp.getLayoutModel().getInputReferenceUID()){
			case INPUT_KEY_DESTINATION_FILE_NAME:
				dest.setFileName(((LayoutTextFieldModel)cmp.getLayoutModel()).getText());
				break;
			case INPUT_KEY_DESTINATION_KEEP_FOLDER_STRUCTURE:
				dest.setKeepFolderStructure(((LayoutToggleSwitchModel)cmp.getLayoutModel()).isSelected());
				break;
			case INPUT_KEY_DESTINATION_OVERWRITE:
				dest.setOverwrite(((LayoutToggleSwitchModel)cmp.getLayoutModel()).isSelected());
				break;
			case INPUT_KEY_DESTINATION_ROOT_FOLDER:
				dest.setRootFolder(((LayoutTextFieldModel)cmp.getLayoutModel()).getText());
				break;
			case INPUT_KEY_DESTINATION_ROUTING_FOLDER:
				dest.setRoutingFolder(((LayoutTextFieldModel)cmp.getLayoutModel()).getText());
				break;
			case INPUT_KEY_DESTINATION_SAFETY_LOCAL_FOLDER:
				dest.setSafetyLocalFolder(((LayoutTextFieldModel)cmp.getLayoutModel()).getText());
				break;
			}
			final Map<String, String> mapDest = new HashMap<String, String>();
			DestinationModel.exportDestination(dest, mapDest, null);
			setModelProperties(mapDest, false);
		} catch (XPathExpressionException|IllegalArgumentException|IOException|TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports no configuration notes, and returns null rather than an empty list.
	 */
	@Override
	public List<IStationComponentConfigurationNote> checkConfiguration(final Map<String, String> mapProp) {
		return null;
	}

	/**
	 * Migrates legacy keys. A destination XML is built only when no existing key ends with
	 * "destinationXML", so a prefixed key such as "xml-destinationXML" also counts as present.
	 * Parse and format failures are swallowed and leave the XML absent. The old destination keys
	 * are removed after that attempt whether or not it succeeded. The source keys are migrated
	 * after that.
	 */
	@Override
	protected void checkModelPropertiesImpl(){
		String strOld = null;
		super.checkModelPropertiesImpl();
		boolean fHasNewDest = false;
		for( final String strKey : getModelStringProperties().keySet() ){
			if (strKey.endsWith("destinationXML")){
				fHasNewDest = true;
				break;
			}
		}
		if (!fHasNewDest){
			DestinationModel dest = null;
			try {
				dest = DestinationModel.parseDestination(getModelStringProperties(), null);

			} catch (XPathExpressionException|IllegalArgumentException|IOException e) {
			}
			if (dest != null){
				try {
					setModelProperty("destinationXML",	LUtil.formatXML( dest.toXMLElement() ));
				} catch (TransformerException|IOException e) {
				}
			}
		}
		cleanupOldDestinationProperties();
		strOld = getModelProperty("sourceXML", "");
		// getModelProperty is given "" as default, and the null check also covers a stored null;
		// both cases skip the move.
		if (strOld != null && strOld.length() > 0){
			setModelProperty(P_SOURCE_XML, strOld);
			removeModelProperty("sourceXML");
		}
		strOld = getModelProperty("sourceType", "");
		if (strOld != null && strOld.length() > 0){
			final WorkflowActionSourceModel mod = new WorkflowActionSourceModel();
			mod.setSourceType(WorkflowActionSourceType.parse(strOld));
			mod.setExternalFilePath(getModelProperty("sourceExternalPath", ""));
			// setActionSource fires the sourceProperty change listener, which serializes the new
			// model into P_SOURCE_XML. Only the old keys are left to remove.
			setActionSource(mod);
			removeModelProperty("sourceType");
			removeModelProperty("sourceExternalPath");
		}
		strOld = null;
	}

	/**
	 * Removes every known legacy destination key, including spellings with a leading dot and one
	 * with a trailing semicolon, so each stored form is dropped.
	 */
	private void cleanupOldDestinationProperties(){
		removeModelProperty("rootFolder");
		removeModelProperty(".destinationRoot");
		removeModelProperty("destinationFolder");
		removeModelProperty("routingFolder");
		removeModelProperty("moveFileFolder");
		removeModelProperty("copyFileFolder");
		removeModelProperty("unzippedFolder");
		removeModelProperty(".destinationDynamic");
		removeModelProperty("destinationRouting");
		removeModelProperty(".serverPath");
		removeModelProperty(".subDestination");
		removeModelProperty("nameChange");
		removeModelProperty("fileNameChange");
		removeModelProperty(".nameChange");
		removeModelProperty(".fileName");
		removeModelProperty("keepFolderStructure");
		removeModelProperty("keepFolderStructure;");
		removeModelProperty("overWrite");
	}

	@Override
	public WorkflowActionSourceModel getActionSource(){
		// The property starts with a new empty source model, so this is non-null unless null was
		// set explicitly.
		return sourceProperty().get();
	}

	@Override
	public WorkflowComponentCategoryType getCategory() {
		return WorkflowComponentCategoryType.ACTION;
	}

	@Override
	public String getConnectorInputUID() {
		return "input";
	}

	@Override
	public List<String> getConnectorOutputUIDs() {
		// The pass-on connector is the only output connector.
		return Arrays.asList(getConnectorPassonUID());
	}

	@Override
	public String getConnectorPassonUID(){
		return "passon";
	}

	/**
	 * On any change inside the source model, the whole model is reserialized into P_SOURCE_XML, or
	 * null is stored if no source is set. Serialization errors are printed and the property keeps
	 * its previous value.
	 */
	private PropertyChangeListener getListenerSourceChange(){
		if (mlistenerSource == null){
			mlistenerSource = new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					try {
						setModelProperty(P_SOURCE_XML, getActionSource() == null ? null : getActionSource().toXML());
					} catch (TransformerException | IOException e) {
						e.printStackTrace();
					}
				}
			};
		}
		return mlistenerSource;
	}

	/**
	 * Convenience overload that passes -1 for both the route and file name free index arguments.
	 */
	public static final IFileItem getResultFile(final AWorkflowActionModel mod, final HandlingModel objWorkflow, final FTFile fileSource, final boolean fIgnoreIfSameFile, String strNameChangeDefault, final boolean fFileResult,
			final boolean fEnableDuplicateRenamingRoute, final boolean fEnableDuplicateRenamingFileName, final Logger logger) throws ParseException, XPathExpressionException, IllegalArgumentException, IOException{
		return getResultFile(mod, objWorkflow, fileSource, fIgnoreIfSameFile, strNameChangeDefault, fFileResult, fEnableDuplicateRenamingRoute, fEnableDuplicateRenamingFileName, -1, -1, logger);
	}

	/**
	 * Parses the destination from the action's own properties and delegates. Parse failures
	 * propagate to the caller.
	 */
	public static final IFileItem getResultFile(final AWorkflowActionModel mod, final HandlingModel handler, final FTFile fileSource, final boolean fIgnoreIfSameFile, String strNameChangeDefault, final boolean fFileResult,
			final boolean fEnableDuplicateRenamingRoute, final boolean fEnableDuplicateRenamingFileName, final int iUseThisFreeIndexRoute, final int iUseThisFreeIndexFileName, final Logger logger) throws ParseException, XPathExpressionException, IllegalArgumentException, IOException{
		DestinationModel dest = null;
		if (logger != null){
			logger.log(Level.FINER,"Calculating result file for source " + fileSource);
		}
		dest = DestinationModel.parseDestination(mod.getModelStringProperties(), null);

		return getResultFile(mod, handler, fileSource, dest, fIgnoreIfSameFile, strNameChangeDefault, fFileResult, fEnableDuplicateRenamingRoute, fEnableDuplicateRenamingFileName, iUseThisFreeIndexRoute, iUseThisFreeIndexFileName, logger);
	}

	/**
	 * Builds the result step by step: the root folder, the routing folder, the source's path from
	 * root when folder structure is kept, then a file name. If the result already exists and
	 * fFileResult is set, null is returned when it matches the source or overwrite is off.
	 * Otherwise the existing path is returned so the caller can write over it. With no root and no
	 * source file the root is empty and null is returned.
	 */
	public static final IFileItem getResultFile(final AWorkflowActionModel mod, final HandlingModel handler, final FTFile fileSource, DestinationModel dest, final boolean fIgnoreIfSameFile, String strNameChangeDefault, final boolean fFileResult,
			final boolean fEnableDuplicateRenamingRoute, final boolean fEnableDuplicateRenamingFileName, final int iUseThisFreeIndexRoute, final int iUseThisFreeIndexFileName, final Logger logger) throws ParseException, XPathExpressionException, IllegalArgumentException, IOException{
		IFileItem fileResult = null;
		String strRoot = null,
				strRoutingDest = null,
				strNameChange = null,
				strName = null;
		boolean fOverwrite = false,
				fKeepFolderStructure = false;

		strRoot = dest.getRootFolder();
		if (strRoot != null){
			if (strRoot.length() > 0){
				if (logger != null){
					logger.log(Level.FINER,"Root: " + strRoot);
				}
				// fileResult is still null here, so the root macros are expanded without a
				// destination folder. The route duplicate renaming flag and index serve both root
				// and routing.
				strRoot = CorbitMacroUtil.parseFileMacroText(strRoot.trim(), handler, fEnableDuplicateRenamingRoute, iUseThisFreeIndexRoute, null, fileSource, fileResult, handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail(), 1);
				if (logger != null){
					logger.log(Level.FINER,"Root result: " + strRoot);
				}
			}
		}
		// A missing or empty root falls back to the source file's parent, or to an empty root when
		// there is no source.
		if (strRoot == null || strRoot.length() < 1){
			if (fileSource == null){
				strRoot = "";
			} else{
				if (logger != null){
					logger.log(Level.FINER,"No root folder specified, using source file parent");
				}
				strRoot = fileSource.getParent();
			}
		}
		if (!strRoot.isEmpty()){
			fileResult = new FileItem(strRoot);
			if (!fileResult.fileExists()){
				if (logger != null){
					logger.log(Level.WARNING,"Root folder " + strRoot + " could not be found");
				}
				// The root folder must already exist; only the routing and kept-structure folders
				// below it are created.
				throw new FileNotFoundException(strRoot);
			}
			strRoutingDest = dest.getRoutingFolder();
			if (strRoutingDest != null){
				if (strRoutingDest.length() > 0){
					if (logger != null){
						logger.log(Level.FINER,"Routing: " + strRoutingDest);
					}
					// Unlike the root, routing macros receive the root folder as the current
					// destination.
					strRoutingDest = CorbitMacroUtil.parseFileMacroText(strRoutingDest.trim(), handler, fEnableDuplicateRenamingRoute, iUseThisFreeIndexRoute, null, fileSource, fileResult, handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail(), 1);
					if (logger != null){
						logger.log(Level.FINER,"Routing result: " + strRoutingDest);
					}
				}
			}

			strNameChange = dest.getFileName();
			fKeepFolderStructure = dest.getKeepFolderStructure();
			fOverwrite = dest.getOverwrite();

			if (strRoutingDest != null && strRoutingDest.length() > 0){
				fileResult = fileResult.appendFileName(strRoutingDest);
				// Directories are created here even when the method later returns null because the
				// file exists and is skipped.
				fileResult.mkdirs();
			}
			if (fKeepFolderStructure && fileSource != null){
				if (logger != null){
					logger.log(Level.FINER,"Keeping folder structure: " + fileSource.getPathFromRoot());
				}
				if (fileSource.getPathFromRoot().length() > 0){
					fileResult =fileResult.appendFileName( fileSource.getPathFromRoot());
					fileResult.mkdirs();
				}
			}
			if (logger != null){
				logger.log(Level.FINER,"Destination folder: " + fileResult.getFilePath());
			}
			// Name precedence: the configured name change, then strNameChangeDefault, then the
			// source file's own name. Name macros use the file-name duplicate renaming flag and
			// index, and see the folder computed so far.
			if (strNameChange != null && strNameChange.length() > 0){
				if (logger != null){
					logger.log(Level.FINER,"Name change: " + strNameChange);
				}
				strName = CorbitMacroUtil.parseFileMacroText(strNameChange, handler, fEnableDuplicateRenamingFileName, iUseThisFreeIndexFileName, null, fileSource, fileResult, handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail(), 1);
			} else if (strNameChangeDefault != null && strNameChangeDefault.length() > 0){
				if (logger != null){
					logger.log(Level.FINER,"Default name change: " + strNameChangeDefault);
				}
				strName = CorbitMacroUtil.parseFileMacroText(strNameChangeDefault, handler, fEnableDuplicateRenamingFileName, iUseThisFreeIndexFileName, null, fileSource, fileResult, handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail(), 1);
			} else if (fileSource != null){
				strName = fileSource.getName();
			}
			// When fFileResult is false the result stays a folder, and the existence check below
			// is skipped.
			if (strName != null && fFileResult){
				fileResult = fileResult.appendFileName(strName);
			}
			if (logger != null){
				logger.log(Level.FINER,"Result file: " + fileResult.getFilePath());
			}
			if (fileResult.fileExists() && fFileResult){
				if (logger != null){
					logger.log(Level.FINER,"Result file exists");
				}
				// Source and destination count as the same file only by equal length and equal
				// last-modified time; content is not compared.
				if (fIgnoreIfSameFile && fileSource != null && fileSource.getLength() == fileResult.fileSize() && fileSource.lastModified() == fileResult.lastModified()){
					if (logger != null){
						logger.log(Level.WARNING,"Ignoring result file since source and destination are the same!");
					}
					fileResult = null;
				} else{
					if (logger != null){
						logger.log(Level.WARNING,"Handling backward compatibility setup for existing destination!");
					}
					// An existing file is returned only when overwrite is enabled.
					if (!fOverwrite){
						fileResult = null;
					}
				}
			}
		}
		dest = null;
		strRoot = null;
		strRoutingDest = null;
		strNameChange = null;
		strName = null;
		return fileResult;
	}

	/**
	 * Only the EXTERNAL_FILE type computes its own path; every other type uses fileSourceDefault.
	 * A non-null result must exist, or FileNotFoundException is thrown. A null path gives a null
	 * result, which passes through unchecked.
	 */
	public static final FTFile getSourceFile(final AWorkflowActionModel mod, final HandlingModel handler, final FTFile fileSourceDefault) throws FileNotFoundException, ParseException{
		FTFile fileResult = null;
		switch (mod.getActionSource().getSourceType()) {
		case EXTERNAL_FILE:
			String strExternalPath = null;
			strExternalPath = mod.getActionSource().getExternalFilePath();
			if (strExternalPath != null && strExternalPath.length() > 0){
				// Macros are expanded against the handler's own file, FTP file and email, not
				// against fileSourceDefault.
				strExternalPath = CorbitMacroUtil.parseMacroText( strExternalPath.trim(), null, handler, handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail() );
			}
			fileResult = strExternalPath == null ? null : new FTFile(strExternalPath);
			strExternalPath = null;
			break;
		default:
			fileResult = fileSourceDefault;
			break;
		}
		if (fileResult != null && fileResult.fileExists() == false){
			throw new FileNotFoundException(fileResult == null ? "" : fileResult.getPath());
		}
		return fileResult;
	}

	/**
	 * Handle incoming object (item)
	 * Downloads email attachments and FTP files to local files before passing the item on
	 * @param handler the running handler
	 * @param item the incoming item
	 * @return the resulting connector items, empty if the item could not be handled
	 */
	public List<ConnectorItemPair> handleObject(final HandlingModel handler, final IItemWrapper item){
		List<ConnectorItemPair> listResult;
		handler.log(Level.FINER,LogUtil.wrapCollapsible("Action is handling " + item.getClass().getName(), StringUtil.htmlEscape(item.toString())));
		// Timer, email data and portfolio items carry no local file, so handleItem gets a null
		// file. Attachments and FTP files are downloaded first; if that fails, the error is logged
		// and an empty list is returned. Unrecognized item types also give an empty list.
		if (item instanceof FTTimerObject){
			listResult = handleItem(handler, null, item);
		} else if (item instanceof LEmailAttachment){
			try {
				listResult = handleItem(handler, handler.getLocalAttachmentFile((LEmailAttachment) item), item);
			} catch (MessagingException | IOException | InterruptedException e) {
				handler.log(Level.SEVERE, "Could not download email attachment ", item.getName(), e);
				listResult = new ArrayList<>();
			}
		} else if (item instanceof LEmailData){
			listResult = handleItem(handler, null, item);
		} else if (item instanceof LFtpFile){
			try {
				listResult = handleItem(handler, handler.getLocalFtpFile((LFtpFile)item,true), item);
			} catch(IOException e){
				handler.log(Level.SEVERE, "Could not download FTP file ", ((LFtpFile) item).getFilePath() , e);
				listResult = new ArrayList<>();
			}
		} else if (item instanceof FTFile){
			listResult = handleItem(handler, (FTFile) item, item);
		} else if (item instanceof PortfolioAssetModel){
			listResult = handleItem(handler, null, item);
		} else{
			listResult = new ArrayList<>();
		}
		return listResult;
	}

	/**
	 * Errors while resolving the source or destination are logged but do not stop processing. The
	 * subclass handleItem is still called, with null for whichever file failed. A null source also
	 * flows into getResultFile, which then needs a configured root.
	 */
	protected List<ConnectorItemPair> handleItem(final HandlingModel handler, final FTFile fileLocal, final IItemWrapper item){
		FTFile fileSource = null;
		IFileItem fileDestination = null;
		try {
			fileSource = getSourceFile(this, handler, fileLocal);
		} catch (ParseException | FileNotFoundException e) {
			handler.log(Level.SEVERE, "Error when calculating the source item", e);
		}
		if (shouldCalculateDestinationFile()){
			try {
				// Arguments: do not ignore identical files, no default name, return a file rather
				// than a folder, duplicate renaming on for both route and file name, default free
				// indexes, and the component's logger if one exists.
				fileDestination = getResultFile(this, handler, fileSource, false, null, true,true,true, getLogUtil() == null ? null : getLogUtil().getLogger());
			} catch (XPathExpressionException | IllegalArgumentException | ParseException | IOException e) {
				handler.log(Level.SEVERE, "Error when calculating the destination", e);
			}
		}
		return handleItem(handler, fileSource, fileDestination, item);
	}

	/**
	 * Override to handle specific action of the workflow item
	 * @param handler the running handler
	 * @param fileSource the source file, may be null
	 * @param fileDestination the calculated destination, may be null
	 * @param item the incoming item
	 * @return the resulting connector items
	 */
	protected List<ConnectorItemPair> handleItem(final HandlingModel handler, final FTFile fileSource, final IFileItem fileDestination, final IItemWrapper item){
		// An action that does not override this passes nothing on to its output connector.
		return new ArrayList<>();
	}

	@Override
	protected void modelPropertySet(final String strKey, final String strValue) {
		super.modelPropertySet(strKey, strValue);
		if (P_SOURCE_XML.equals(strKey)){
			sourceProperty().get().removePropertyChangeListener(getListenerSourceChange());

			try {
				sourceProperty().get().setXML( StringUtil.getXMLRootElement(strValue));
			} catch(Exception e){}

			sourceProperty().get().addPropertyChangeListener(getListenerSourceChange());
		}
	}

	@Override
	public void setActionSource(final WorkflowActionSourceModel mod) {
		sourceProperty().set(mod);
	}

	/**
	 * Subclasses return false to skip getResultFile; handleItem then passes a null destination.
	 */
	protected boolean shouldCalculateDestinationFile() {
		return true;
	}

	/**
	 * Created lazily with a new empty source model. That initial model gets no listener from this
	 * method, because the change listener runs only on later set calls. On each set, the listener
	 * is moved from the old model to the new one, and the new value is serialized under
	 * "xml-sourceXML", the same key as P_SOURCE_XML. Setting null stores null there.
	 */
	public ObjectProperty<WorkflowActionSourceModel> sourceProperty(){
		if (mpropSource == null){
			mpropSource = new SimpleObjectProperty<WorkflowActionSourceModel>(this, "source", new WorkflowActionSourceModel());
			mpropSource.addListener((observable, oldValue, newValue) -> {
				if (oldValue != null){
					oldValue.removePropertyChangeListener(getListenerSourceChange());
				}
				try {
					setModelProperty("xml-sourceXML", newValue == null ? null : newValue.toXML());
				} catch (TransformerException|IOException e) {
					e.printStackTrace();
				}
				if (newValue != null){
					newValue.addPropertyChangeListener(getListenerSourceChange());
				}
			});
		}
		return mpropSource;
	}

}
