/*
 * Decides whether the handler's local filtered file passes an XMP metadata check. It reads the
 * restriction setup map and expands macros in the expected value. It then makes sure the file's
 * XMP document is in the handler's weak bucket, and asks the XMP manager for the model of the
 * configured namespace and property to compare the document against that value. Each step is
 * written to the HTML log buffer, and any caught exception is logged at SEVERE instead of being
 * thrown.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

import se.obmevo.IFileItem;
import se.obmevo.StringCompare;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.core.LUtil;

@SuppressWarnings("javadoc")
public class XMPRestriction extends AServerFilterRestriction {

	public XMPRestriction() {
	}

	@Override
	public String getRestrictionID() {
		return "XMP";
	}

	@Override
	public boolean filterImpl(HandlingModel handler,
							  FilterRestrictionModel mod, 
							  StringBuffer strLog) {
		// Locals are declared outside the try so the catch block can include mapSetup in its error
		// message.
		Map<String, String> mapSetup = null;
		Document docXMP = null;
		boolean fPass = false;
		IFileItem fileTmp = null;
		Map<String, Object> mapBucketWeak = (handler == null ? null
			: handler.getWeakBucket());
		String strValueCheck = null;
		XMPModel xmpData = null;
		boolean fCaseSensitive = false;
		
		try {
		
			fileTmp = handler.getLocalFilteredFile();
			if (fileTmp != null) {
				mapSetup = FTCommonUtil.parseRestrictionXMPSetup(mod);
				strLog.append(LogUtil.wrapCollapsible("XMP setup", LUtil
					.mapToHTMLTable(mapSetup)));
				// Only the exact string "true" turns on case sensitivity, so "TRUE" or a missing
				// key gives a case-insensitive compare.
				fCaseSensitive = ("true".equals(mapSetup.get("caseSensitive")));
				strValueCheck = mapSetup.get("value");
				// A null or empty value skips macro expansion and is passed to the compare
				// unchanged.
				if (strValueCheck != null && !strValueCheck.isEmpty()) {
					strValueCheck = CorbitMacroUtil.parseMacroText(
							strValueCheck, null, handler,
							(handler == null ? null : handler.getFile()),
							(handler == null ? null : handler.getFTPFile()),
							(handler == null ? null : handler.getEmail()));
				}
				// Loading happens when the "xmpLoaded.<path>" flag is absent or not exactly
				// "true". With a null bucket no load is attempted.
				if (mapBucketWeak != null &&
					(!mapBucketWeak.containsKey("xmpLoaded." + fileTmp.getFilePath()) ||
					!"true".equals(mapBucketWeak.get("xmpLoaded." + fileTmp.getFilePath())))) {
					strLog.append("XMP is not yet loaded, loading now.");
					FTUtil.loadXMP(mapBucketWeak, fileTmp, handler);
				}
				// The document is read back under "source.xmp.<path>". If it is absent, nothing
				// more is logged and the result stays false.
				docXMP = (Document) handler.getWeakBucketValue("source.xmp." +
						
					fileTmp.getFilePath());
				if (docXMP != null && mapSetup != null) {
					strLog.append(LogUtil.wrapCollapsible(
							"XMP loaded.",
							StringUtil.htmlEscape(StringUtil.formatXML(docXMP))));
					xmpData = FTUtil.getXMPManager().getXMP(
							mapSetup.get("ns"),
							mapSetup.get("property"));
					// When no XMP model exists for the ns/property pair, the check fails without
					// comparing.
					fPass = (xmpData == null ? false : xmpData
							.valueCheck(docXMP, strValueCheck, StringCompare
									.parse(mapSetup.get("compare")),
									fCaseSensitive));
					// strValueCheck is trimmed here; a setup without a "value" entry is logged
					// as an empty value.
					strLog.append("XMP " +
						(xmpData == null ? "-no xmp data found-" 
							: xmpData.getPrefixAndName()) + 
						" checks "
						+ StringCompare.parse(mapSetup.get("compare"))
						+ " <b>" +
						StringUtil.htmlEscape(strValueCheck == null ? "" : strValueCheck.trim())  
						+ "</b> " +
						"; result: " +
						fPass);
				}
			}
		} catch (IllegalArgumentException | XPathExpressionException | IOException
				| ParseException | MessagingException | InterruptedException | SecurityException
				| NoSuchMethodException | IllegalAccessException | InvocationTargetException
				| ClassNotFoundException | InstantiationException | TransformerException e) {
			// fPass keeps the value it held when the exception was thrown, which is false unless
			// the compare had already succeeded.
			handler.log(Level.SEVERE, 
					"Error filtering XMP" +
						StringUtil.mapToHTMLTable(mapSetup), e);
		}
		mapSetup = null;
		docXMP = null;
		fileTmp = null;
		mapBucketWeak = null;
		strValueCheck = null;
		xmpData = null;

		return fPass;
	}

}
