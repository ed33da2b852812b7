package se.obmevo.core;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.KeyStroke;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.pelbera.util.CommonUtil;
import com.pelbera.util.FileUtil;
import com.pelbera.util.IFolderManager;
import com.pelbera.util.LogUtil;
import com.pelbera.util.OSUtil;
import com.pelbera.util.StringUtil;

import se.obmevo.ChecksumType;
import se.obmevo.FolderManager;
import se.obmevo.IFileItem;
import se.obmevo.ILogManager;
import se.obmevo.LogListener;
import se.obmevo.ProcessResponse;
import se.obmevo.external.IExternalToolManager;
import se.obmevo.external.ImageMagick;
import se.obmevo.pdf.PDFUtil;
import se.obmevo.util.TextUtil;

/**
 * The program's central static helper: the application registry (shared with {@link CommonUtil}),
 * logging through the registered log manager, XML and XPath, files, processes and threads. Where
 * the library in {@code com.pelbera.util} already does the work, the call is handed on to it.
 */
public final class LUtil {

	/** <code>true</code> when running on Windows */
	public static final boolean WIN = OSUtil.isWindows();

	/** <code>true</code> when running on macOS */
	public static final boolean OSX = OSUtil.isMacOSX();

	private static String mstrAppName;
	private static String mstrThreadNamePrefix = "";
	private static FolderManager mmgrFolder;
	private static ILogManager mmgrLog;
	private static IExternalToolManager mmgrExternalTool;

	private LUtil() {
	}

	//***********************************************************************************
	//****************************** APPLICATION
	//***********************************************************************************

	/**
	 * Initiates the application: its name shows in the system log lines.
	 */
	public static void init(String strAppName) {
		mstrAppName = strAppName;
	}

	public static String getAppName() {
		return mstrAppName;
	}

	public static Object get(String strKey) {
		return CommonUtil.get(strKey);
	}

	public static void put(String strKey, Object objValue) {
		CommonUtil.put(strKey, objValue);
	}

	public static void put(String strKey, Object objValue, boolean fForceNewValue) {
		CommonUtil.put(strKey, objValue, fForceNewValue);
	}

	public static Object remove(String strKey) {
		Object obj = CommonUtil.get(strKey);
		CommonUtil.put(strKey, null);
		return obj;
	}

