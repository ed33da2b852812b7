/*
 * Despite the size wording, compares the number of direct children of the filtered folder with a
 * configured count, not a byte size. getFileCount counts the entries returned by listFiles,
 * optionally skipping hidden ones. filterImpl compares that count with the macro-expanded "value"
 * using the configured NumberCompare and logs the outcome to strLog. Errors, including a value
 * that is not an integer, are logged with the setup map and fail the check.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.IFileItem;
import se.obmevo.NumberCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.core.AServerFilterRestriction;

public class FolderSizeRestriction extends AServerFilterRestriction {

	/**
	 * Counts only immediate children, not nested ones. A null item or a null listing counts as 0,
	 * so a filtered object that is not an IFileItem is compared as an empty folder.
	 */
	private int getFileCount(IFileItem file, boolean fCountInvisible) {
		int iCount = 0;
		IFileItem[] rgchild = file == null ? null : file.listFiles();
		int iM = rgchild == null ? 0 : rgchild.length;
		boolean fCount = false;
		for (int i = 0; i < iM; i++) {
			// With fCountInvisible false, hidden children are skipped: three children of which one
			// is hidden give a count of 2.
			fCount = fCountInvisible ? true : !rgchild[i].isHidden();
			if (fCount) {
				iCount = iCount + 1;
			}
		}
		rgchild = null;
		return iCount;
	}

	@Override
	public String getRestrictionID() {
		return "folderSize";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		Map<String, String> mapSetup = null;
		String strValueCheck = null;
		NumberCompare compare = null;
		boolean fPass = false;
		try {
			mapSetup = FTCommonUtil.parseRestrictionSizeSetup(mod);
			strValueCheck = mapSetup.get("value");
			strValueCheck = CorbitMacroUtil.parseMacroText(strValueCheck, null, handler,
					handler == null ? null : handler.getFile(), handler == null ? null : handler.getFTPFile(),
					handler == null ? null : handler.getEmail());
			// countInvisible defaults to false when absent; when present, any text other than
			// "true" (ignoring case) reads as false through the Boolean string constructor.
			int iCount = getFileCount(handler.getFilteredObject() instanceof IFileItem ? (IFileItem) handler.getFilteredObject() : null,
					mapSetup.containsKey("countInvisible") ? new Boolean(mapSetup.get("countInvisible").toString()).booleanValue() : false);
			compare = NumberCompare.parse(mapSetup.get("compare"));
			// The value must parse as an int, so "2.5" throws NumberFormatException, which is
			// caught as an IllegalArgumentException and fails the check.
			fPass = compare.check(iCount, Integer.parseInt(strValueCheck));
			strLog.append(new StringBuilder("Tests folder size <b>").append(iCount).append("</b> with test value <b>")
					.append(strValueCheck).append("</b> and comparison: ").append(mapSetup.get("compare")).append("; Result: ").append(fPass)
					.toString());
		} catch (IllegalArgumentException | ParseException | XPathExpressionException | IOException e) {
			handler.log(Level.SEVERE, new StringBuilder("Error filtering folder size").append(StringUtil.mapToHTMLTable(mapSetup)).toString(), e);
		}
		mapSetup = null;
		strValueCheck = null;
		return fPass;
	}

}
