/*
 * Copy step run for each item: handleItem gets a source and a destination file, then skips,
 * refuses or copies, and writes each outcome to the handler's log. Link mode, the skip rule and
 * the time handling come from inherited model settings, and LFileUtil.copy performs the copy
 * itself. The list it returns holds at most one pair; only a copy that returns false or throws
 * leaves it empty.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;
import se.obmevo.util.LFileUtil;

/**
 * <p>Copies the source file to the destination and passes the item on</p>
 */
public class ServerActionCopy extends ActionCopyModel implements ServerAction {

	private static final long serialVersionUID = 1L;

	@Override
	protected List<ConnectorItemPair> handleItem(HandlingModel oHandler,
			FTFile fileSource, IFileItem fileDestination, IItemWrapper oItem) {
		
		List<ConnectorItemPair> lstNewItems = new ArrayList<ConnectorItemPair>();
		// Starts true, so a path that never copies still counts as success and passes the item on.
		boolean fResult = true;
		
		oHandler.log(Level.FINER, new StringBuilder("Copies <b>").append(fileSource).append("</b> &rarr; <b>").append(fileDestination).append("</b>").append(isCreatingLink() ? " (creating link)" :"").toString());

		if(fileSource != null && fileDestination != null){
			try {
				// A skip needs all three to match: the destination exists, the modification times
				// are equal and the sizes are equal; for example, 1024 bytes with the same time on
				// both sides is skipped, while 1024 against 1023 bytes is copied.
				if(isIgnoreIfSame() && fileDestination.fileExists() && fileSource.lastModified() == fileDestination.lastModified() && fileSource.getLength() == fileDestination.fileSize()){
					
					oHandler.log(Level.INFO,"Ignoring copying since source and destination is considered the same and setup is used to ignore copying in that case.");
					
				}else{
					
					// The object from copyWithParent() must be writable, and an existing
					// destination must be writable as well; a refusal only logs a warning and
					// leaves fResult true.
					if(!fileDestination.copyWithParent().canWrite() || ( fileDestination.fileExists() && !fileDestination.canWrite()) ){
	
						oHandler.log(Level.WARNING,"Destination file can not be written, access denied");
					
					}else{
						
						try {
							// The boolean from the copy becomes the result; false here is what
							// stops the item from being passed on.
							fResult = LFileUtil.copy(fileSource, fileDestination,isCreatingLink(),false,oHandler.getLogger());
							oHandler.log(Level.FINE,"Copy result: "+LUtil.getFileLogInfo(fileDestination));
							
							// Copies the source time to the destination only when
							// isSetModificationTime is false; when true, the time the copy left is
							// kept. A link has the source's time: setting it through the link
							// touches the source, which its hot folder then handles again.
							if(!isSetModificationTime() && !isCreatingLink()){
								fileDestination.setLastModifiedTime(fileSource.lastModified());
							}
						} catch (Exception e) {
							oHandler.log(Level.SEVERE,"Error copying file",e);
							fResult = false;
						}
					
					}
				}	
					
			} catch (Exception e) {
				// This catch covers the skip and access checks as well; an exception thrown there
				// also drops the item.
				oHandler.log(Level.SEVERE,new StringBuilder("Error copying file <b>").append(fileSource.getName()).append("</b>").toString(),e);
				fResult = false;
			}
		}else if(fileSource != null && fileDestination == null){
			
			// Here a null destination only produces a warning; with a null source nothing is
			// logged in this branch, and in both cases the item still goes on.
			oHandler.log(Level.WARNING,"File destination was null (possible reason: destination file exists and no overwrite is set) for source file "+(fileSource == null ? "null" :fileSource.getPath())+",  data: "+getModelProperties());
			
		}
	
		if(fResult){
			
			// The single output pairs the unchanged item with the "passon" connector.
			lstNewItems.add(new ConnectorItemPair("passon", oItem));
		}
		
		fileSource = null;
		fileDestination = null;
		
		return lstNewItems;
	}
}
