/*
 * Works out the target file for workflow actions that unpack zip entries or split a source file
 * into numbered parts. Both methods read a DestinationModel from the action's string properties. A
 * configured file name is expanded through CorbitMacroUtil, which is passed the handler's FTP file
 * and email when there is a handler. Otherwise a default name is derived from the zip entry or the
 * source file. The name is appended to the target folder, and when overwriting is enabled the file
 * is deleted.
 */
package se.obmevo.corbit.core.util;

import java.io.IOException;
import java.text.ParseException;
import java.util.zip.ZipEntry;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.DestinationModel;
import se.obmevo.IFileItem;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;

public class ServerActionUtil {
	
	public void init() {
		
	}
	
	public void shutdown() {
		
	}
	
	public static final IFileItem getResultFile(AWorkflowActionModel mod, HandlingModel handler, IFileItem fileZipOrigin, ZipEntry zip, IFileItem fileUnzipFolder, boolean fEnableDuplicateRenaming, int iUseThisFreeIndex, int iIndex) throws ParseException, XPathExpressionException, IllegalArgumentException, IOException {
		DestinationModel dest = null;
		IFileItem fileResult = null;
		String strNameChange = null;
		String strName = null;
		boolean fOverwrite = false;
		
		dest = DestinationModel.parseDestination(mod.getModelStringProperties(), null);
		
		fileResult = fileUnzipFolder;
		strNameChange = dest.getFileName();
		fOverwrite = dest.getOverwrite();
		if(strNameChange != null && strNameChange.length() > 0) {
			strName = CorbitMacroUtil.parseFileMacroText(strNameChange, handler, fEnableDuplicateRenaming, iUseThisFreeIndex, null, fileZipOrigin, zip, fileResult, handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail(), iIndex);
		} else {
			// Without a template the entry's own path is used once checkEntryName has rejected
			// names that would leave fileUnzipFolder; it may still hold subfolders such as
			// dir/a.txt.
			strName = checkEntryName(zip.getName());
		}
		if(strName != null) {
			fileResult = fileResult.appendFileName(strName);
		}
		// An existing file is deleted only when overwriting is enabled; otherwise it is returned
		// as is, and a null strName leaves the result as the folder itself.
		if(fileResult.fileExists() && fOverwrite) {
			fileResult.deleteFile();
		}
		
		dest = null;
		strNameChange = null;
		strName = null;
		
		return fileResult;
	}
	
	/**
	 * Treats backslashes as separators, then refuses a leading slash, a drive prefix such as C:,
	 * or any .. segment. For example a\..\b becomes a/../b and throws, while docs/a.txt passes.
	 * The original, un-normalized name is returned.
	 */
	private static String checkEntryName(String strEntryName) throws IOException {
		if(strEntryName == null) {
			return null;
		}
		String strNormalized = strEntryName.replace('\\', '/');
		if(strNormalized.startsWith("/") || (strNormalized.length() > 1 && strNormalized.charAt(1) == ':')) {
			throw new IOException("Zip entry name is not relative: " + strEntryName);
		}
		for(String strPart : strNormalized.split("/")) {
			if(strPart.equals("..")) {
				throw new IOException("Zip entry name points outside the target folder: " + strEntryName);
			}
		}
		return strEntryName;
	}
	
	public static final IFileItem getResultFileSplit(AWorkflowActionModel mod, HandlingModel handler, IFileItem fileSource, IFileItem fileResultFolder, int iIndex, boolean fEnableDuplicateRenaming, int iUseThisFreeIndex) throws ParseException, XPathExpressionException, IllegalArgumentException, IOException {
		DestinationModel dest = null;
		IFileItem fileResult = null;
		String strNameChange = null;
		String strName = null;
		String strStem = null;
		String strSuffix = null;
		
		boolean fOverwrite = false;
		
		dest = DestinationModel.parseDestination(mod.getModelStringProperties(), null);
		
		fileResult = fileResultFolder;
		strNameChange = dest.getFileName();
		strStem = fileSource.getFileName();
		// Splits at the last dot: archive.tar.gz gives archive.tar and .gz, and a name without a
		// dot keeps its whole name with an empty suffix.
		strStem = strStem.lastIndexOf(".") == -1 ? strStem : strStem.substring(0, strStem.lastIndexOf("."));
		strSuffix = fileSource.getFileName().lastIndexOf(".") == -1 ? "" : fileSource.getFileName().substring(fileSource.getFileName().lastIndexOf("."));
		fOverwrite = dest.getOverwrite();
		if(strNameChange != null && strNameChange.length() > 0) {
			strName = CorbitMacroUtil.parseFileMacroText(strNameChange, handler, fEnableDuplicateRenaming, iUseThisFreeIndex, null, fileSource, fileResult, handler == null ? null : handler.getFTPFile(), handler == null ? null : handler.getEmail(), iIndex);
		} else {
			// Part 3 of report.pdf becomes report-3.pdf.
			strName = strStem + "-" + iIndex + strSuffix;
		}
		if(strName != null) {
			fileResult = fileResult.appendFileName(strName);
			
			// deleteFile is called here without a fileExists check, unlike in getResultFile.
			if(fOverwrite) {
				fileResult.deleteFile();
			}
		}
		
		dest = null;
		strNameChange = null;
		strName = null;
		strStem = null;
		strSuffix = null;
		
		return fileResult;
	}
	
}