	public static void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		CommonUtil.addPropertyChangeListener(strPropertyName, listener);
	}

	public static String getString(String strKey) {
		return TextUtil.getText(strKey);
	}

	/**
	 * The text of <code>strKey</code>, or <code>strDefault</code> when the text bundle lacks it.
	 */
	public static String getString(String strKey, String strDefault) {
		String str = null;
		try {
			str = TextUtil.getText(strKey);
		} catch (Exception e) {
			// Missing bundle or key: the default is shown
		}
		return (str == null || str.isEmpty() || str.equals(strKey)) ? strDefault : str;
	}

	public static String getSystemEnvironmentValue(String strKey) {
		return System.getenv(strKey);
	}

	public static URL getURL(String strURL) throws MalformedURLException {
		return new URL(strURL);
	}

	//***********************************************************************************
	//****************************** MANAGERS AND FOLDERS
	//***********************************************************************************

	/**
	 * Sets the folder manager; the library's file and log helpers get it too.
	 */
	public static void setFolderManager(FolderManager mgr) {
		mmgrFolder = mgr;
		if (mgr instanceof IFolderManager) {
			FileUtil.setFolderManager((IFolderManager) mgr);
		}
	}

	public static File getLogFolder() {
		return mmgrFolder == null ? FileUtil.getLogFolder() : mmgrFolder.getLogFolder();
	}

	public static File getCacheFolder() {
		return mmgrFolder == null ? FileUtil.getCacheFolder() : mmgrFolder.getCacheFolder();
	}

	public static void setLogManager(ILogManager mgr) {
		mmgrLog = mgr;
	}

	public static ILogManager getLogManager() {
		return mmgrLog;
	}

	public static void setExternalToolManager(IExternalToolManager mgr) {
		mmgrExternalTool = mgr;
	}

	public static IExternalToolManager getExternalToolManager() {
		return mmgrExternalTool;
	}

	//***********************************************************************************
	//****************************** LOGGING
	//***********************************************************************************

	/**
	 * <code>true</code> when the log manager (or, before there is one, the library's logging)
	 * logs <code>level</code>.
	 */
	public static boolean isLogging(Level level) {
		if (mmgrLog != null) {
			return mmgrLog.isLogging(level);
		}
		return level.intValue() >= LogUtil.getLogLevel().intValue();
	}

	public static void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}

	public static void log(Level level, String strMessage, Throwable t) {
		if (mmgrLog != null) {
			mmgrLog.log(level, strMessage, t);
		} else if (t == null) {
			LogUtil.log(level, strMessage);
		} else {
			LogUtil.log(level, strMessage, t);
		}
	}

	/**
	 * The message as it is written to the log; <code>iMessageID</code> names the place that
	 * logs it.
	 */
	public static String getLogMessage(String strMessage, int iMessageID) {
		return strMessage;
	}

	public static String logWrapDiv(Level level, String strMessage, Throwable t) {
		return LogUtil.wrapDiv(level, strMessage, t);
	}

	public static String logWrapCollapsible(String strTitle, String strContent) {
		return LogUtil.wrapCollapsible(strTitle, strContent);
	}

	/**
	 * A java.util.logging logger that hands each record on to <code>listener</code>, so that the
	 * library's helpers can log where the caller logs. <code>null</code> gives <code>null</code>.
	 */
	private static Logger toLogger(final LogListener listener) {
		if (listener == null) {
			return null;
		}
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (listener.isLogging(record.getLevel())) {
					listener.log(record.getLevel(), record.getMessage(), record.getThrown());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return logger;
	}

	//***********************************************************************************
	//****************************** XML
	//***********************************************************************************

	public static Object getXPathResult(Element elRoot, String strXPath, NamespaceContext nsContext, QName returnType) throws XPathExpressionException, IllegalArgumentException {
		return StringUtil.getXPathResult(elRoot, strXPath, nsContext, returnType);
	}

	public static Document getXMLDocument(String strXML) throws IOException {
		return StringUtil.getXMLDocument(strXML);
	}

	public static Document getXMLDocument(String strXML, boolean fNSAware) throws IOException {
		return StringUtil.getXMLDocument(strXML, fNSAware);
	}

	public static Document getXMLDocument(String strXML, String strEnc) throws IOException {
		return StringUtil.getXMLDocument(strXML, strEnc);
	}

	public static Document getEmptyDocument(String strRootTag) throws IOException {
		return StringUtil.getEmptyDocument(strRootTag);
	}

	/**
	 * @return a new empty document, or null if no document builder can be made
	 */
	public static Document createXMLDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			log(Level.SEVERE, "Could not create XML document", e);
			return null;
		}
	}

	/**
	 * @return the root element of the XML text, or null if it cannot be parsed (callers test for null)
	 */
	public static Element string2Element(String strXML) {
		try {
			return StringUtil.getXMLDocument(strXML).getDocumentElement();
		} catch (IOException e) {
			log(Level.SEVERE, "Could not parse XML", e);
			return null;
		}
	}

	public static String formatXML(Node node) throws TransformerException {
		return StringUtil.formatXML(node);
	}

	public static String formatXML(Document doc) throws TransformerException {
		return StringUtil.formatXML(doc);
	}

	public static void writeXMLToFile(Document doc, File file) throws IOException {
		try {
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The text of <code>node</code>: its text and CDATA children, joined; <code>null</code> for
	 * no node.
	 */
	public static String getNodeValue(Node node) {
		if (node == null) {
			return null;
		}
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return node.getNodeValue();
		}
		StringBuilder str = new StringBuilder();
		NodeList lst = node.getChildNodes();
		for (int i = 0, iM = lst.getLength(); i < iM; i++) {
			if (lst.item(i).getNodeType() == Node.TEXT_NODE || lst.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
				str.append(lst.item(i).getNodeValue());
			}
		}
		return str.toString();
	}

	/**
	 * The value of attribute <code>strName</code>, "" when it is missing.
	 */
	public static String getNodeAttribute(Node node, String strName) {
		Node nodeAttr = (node == null || node.getAttributes() == null) ? null : node.getAttributes().getNamedItem(strName);
		return nodeAttr == null ? "" : nodeAttr.getNodeValue();
	}

	/**
	 * The direct child elements of <code>el</code> named <code>strTag</code>; all of them for a
	 * <code>null</code> tag.
	 */
	public static NodeList getChildElementsByTagName(Element el, String strTag) {
		final List<Node> lst = new ArrayList<Node>();
		NodeList lstChild = el.getChildNodes();
		for (int i = 0, iM = lstChild.getLength(); i < iM; i++) {
			Node node = lstChild.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && (strTag == null || strTag.equals(node.getNodeName()))) {
				lst.add(node);
			}
		}
		return new NodeList() {
			@Override
			public Node item(int index) {
				return index < 0 || index >= lst.size() ? null : lst.get(index);
			}

			@Override
			public int getLength() {
				return lst.size();
			}
		};
	}

	/**
	 * The <code>dynamicRow</code> elements directly under <code>elRoot</code>.
	 */
	public static List<Element> getDynamicRowElements(Element elRoot) {
		List<Element> lst = new ArrayList<Element>();
		NodeList lstRow = elRoot == null ? null : getChildElementsByTagName(elRoot, "dynamicRow");
		for (int i = 0, iM = lstRow == null ? 0 : lstRow.getLength(); i < iM; i++) {
			lst.add((Element) lstRow.item(i));
		}
		return lst;
	}

	/**
	 * One map a <code>dynamicRow</code> under <code>elRoot</code>: the row under "rowElement",
	 * and its attributes under their names.
	 */
	public static List<Map<String, Object>> getDynamicRows(Element elRoot) {
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
		for (Element el : getDynamicRowElements(elRoot)) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0, iM = el.getAttributes().getLength(); i < iM; i++) {
				map.put(el.getAttributes().item(i).getNodeName(), el.getAttributes().item(i).getNodeValue());
			}
			map.put("rowElement", el);
			lst.add(map);
		}
		return lst;
	}

	public static List<Map<String, Object>> getDynamicRows(String strXML) throws IOException {
		return getDynamicRows(strXML == null || strXML.isEmpty() ? null : getXMLDocument(strXML).getDocumentElement());
	}

	/**
	 * One map a <code>restrictionRow</code> directly under the root of <code>strXML</code>, with
	 * its "id", "invert" and "value" (the XML of the element inside its <code>value</code>).
	 */
	public static List<Map<String, String>> parseRestrictionData(String strXML) throws XPathExpressionException, IllegalArgumentException {
		List<Map<String, String>> lst = new ArrayList<Map<String, String>>();
		if (strXML == null || strXML.trim().isEmpty()) {
			return lst;
		}
		Element elRoot;
		try {
			elRoot = getXMLDocument(strXML).getDocumentElement();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		NodeList lstRow = getChildElementsByTagName(elRoot, "restrictionRow");
		for (int i = 0, iM = lstRow.getLength(); i < iM; i++) {
			Object[] rgRow = parseRestrictionRowData(lstRow.item(i));
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", (String) rgRow[0]);
			map.put("invert", String.valueOf(rgRow[1]));
			map.put("value", (String) rgRow[2]);
			lst.add(map);
		}
		return lst;
	}

	/**
	 * A restriction row as { id, invert (Boolean), value XML }.
	 */
	public static Object[] parseRestrictionRowData(Node node) {
		Element el = (Element) node;
		NodeList lstValue = getChildElementsByTagName(el, "value");
		NodeList lstValueChild = lstValue.getLength() == 0 ? null : getChildElementsByTagName((Element) lstValue.item(0), null);
		String strValue = null;
		try {
			strValue = lstValueChild == null ? null
					: lstValueChild.getLength() > 0 ? formatXML(lstValueChild.item(0)) : getNodeValue(lstValue.item(0));
		} catch (TransformerException e) {
			throw new IllegalArgumentException(e);
		}
		return new Object[] { el.hasAttribute("id") ? el.getAttribute("id") : null, Boolean.valueOf("true".equals(el.getAttribute("invert"))), strValue };
	}

	/**
	 * The e-mail setup XML (<code>emailSetup</code>) as a map: "to", "cc", "bcc" (comma lists),
	 * "subject", "body" and "attachments" (a list of file paths).
	 */
	public static Map<String, Object> parseEmailSetup(String strXML) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Element elRoot = getXMLDocument(strXML).getDocumentElement();
			map.put("to", joinNodeValues(elRoot, "./emailToList/emailAddress"));
			map.put("cc", joinNodeValues(elRoot, "./emailCCList/emailAddress"));
			map.put("bcc", joinNodeValues(elRoot, "./emailBCCList/emailAddress"));
			map.put("subject", getXPathResult(elRoot, "./emailSubject", null, XPathConstants.STRING));
			map.put("body", getXPathResult(elRoot, "./emailBody", null, XPathConstants.STRING));
			List<String> lst = new ArrayList<String>();
			NodeList lstAttachment = (NodeList) getXPathResult(elRoot, "./emailAttachmentList/*", null, XPathConstants.NODESET);
			for (int i = 0, iM = lstAttachment.getLength(); i < iM; i++) {
				lst.add(getNodeValue(lstAttachment.item(i)));
			}
			map.put("attachments", lst);
		} catch (IOException | XPathExpressionException | IllegalArgumentException e) {
			log(Level.WARNING, "Could not parse email setup", e);
		}
		return map;
	}

	private static String joinNodeValues(Element elRoot, String strXPath) throws XPathExpressionException {
		NodeList lst = (NodeList) getXPathResult(elRoot, strXPath, null, XPathConstants.NODESET);
		List<String> lstValue = new ArrayList<String>();
		for (int i = 0, iM = lst.getLength(); i < iM; i++) {
			lstValue.add(getNodeValue(lst.item(i)).trim());
		}
		return StringUtil.join(lstValue, ", ");
	}

	/**
	 * The database call setup XML as a map: the root's attributes ("callType" ...) and the text of
	 * each child element, under their names.
	 */
	public static Map<String, Object> parseDatabaseCallSetup(String strXML) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Element elRoot = getXMLDocument(strXML).getDocumentElement();
			for (int i = 0, iM = elRoot.getAttributes().getLength(); i < iM; i++) {
				map.put(elRoot.getAttributes().item(i).getNodeName(), elRoot.getAttributes().item(i).getNodeValue());
			}
			NodeList lst = getChildElementsByTagName(elRoot, null);
			for (int i = 0, iM = lst.getLength(); i < iM; i++) {
				map.put(lst.item(i).getNodeName(), getNodeValue(lst.item(i)));
				map.put(lst.item(i).getNodeName() + "Element", lst.item(i));
			}
		} catch (IOException e) {
			log(Level.WARNING, "Could not parse database call setup", e);
			return null;
		}
		return map;
	}

	//***********************************************************************************
	//****************************** STRINGS
	//***********************************************************************************

	/**
	 * <code>str</code> escaped so that it shows as text in the HTML logs.
	 */
	public static String string2safeXMLLog(String str) {
		return str == null ? "" : StringUtil.htmlEscape(str);
	}

	public static String string2safeXMLParameter(String str) {
		return str == null ? "" : StringUtil.xmlEscape(str);
	}

	/**
	 * <code>str</code> as an XML name: characters other than letters, digits, '.', '-' and '_'
	 * become '_', and a name that does not start with a letter or '_' gets a leading '_'.
	 */
	public static String string2safeXMLPropertyName(String str) {
		String strRes = (str == null ? "" : str).replaceAll("[^A-Za-z0-9._-]", "_");
		return strRes.matches("^[A-Za-z_].*") ? strRes : "_" + strRes;
	}

	public static String string2safeFileName(String str) {
		return StringUtil.fileNameEscape(str);
	}

	public static String string2safeFileName(String str, boolean fStrict) {
		return StringUtil.fileNameEscape(str, fStrict);
	}

	public static String string2safeFileName(String str, boolean fStrict, String strReplacement, boolean fAllowSlash) {
		return StringUtil.fileNameEscape(str, fStrict, strReplacement, fAllowSlash);
	}

	/**
	 * Text that may stand inside a CDATA section: each "]]>" is split over two sections.
	 */
	public static String encodeCDATA(String str) {
		return str == null ? "" : str.replace("]]>", "]]]]><![CDATA[>");
	}

	public static String decodeCDATA(String str) {
		return str == null ? null : str.replace("]]]]><![CDATA[>", "]]>");
	}

	public static String decodeXMLValue(String str) {
		return str == null ? null : str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	public static String htmlEscape(String str) {
		return StringUtil.htmlEscape(str);
	}

	public static String xmlEscape(String str, boolean fEscapeApostrophe) {
		String strRes = StringUtil.xmlEscape(str);
		return fEscapeApostrophe || strRes == null ? strRes : strRes.replace("&apos;", "'");
	}

	public static String join(Collection<?> col, String strDelimiter) {
		return StringUtil.join(col, strDelimiter);
	}

	public static List<String> separateList(String strBase, String strSep, boolean fRemoveDup, boolean fTrim) {
		return StringUtil.separateList(strBase, strSep, fRemoveDup, fTrim);
	}

	public static List<String> separateList(String strBase, String[] rgstrSep, boolean fRemoveDup, boolean fTrim) {
		return StringUtil.separateList(strBase, Arrays.asList(rgstrSep), fRemoveDup, fTrim);
	}

	public static String[] separate(String strBase, String strSep, boolean fTrim) {
		return StringUtil.separateList(strBase, strSep, false, fTrim).toArray(new String[0]);
	}

	/**
	 * The comma separated parts of <code>str</code>, where commas inside a macro (between '%'
	 * signs, or inside brackets) do not separate.
	 */
	public static List<String> getMacroCommaList(String str) {
		List<String> lst = new ArrayList<String>();
		if (str == null) {
			return lst;
		}
		StringBuilder strPart = new StringBuilder();
		boolean fMacro = false;
		int iBracket = 0;
		for (char ch : str.toCharArray()) {
			if (ch == '%') {
				fMacro = !fMacro;
			} else if (ch == '[' || ch == '(') {
				iBracket++;
			} else if ((ch == ']' || ch == ')') && iBracket > 0) {
				iBracket--;
			}
			if (ch == ',' && !fMacro && iBracket == 0) {
				if (strPart.toString().trim().length() > 0) lst.add(strPart.toString().trim());
				strPart.setLength(0);
			} else {
				strPart.append(ch);
			}
		}
		if (strPart.toString().trim().length() > 0) lst.add(strPart.toString().trim());
		return lst;
	}

	/**
	 * How <code>str</code> (the text after a '%') starts a macro of <code>rgstrMacro</code>: 1 when
	 * a macro name is followed by '%' (no parameters), 2 when it is followed by '[' (parameters up
	 * to "]%"), -1 when it starts no macro.
	 */
	public static int getMacroStartState(String str, String[] rgstrMacro) {
		for (int i = 0; str != null && i < rgstrMacro.length; i++) {
			if (str.startsWith(rgstrMacro[i]) && str.length() > rgstrMacro[i].length()) {
				char ch = str.charAt(rgstrMacro[i].length());
				if (ch == '%') return 1;
				if (ch == '[') return 2;
			}
		}
		return -1;
	}

	/**
	 * Tests <code>strValue</code> against the filter text <code>strFilter</code>: a filter that
	 * starts and ends with '/' is a regular expression, otherwise '*' and '?' are wildcards and
	 * a filter without wildcards matches text that contains it. Case is ignored.
	 */
	public static boolean filterText(String strFilter, String strValue) {
		if (strValue == null) {
			strValue = "";
		}
		if (strFilter == null || strFilter.isEmpty()) {
			return true;
		}
		if (strFilter.length() > 1 && strFilter.startsWith("/") && strFilter.endsWith("/")) {
			return java.util.regex.Pattern.compile(strFilter.substring(1, strFilter.length() - 1), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(strValue).find();
		}
		if (strFilter.indexOf('*') < 0 && strFilter.indexOf('?') < 0) {
			return strValue.toLowerCase().contains(strFilter.toLowerCase());
		}
		StringBuilder strRegex = new StringBuilder();
		for (char ch : strFilter.toCharArray()) {
			strRegex.append(ch == '*' ? ".*" : ch == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
		}
		return java.util.regex.Pattern.compile(strRegex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(strValue).matches();
	}

	public static String stringStrip(String str) {
		return StringUtil.strip(str);
	}

	public static String stringStrip(String str, String strReplacement) {
		return StringUtil.strip(str, strReplacement);
	}

	/**
	 * <code>str</code> without the control characters XML and the databases refuse (all below
	 * 32 but tab, line feed and carriage return).
	 */
	public static String trimIllegalCharacters(String str) {
		return str == null ? null : str.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
	}

	public static String filterDBValue(String str, boolean fMySQL) {
		return CommonUtil.filterDBValue(str, fMySQL);
	}

	/**
	 * With <code>fIllegalOnly</code> only the illegal characters go (the value is a statement
	 * parameter); otherwise the value is filtered for an SQL literal.
	 */
	public static String filterDBValue(String str, boolean fMySQL, boolean fIllegalOnly) {
		return fIllegalOnly ? (str == null ? "" : trimIllegalCharacters(str)) : CommonUtil.filterDBValue(str, fMySQL);
	}

	/**
	 * <code>str</code> for an SQL <code>like</code> literal: quotes filtered, and '%', '_' and
	 * '\' escaped with '\'.
	 */
	public static String escapeDatabaseLike(String str, boolean fMySQL) {
		return CommonUtil.filterDBValue(str, fMySQL).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	public static List<Integer> string2intList(List<String> lst) {
		List<Integer> lstRes = new ArrayList<Integer>();
		for (String str : lst == null ? new ArrayList<String>() : lst) {
			try {
				lstRes.add(Integer.valueOf(str.trim()));
			} catch (NumberFormatException e) {
				// Not a number: left out
			}
		}
		return lstRes;
	}

	public static String formatDecimals(double d, int iDecimals) {
		return String.format(java.util.Locale.ROOT, "%." + Math.max(0, iDecimals) + "f", d);
	}

	public static String getTime(String strFormat) {
		return CommonUtil.getTime(strFormat);
	}

	public static String getTime(long lTime, String strFormat) {
		return CommonUtil.getTime(lTime, strFormat);
	}

	public static String getTime(Date date, String strFormat) {
		return CommonUtil.getTime(date, strFormat);
	}

	public static String createUUID(int iMaxLength) {
		return CommonUtil.createUUID(iMaxLength);
	}

	public static String mapToHTMLTable(Map<?, ?> map) {
		return StringUtil.mapToHTMLTable(map);
	}

	/**
	 * Copies the entries of <code>mapSource</code> into <code>mapDest</code>; an entry already in
	 * <code>mapDest</code> is replaced only with <code>fOverwrite</code>.
	 */
	public static <K, V> void copyMap(Map<K, V> mapSource, Map<K, V> mapDest, boolean fOverwrite) {
		copyMap(mapSource, mapDest, fOverwrite, false);
	}

	/**
	 * As {@link #copyMap(Map, Map, boolean)}; with <code>fSkipNull</code> a <code>null</code>
	 * value is not copied.
	 */
	public static <K, V> void copyMap(Map<K, V> mapSource, Map<K, V> mapDest, boolean fOverwrite, boolean fSkipNull) {
		if (mapSource == null || mapDest == null) {
			return;
		}
		for (Map.Entry<K, V> entry : mapSource.entrySet()) {
			if ((fOverwrite || !mapDest.containsKey(entry.getKey())) && !(fSkipNull && entry.getValue() == null)) {
				mapDest.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public static byte[] string2Base64(String str, String strEnc) throws java.io.UnsupportedEncodingException {
		return Base64.getEncoder().encode(str.getBytes(strEnc));
	}

	public static String decodeBase64(String str) {
		return new String(Base64.getDecoder().decode(str.trim()), StandardCharsets.UTF_8);
	}

	public static String file2Base64(String strPath) throws IOException {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(strPath).toPath()));
	}

	public static String encodePassword(String str) {
		return StringUtil.encodePassword(str);
	}

	public static String decodePassword(String str) {
		return StringUtil.decodePassword(str);
	}

	/**
	 * Counts the letters in <code>str</code>, stopping at <code>iStopAtCount</code>.
	 */
	public static int getAlphaCharacterCount(String str, int iStopAtCount) {
		return CommonUtil.getAlphaCharacterCount(str, iStopAtCount);
	}

	//***********************************************************************************
	//****************************** FILES
	//***********************************************************************************

	public static File createTempFile(String strStart, String strEnd) throws IOException {
		return FileUtil.createTempFile(strStart, strEnd);
	}

	/**
	 * Deletes <code>file</code>, a folder with all it holds; logs to <code>logger</code>.
	 */
	public static boolean delete(File file, LogListener logger) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] rgfile = file.isDirectory() ? file.listFiles() : null;
		for (int i = 0; rgfile != null && i < rgfile.length; i++) {
			delete(rgfile[i], logger);
		}
		boolean fDeleted = file.delete();
		if (logger != null && logger.isLogging(Level.FINEST)) {
			logger.log(Level.FINEST, (fDeleted ? "Deleted " : "Could not delete ") + "<b>" + string2safeXMLLog(file.getPath()) + "</b>");
		}
		return fDeleted;
	}

	public static boolean copy(File fileSource, File fileDest) throws IOException {
		return FileUtil.copy(fileSource, fileDest);
	}

	public static boolean move(File fileSource, File fileDest) throws IOException {
		return FileUtil.move(fileSource, fileDest);
	}

	public static String readFile(File file) throws IOException {
		return FileUtil.readFile(file);
	}

	public static String readFile(File file, String strEnc) throws IOException {
		return FileUtil.readFile(file, strEnc);
	}

	public static void writeFile(File file, String str, String strEnc, boolean fAppend) throws IOException {
		FileUtil.writeFile(file.toPath(), str, strEnc == null ? Charset.defaultCharset() : Charset.forName(strEnc), fAppend);
	}

	public static void writeFile(File file, InputStream input, boolean fAppend) throws IOException {
		try (java.io.OutputStream out = new java.io.FileOutputStream(file, fAppend)) {
			input.transferTo(out);
		}
	}

	public static void writeFileBytes(File file, byte[] rgb, boolean fAppend) throws IOException {
		FileUtil.writeFileBytes(file, rgb, fAppend);
	}

	public static String deslashify(String strPath) {
		return FileUtil.deslashify(strPath);
	}

	public static boolean isHidden(File file) {
		return FileUtil.isHidden(file);
	}

	public static boolean isHidden(String strName) {
		return FileUtil.isHiddenFileName(strName);
	}

	public static String fileStem(String strName) {
		return StringUtil.fileStem(strName);
	}

	/**
	 * The suffix of <code>strName</code>, with the dot when <code>fWithDot</code>.
	 */
	public static String fileSuffix(String strName, boolean fWithDot) {
		String str = StringUtil.fileExtension(strName);
		return (fWithDot && str.length() > 0) ? "." + str : str;
	}

	public static String getFileSuffix(String strName) {
		return StringUtil.fileExtension(strName);
	}

	public static String[] convertFileSize(long lSize) {
		return CommonUtil.fileSize(lSize);
	}

	/**
	 * <code>true</code> when a file can be written in the folder <code>strPath</code> (it is
	 * created when missing).
	 */
	public static boolean checkFolderWrite(String strPath) {
		File folder = new File(strPath);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		try {
			File file = File.createTempFile("write", ".tmp", folder);
			return file.delete();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Creates <code>file</code> and its parents with the permissions <code>strMode</code>
	 * (e.g. "755"; left as they are on Windows).
	 */
	public static boolean mkdirs(File file, String strMode, LogListener logger) {
		boolean fRes = file.isDirectory() || file.mkdirs();
		if (fRes && !WIN && strMode != null) {
			try {
				StringBuilder str = new StringBuilder();
				for (char ch : strMode.substring(strMode.length() - 3).toCharArray()) {
					int i = ch - '0';
					str.append((i & 4) != 0 ? 'r' : '-').append((i & 2) != 0 ? 'w' : '-').append((i & 1) != 0 ? 'x' : '-');
				}
				Files.setPosixFilePermissions(file.toPath(), java.nio.file.attribute.PosixFilePermissions.fromString(str.toString()));
			} catch (Exception e) {
				if (logger != null) logger.log(Level.WARNING, "Could not set permissions " + strMode + " on <b>" + string2safeXMLLog(file.getPath()) + "</b>", e);
			}
		}
		return fRes;
	}

	/**
	 * Gives the copy <code>strDest</code> the file type and creator of <code>strSource</code>:
	 * only macOS has them.
	 */
	public static void changeFileTC(String strSource, String strDest) {
		if (!OSX) {
			return;
		}
		CommonUtil.executeCLI("sh", "-c", "command -v SetFile >/dev/null && SetFile -t \"$(GetFileInfo -t \"$0\" | tr -d '\\\"')\" -c \"$(GetFileInfo -c \"$0\" | tr -d '\\\"')\" \"$1\"", strSource, strDest);
	}

	/**
	 * { files, folders, hidden files, hidden folders, bytes } under <code>folder</code>.
	 */
	public static long[] calculateFolderSizes(IFileItem folder) {
		long[] rgl = new long[5];
		IFileItem[] rgfile = folder == null ? null : folder.listFiles();
		for (int i = 0; rgfile != null && i < rgfile.length; i++) {
			if (rgfile[i].isDirectory()) {
				rgl[rgfile[i].isHidden() ? 3 : 1]++;
				long[] rglSub = calculateFolderSizes(rgfile[i]);
				for (int j = 0; j < rgl.length; j++) rgl[j] += rglSub[j];
			} else {
				rgl[rgfile[i].isHidden() ? 2 : 0]++;
				rgl[4] += rgfile[i].fileSize();
			}
		}
		return rgl;
	}

	public static String getFileLogInfo(IFileItem file) {
		if (file == null) {
			return "-no file-";
		}
		return new StringBuilder("<b>").append(string2safeXMLLog(file.getFilePath())).append("</b>")
				.append(file.fileExists() ? ", " + file.fileSize() + " bytes, modified " + getTime(file.lastModified(), "yyyy-MM-dd HH:mm:ss") : ", does not exist")
				.toString();
	}

	public static String checksum(File file, ChecksumType type) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance(type.getName());
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			byte[] rgb = new byte[65536];
			for (int i; (i = in.read(rgb)) > 0;) digest.update(rgb, 0, i);
		}
		StringBuilder str = new StringBuilder();
		for (byte b : digest.digest()) str.append(String.format("%02x", b));
		return str.toString();
	}

	/**
	 * The number of pages of a PDF file, 0 for other files.
	 */
	public static int getFilePageCount(IFileItem file, LogListener logger) {
		try {
			Object obj = PDFUtil.getPDFInfo(file, logger).get("pageCount");
			return obj == null ? 0 : ((Number) obj).intValue();
		} catch (IOException e) {
			if (logger != null) logger.log(Level.FINE, "No page count for <b>" + string2safeXMLLog(file.getFilePath()) + "</b>", e);
			return 0;
		}
	}

	/**
	 * { width, height } of a file: for a PDF in millimetres from the first box of
	 * <code>strBoxes</code> (comma list) that the first page has; for an image in pixels, from
	 * ImageMagick's identify.
	 */
	public static float[] getFileDimension(IFileItem file, ImageMagick tool, String strBoxes, LogListener logger) {
		try {
			Map<String, Object> map = PDFUtil.getPDFInfo(file, logger);
			for (String strBox : separateList(strBoxes, ",", true, true)) {
				if (map.get(strBox) instanceof float[]) {
					return (float[]) map.get(strBox);
				}
			}
			return null;
		} catch (IOException e) {
			// Not a PDF: an image
		}
		try {
			ProcessResponse response = runCommand(logger, tool.getIdentifyPath(), "-format", "%w %h", file.getFilePath() + "[0]");
			String[] rgstr = response.getOutput() == null ? new String[0] : response.getOutput().trim().split("\\s+");
			return rgstr.length < 2 ? null : new float[] { Float.parseFloat(rgstr[0]), Float.parseFloat(rgstr[1]) };
		} catch (Exception e) {
			if (logger != null) logger.log(Level.WARNING, "Could not get dimension of <b>" + string2safeXMLLog(file.getFilePath()) + "</b>", e);
			return null;
		}
	}

	/**
	 * Points (1/72 inch) to millimetres.
	 */
	public static float pt2mm(float f) {
		return f * 25.4f / 72f;
	}

	/**
	 * The path data of an SVG <code>d</code> attribute made readable for the path parser:
	 * commands and numbers apart, and signs that start a number made separate values.
	 */
	public static String fixSVGPath(String str) {
		return str == null ? null : str.replaceAll("([A-Za-z])", " $1 ").replaceAll("(?<=[0-9.])-", " -").replaceAll(",", " ").replaceAll("\\s+", " ").trim();
	}

	//***********************************************************************************
	//****************************** PROCESSES AND THREADS
	//***********************************************************************************

	public static ProcessResponse runCommand(LogListener logger, String... rgstrCommand) {
		return convert(CommonUtil.runCommand(toLogger(logger), rgstrCommand));
	}

	public static ProcessResponse runCommandInFile(LogListener logger, String strCommand) throws IOException, InterruptedException {
		return runCommandInFile(logger, Arrays.asList(strCommand));
	}

	public static ProcessResponse runCommandInFile(LogListener logger, List<String> lstCommand) throws IOException, InterruptedException {
		return runCommandInFile(toLogger(logger), lstCommand, true, null, true);
	}

	/**
	 * Runs <code>lstCommand</code>, one line each, as a script file (a temporary file when
	 * <code>fileCommand</code> is <code>null</code>); waits for it with
	 * <code>fWaitForProcess</code>. <code>fDeleteFile</code> is kept for the callers: the
	 * script is removed unless "KeepProcessFiles" is set.
	 */
	public static ProcessResponse runCommandInFile(Logger logger, List<String> lstCommand, boolean fWaitForProcess, File fileCommand, boolean fDeleteFile) throws IOException, InterruptedException {
		return convert(fileCommand == null ? CommonUtil.runCommandInFile(logger, lstCommand, fWaitForProcess)
				: CommonUtil.runCommandInFile(logger, lstCommand, fWaitForProcess, fileCommand));
	}

	private static ProcessResponse convert(com.pelbera.ProcessResponse response) {
		return response == null ? null : new ProcessResponse(response.getProcessResult(), response.getOutput(), response.getError());
	}

	public static String[] executeCLI(String... rgstr) {
		return CommonUtil.executeCLI(rgstr);
	}

	public static void interruptAndWait(Thread thr) {
		CommonUtil.interruptAndWait(thr);
	}

	public static void setMainThreadGroup(ThreadGroup thrgrp) {
		CommonUtil.put("App.mainThreadGroup", thrgrp);
	}

	public static ThreadGroup getMainThreadGroup() {
		return (ThreadGroup) CommonUtil.get("App.mainThreadGroup");
	}

	public static void destroyThreadGroup(ThreadGroup thrgrp) {
		CommonUtil.destroyThreadGroup(thrgrp);
	}

	public static String getThreadStateName(Thread.State state) {
		return CommonUtil.getThreadStateName(state);
	}

	public static void setThreadNamePrefix(String str) {
		mstrThreadNamePrefix = str == null ? "" : str;
	}

	public static String getThreadNamePrevix() {
		return mstrThreadNamePrefix;
	}

	//***********************************************************************************
	//****************************** NETWORK
	//***********************************************************************************

	public static List<String> getAllLocalIP() {
		return CommonUtil.getAllLocalIP();
	}

	public static String selectPreferredPublicIP(List<String> lstIP, LogListener logger) {
		return CommonUtil.selectPreferredPublicIP(lstIP, toLogger(logger));
	}

	public static MultipartEntityBuilder createCargoEntityBuilder(LogListener logger) {
		return MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
	}

	public static void addCargoHttpTextParameter(MultipartEntityBuilder entity, String strName, String strValue, LogListener logger) {
		if (logger != null && logger.isLogging(Level.FINEST)) {
			logger.log(Level.FINEST, "HTTP parameter <b>" + string2safeXMLLog(strName) + "</b>: " + string2safeXMLLog(strValue));
		}
		entity.addTextBody(strName, strValue == null ? "" : strValue, ContentType.create("text/plain", StandardCharsets.UTF_8));
	}

	public static void addCargoHttpFileParameter(MultipartEntityBuilder entity, String strName, File file, LogListener logger) {
		if (logger != null && logger.isLogging(Level.FINEST)) {
			logger.log(Level.FINEST, "HTTP file parameter <b>" + string2safeXMLLog(strName) + "</b>: " + string2safeXMLLog(file.getPath()));
		}
		entity.addBinaryBody(strName, file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
	}

	//***********************************************************************************
	//****************************** SWING
	//***********************************************************************************

	public static TreePath getTreePath(TreeModel model, Object node) {
		List<Object> lst = new ArrayList<Object>();
		for (Object obj = node; obj != null; obj = obj instanceof TreeNode ? ((TreeNode) obj).getParent() : null) {
			lst.add(0, obj);
		}
		return new TreePath(lst.toArray());
	}

	private static boolean isModifierDown(int iMask) {
		java.awt.AWTEvent event = java.awt.EventQueue.getCurrentEvent();
		return event instanceof InputEvent && (((InputEvent) event).getModifiersEx() & iMask) != 0;
	}

	public static boolean isAltDown() {
		return isModifierDown(InputEvent.ALT_DOWN_MASK);
	}

	public static boolean isMetaDown() {
		return isModifierDown(InputEvent.META_DOWN_MASK);
	}

	public static boolean isControlDown() {
		return isModifierDown(InputEvent.CTRL_DOWN_MASK);
	}

	/**
	 * The stroke with Control in place of Command.
	 */
	public static KeyStroke getWinShortcut(KeyStroke stroke) {
		return swapModifier(stroke, InputEvent.META_DOWN_MASK, InputEvent.CTRL_DOWN_MASK);
	}

	/**
	 * The stroke with Command in place of Control.
	 */
	public static KeyStroke getMacShortcut(KeyStroke stroke) {
		return swapModifier(stroke, InputEvent.CTRL_DOWN_MASK, InputEvent.META_DOWN_MASK);
	}

	private static KeyStroke swapModifier(KeyStroke stroke, int iFrom, int iTo) {
		if (stroke == null || (stroke.getModifiers() & iFrom) == 0) {
			return stroke;
		}
		int iFromOld = iFrom == InputEvent.META_DOWN_MASK ? InputEvent.META_MASK : InputEvent.CTRL_MASK;
		return KeyStroke.getKeyStroke(stroke.getKeyCode(), (stroke.getModifiers() & ~iFrom & ~iFromOld) | iTo, stroke.isOnKeyRelease());
	}

	public static Color addColors(Color clr1, Color clr2) {
		return new Color(Math.min(255, clr1.getRed() + clr2.getRed()), Math.min(255, clr1.getGreen() + clr2.getGreen()),
				Math.min(255, clr1.getBlue() + clr2.getBlue()), clr1.getAlpha());
	}

	/**
	 * <code>true</code> when the perceived brightness of <code>clr</code> is below half.
	 */
	public static boolean isColorDark(Color clr) {
		return (clr.getRed() * 299 + clr.getGreen() * 587 + clr.getBlue() * 114) / 1000 < 128;
	}
}
