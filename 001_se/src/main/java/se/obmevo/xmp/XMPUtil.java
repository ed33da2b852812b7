/*
 * Reads and writes XMP metadata of files through an external command-line tool, and holds lookup
 * tables for XMP namespaces and properties. readXMP copies the input to a temporary file, has the
 * tool dump that copy's XMP into a second temporary file and returns the text; readXMPDoc parses
 * that text into a DOM. saveXMP works in the other direction: it serializes a DOM to a temporary
 * XML file, has the tool copy the XMP tags onto a temporary copy of the target, and then moves the
 * copy over the target. The IPTC contact-info helpers edit the DOM element of a jempbox XMPSchema
 * directly, and the static maps and the XMP_VALUES table, keyed by the namespace constants, give
 * display names, prefixes, schema class names and per-property types and limits.
 */
package se.obmevo.xmp;

import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.apache.jempbox.impl.XMLUtil;
import org.apache.jempbox.xmp.XMPSchema;
import org.apache.jempbox.xmp.XMPSchemaBasic;
import org.apache.jempbox.xmp.XMPSchemaDublinCore;
import org.apache.jempbox.xmp.XMPSchemaIptc4xmpCore;
import org.apache.jempbox.xmp.XMPSchemaPDF;
import org.apache.jempbox.xmp.XMPSchemaPhotoshop;
import org.apache.jempbox.xmp.XMPSchemaRightsManagement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.ProcessResponse;
import se.obmevo.core.FileWriteAccessException;
import se.obmevo.core.LUtil;
import se.obmevo.external.ExifTool;
import se.obmevo.util.LFileUtil;

/**
 * Every member is static, so callers reach the I/O helpers and lookup tables without an instance.
 */
public final class XMPUtil {
	/**
	 * These namespace URIs are the keys of the three lookup maps and the first column of
	 * XMP_VALUES. Lookups compare exact strings, so a trailing slash or # is part of the key.
	 */
	public static final String NS_BASIC = "http://ns.adobe.com/xap/1.0/"; //$NON-NLS-1$    
	public static final String NS_DC = "http://purl.org/dc/elements/1.1/"; //$NON-NLS-1$        
	public static final String NS_ELPICAL_CLARO = "http://www.elpical.com/claro/synt1.0/"; //$NON-NLS-1$        
	/**
	 * Differs from NS_ELPICAL_CLARO only by the trailing struct#, so the two are separate keys in
	 * every map.
	 */
	public static final String NS_ELPICAL_CLARO_STRUCT = "http://www.elpical.com/claro/synt1.0/struct#"; //$NON-NLS-1$        
	public static final String NS_EXIF = "http://ns.adobe.com/exif/1.0/"; //$NON-NLS-1$        
	public static final String NS_EXIF_AUX = "http://ns.adobe.com/exif/1.0/aux/"; //$NON-NLS-1$        
	public static final String NS_IPTC = "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/"; //$NON-NLS-1$    
	public static final String NS_PDF = "http://ns.adobe.com/pdf/1.3/"; //$NON-NLS-1$        
	public static final String NS_PS = "http://ns.adobe.com/photoshop/1.0/"; //$NON-NLS-1$        
	public static final String NS_RAW = "http://ns.adobe.com/camera-raw-settings/1.0/"; //$NON-NLS-1$        
	public static final String NS_RIGHTS = "http://ns.adobe.com/xap/1.0/rights/"; //$NON-NLS-1$        
	public static final String NS_TIFF = "http://ns.adobe.com/tiff/1.0/"; //$NON-NLS-1$    
	
	/**
	 * Returns one contact field from the first Iptc4xmpCore:CreatorContactInfo element under the
	 * schema, or null when that element or the field is missing. The field can be stored as an
	 * attribute or as a child element, and the attribute form wins when both exist. strProperty
	 * must match the qualified name exactly, prefix included.
	 */
	public final static String getIPTCContactInformation(XMPSchema schema, String strProperty) {
		// getElementsByTagName matches qualified names across all descendants, so the element is
		// found only when it carries exactly this prefix, however deep it sits.
		NodeList nodes = schema.getElement().getElementsByTagName("Iptc4xmpCore:CreatorContactInfo");
		Element elCI = null;
		String strResult = null;
		
		if (nodes.getLength() > 0) {
			// Only the first match is used. Any further CreatorContactInfo elements are ignored.
			elCI = (Element)nodes.item(0);
			// Attribute form is checked first, which mirrors how setIPTCContactInformation writes
			// a field into an element that has no children.
			if (elCI.hasAttribute(strProperty)) {
				strResult = elCI.getAttribute(strProperty);
			} else {
				// Element form: this searches descendants of the contact element, not only direct
				// children, and takes the first hit.
				nodes = elCI.getElementsByTagName(strProperty);
				if (nodes.getLength() > 0) {
					// The jempbox helper turns the element's text into the returned string.
					strResult = XMLUtil.getStringValue((Element)nodes.item(0));
				}
			}
		}
		
		nodes = null;
		elCI = null;
		
		// Stays null when there is no contact element, or when it holds neither an attribute nor
		// an element of that name.
		return strResult;
	}
	
	/**
	 * Convenience overload that sends log output only to the LogListener.
	 */
	public static String readXMP(IFileItem fileTmp, ExifTool tool, LogListener logger) throws IOException, InterruptedException {
		return readXMP(fileTmp, tool, logger, (Logger)null);
	}

	/**
	 * Convenience overload that sends log output only to the java.util.logging Logger.
	 */
	public static String readXMP(IFileItem fileTmp, ExifTool tool, Logger logger) throws IOException, InterruptedException {
		return readXMP(fileTmp, tool, null, logger);
	}

	/**
	 * Returns the XMP packet of fileTmp as a string by running the tool on a temporary copy, so
	 * the tool never touches the caller's file. Either logger may be null. Every message goes to
	 * each non-null logger. Throws IOException when the tool exits non-zero, and
	 * FileWriteAccessException naming the temp directory when temp files cannot be created.
	 */
	public static String readXMP(IFileItem fileTmp, ExifTool tool, LogListener logger, Logger logger2) throws IOException, InterruptedException {
		File fileTempXMP = null;
		IFileItem fileTmpInput = null;
		String strXML = null;
		ProcessResponse response = null;

		// The LogListener is asked isLogging first so the message string is only built when FINER
		// is enabled. The Logger is called directly and filters by its own level.
		if (logger != null && logger.isLogging(Level.FINER)) {
			logger.log(Level.FINER, "Reading XMP from file " + fileTmp.getFilePath()); //$NON-NLS-1$
		}
		if (logger2 != null) {
			logger2.log(Level.FINER, "Reading XMP from file " + fileTmp.getFilePath()); //$NON-NLS-1$
		}

		try {
			// Two temp files are used: one receives the tool's output, the other holds the copy of
			// the input the tool reads.
			fileTempXMP = LUtil.createTempFile("L-exifXMP", ".xmp"); //$NON-NLS-1$ //$NON-NLS-2$
			fileTmpInput = new FileItem(LUtil.createTempFile("L-exifXMP", ".tmp")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			if (logger != null && logger.isLogging(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Error reading XMP from file " + fileTmp.getFilePath(), e); //$NON-NLS-1$
			}
			if (logger2 != null) {
				logger2.log(Level.SEVERE, "Error reading XMP from file " + fileTmp.getFilePath(), e); //$NON-NLS-1$
			}
			// The IOException from temp-file creation is replaced by one that names
			// java.io.tmpdir, so the cause is not passed on.
			throw new FileWriteAccessException(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		}

		try {
			// The copy must finish before the command runs, because the command line names
			// fileTmpInput, not the caller's file.
			LFileUtil.copy(fileTmp, fileTmpInput, false, false, logger);
			// All paths are wrapped in double quotes so spaces survive. The tool's standard output
			// reaches fileTempXMP only through the > redirection written into the command line
			// itself.
			response = LUtil.runCommandInFile(logger, Arrays.asList(new String[] { "\"" + tool.getExecutablePath() + "\" -xmp -b \"" + fileTmpInput.getFilePath() + "\" > \"" + fileTempXMP.getPath() + "\"" }));
			// Any non-zero exit code counts as failure. The tool's error text becomes the
			// IOException message, and the finally block still removes both temp files.
			if (response.getProcessResult() != 0) {
				if (logger != null && logger.isLogging(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Error response reading XMP from file " + fileTmp.getFilePath() + ": " + response.getError()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (logger2 != null) {
					logger2.log(Level.SEVERE, "Error response reading XMP from file " + fileTmp.getFilePath() + ": " + response.getError()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				throw new IOException(response.getError());
			}

			// At FINER, each active logger triggers its own read of fileTempXMP, so with both
			// loggers the file is read three times in total.
			if (logger != null && logger.isLogging(Level.FINER)) {
				logger.log(Level.FINER, LUtil.logWrapCollapsible("XMP read from file " + fileTmp.getFilePath(), LUtil.string2safeXMLLog(LUtil.readFile(fileTempXMP)))); //$NON-NLS-1$
			}
			if (logger2 != null) {
				logger2.log(Level.FINER, LUtil.logWrapCollapsible("XMP read from file " + fileTmp.getFilePath(), LUtil.string2safeXMLLog(LUtil.readFile(fileTempXMP)))); //$NON-NLS-1$
			}
			// This read produces the return value. Whatever the tool wrote is returned as is, with
			// no parsing or validation here.
			strXML = LUtil.readFile(fileTempXMP);
		} finally {
			// Both temp files are removed whether the command succeeded or threw.
			fileTmpInput.deleteFile();
			LUtil.delete(fileTempXMP, logger);
		}

		fileTempXMP = null;
		fileTmpInput = null;
		response = null;

		return strXML;
	}

	/**
	 * Reads the XMP text as above and parses it with LUtil.getXMLDocument. Logging goes only to
	 * the LogListener, and read and parse errors propagate to the caller.
	 */
	public static Document readXMPDoc(IFileItem file, ExifTool tool, LogListener logger) throws IOException, InterruptedException {
		String strTmp = null;
		Document docXMP = null;

		strTmp = readXMP(file, tool, logger);
		docXMP = LUtil.getXMLDocument(strTmp);
		strTmp = null;

		return docXMP;
	}

	/**
	 * Convenience overload that logs only to the LogListener.
	 */
	public static void saveXMP(Document docXMP, IFileItem fileResult, ExifTool tool, String strConfigCustomFields, LogListener logger) throws FileNotFoundException, FileWriteAccessException, IOException,
			TransformerException {
		XMPUtil.saveXMP(docXMP, fileResult, tool, strConfigCustomFields, logger, (Logger) null);
	}

	/**
	 * Convenience overload that logs only to the java.util.logging Logger.
	 */
	public static void saveXMP(Document docXMP, IFileItem fileResult, ExifTool tool, String strConfigCustomFields, Logger logger) throws FileNotFoundException, FileWriteAccessException, IOException,
			TransformerException {
		XMPUtil.saveXMP(docXMP, fileResult, tool, strConfigCustomFields, null, logger);
	}

	/**
	 * Writes the XMP tags of docXMP into fileResult. The work is done on a temporary copy, and
	 * fileResult is only replaced by the final move, which runs only after the tool exits with 0.
	 * strConfigCustomFields, when non-empty, is written as a tool config file and passed with
	 * -config. When it is null or empty, no config is used.
	 */
	public static void saveXMP(Document docXMP, IFileItem fileResult, ExifTool tool, String strConfigCustomFields, LogListener logger, Logger logger2) throws FileNotFoundException, FileWriteAccessException, IOException,
			TransformerException {
		IFileItem fileTmp = null;
		File fileTmpConfig = null, fileTmpOriginal = null, fileTempXMP = null;
		ProcessResponse response = null;
		List<String> lstCmd = null;

		try {
			// Four temp names are prepared up front: the working copy, the config file, the XML
			// source and the backup name.
			fileTmp = new FileItem(LUtil.createTempFile("L-XMP-", ".tmp")); //$NON-NLS-1$ //$NON-NLS-2$
			fileTmpConfig = LUtil.createTempFile("L-XMP-", ".config"); //$NON-NLS-1$ //$NON-NLS-2$
			// This path is not created here. It names the backup the tool leaves next to the
			// working copy, derived by appending _original, so the finally block can delete it.
			fileTmpOriginal = new File(fileTmp.getFilePath() + "_original"); //$NON-NLS-1$
			fileTempXMP = LUtil.createTempFile("L-exifXMP", ".xml");
		} catch (IOException e) {
			// As in readXMP, any temp-file failure is reported as lack of write access to
			// java.io.tmpdir.
			throw new FileWriteAccessException(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		}

		try {
			// The working copy starts as a copy of the target, so tags not carried by docXMP stay
			// as they were in the file.
			LFileUtil.copy(fileResult, fileTmp, false, false, logger);

			// The DOM is serialized to a file because the tool reads tags from a file, not from
			// memory.
			LUtil.writeXMLToFile(docXMP, fileTempXMP);

			// The config temp file is always created but only filled and passed to the tool when
			// custom fields are given. Otherwise it stays unused until the finally block deletes
			// it.
			if (strConfigCustomFields != null && strConfigCustomFields.length() > 0) {
				LUtil.writeFile(fileTmpConfig, strConfigCustomFields, "UTF-8", false); //$NON-NLS-1$
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Extra Exif config file written:<br />" + strConfigCustomFields); //$NON-NLS-1$
				}
				if (logger2 != null) {
					logger2.log(Level.FINER, "Extra Exif config file written:<br />" + strConfigCustomFields); //$NON-NLS-1$
				}
			} else {
				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "No extra Exif config file "); //$NON-NLS-1$
				}
				if (logger2 != null) {
					logger2.log(Level.FINER, "No extra Exif config file "); //$NON-NLS-1$
				}
			}

			// exiftool -config file.config -struct -tagsfromfile file.xml "-xmp:all>all:all" file.tmp
			try {
				// One command string is built. -tagsfromfile takes tags from the serialized XML,
				// and "-xmp:all>all:all" copies every XMP tag into the matching tags of the
				// working copy, which the tool edits in place.
				lstCmd = Arrays.asList(new String[] { "\"" + tool.getExecutablePath() + "\"" + ((strConfigCustomFields != null && strConfigCustomFields.length() > 0) ? " -config \"" + fileTmpConfig.getPath() + "\"" : "") + " -struct"
						+ " -tagsfromfile \"" + fileTempXMP.getPath() + "\" \"-xmp:all>all:all\" \"" + fileTmp.getFilePath() + "\"" });
				// The response can be null here, and the check below treats a null response as a
				// failure.
				response = LUtil.runCommandInFile(logger, lstCmd);

				if (logger != null && logger.isLogging(Level.FINER)) {
					logger.log(Level.FINER, "Runs " + StringUtil.join(lstCmd, " ")
							+ (response == null ? "" : "; result: " + response.getProcessResult() + "; output: " + response.getOutput() + "; error: " + response.getError()));
				}
				if (logger2 != null) {
					logger2.log(Level.FINER, "Runs " + StringUtil.join(lstCmd, " ")
							+ (response == null ? "" : "; result: " + response.getProcessResult() + "; output: " + response.getOutput() + "; error: " + response.getError()));
				}
			} catch (InterruptedException e) {
				// saveXMP does not declare InterruptedException, so an interrupt is only logged
				// here. response then stays null, and the check below turns it into an IOException
				// with a null message.
				if (logger != null && logger.isLogging(Level.WARNING)) {
					logger.log(Level.WARNING, "Could not check external tool with <b>" + LUtil.join(lstCmd, "<br />") + "</b>");
				}
				if (logger2 != null) {
					logger2.log(Level.WARNING, "Could not check external tool with <b>" + LUtil.join(lstCmd, "<br />") + "</b>");
				}
			}

			// A null response or a non-zero exit aborts before the move, so fileResult keeps its
			// earlier contents.
			if (response == null || response.getProcessResult() != 0) {
				throw new IOException(response == null ? null : response.getError());
			}

			// Replaces the caller's file with the edited working copy. This is the only step that
			// writes to fileResult.
			LFileUtil.move(fileTmp, fileResult, false, logger);
		} finally {
			// The working copy is deleted even after a successful move. Cleanup runs in every
			// case, so none of the four temp files should outlive the call.
			fileTmp.deleteFile();
			LUtil.delete(fileTempXMP, logger);
			// backup copy left behind by exiftool
			LUtil.delete(fileTmpOriginal, logger);
			// The config file is deleted even when it was never written.
			LUtil.delete(fileTmpConfig, logger);
		}

		fileTmp = null;
		fileTmpConfig = null;
		fileTmpOriginal = null;
		fileTempXMP = null;
		response = null;
		lstCmd = null;
	}
	
	/**
	 * Sets or removes one contact field on the first Iptc4xmpCore:CreatorContactInfo element of
	 * the schema. A null strValue removes the field. A non-null value updates the existing
	 * attribute or element form, or adds a new one, creating the contact element if needed.
	 */
	public final static void setIPTCContactInformation(XMPSchema schema, String strProperty, String strValue) {
		Element elRoot = schema.getElement(), elTmp = null;
		NodeList nodes = elRoot.getElementsByTagName("Iptc4xmpCore:CreatorContactInfo"), lstTmp = null;
		Element elCI = null;
		
		// As in the getter, only the first matching element is edited.
		if (nodes.getLength() > 0) {
			elCI = (Element)nodes.item(0);
		}
		
		// Removal does nothing when there is no contact element. Both the attribute and any
		// same-named descendant elements are removed, so whichever form held the value is gone.
		if (strValue == null) {
			if (elCI != null) {
				elCI.removeAttribute(strProperty);
				lstTmp = elCI.getElementsByTagName(strProperty);
				for (int i=0; i < lstTmp.getLength(); ++i) {
					elCI.removeChild(lstTmp.item(i));
				}
			}
		} else {
			// The new element is made with createElement, not createElementNS, and appended as the
			// last child of the schema element.
			if (elCI == null) {
				elCI = elRoot.getOwnerDocument().createElement("Iptc4xmpCore:CreatorContactInfo");
				elRoot.appendChild(elCI);
			}
			
			// An existing attribute is overwritten in place, so the field keeps the attribute
			// form.
			if (elCI.hasAttribute(strProperty)) {
				elCI.setAttribute(strProperty, strValue);
			} else if (elCI.hasChildNodes()) {
				lstTmp = elCI.getElementsByTagName(strProperty);
				if (lstTmp.getLength() > 0) {
					elTmp = (Element)lstTmp.item(0);
					// setTextContent replaces all children of the field element with a single text
					// node holding strValue.
					elTmp.setNodeValue(strValue);
					elTmp.setTextContent(strValue);
				} else {
					// The new child has the bare strProperty name, so the caller's string, prefix
					// included, becomes the element's qualified name.
					elTmp = elRoot.getOwnerDocument().createElement(strProperty);
					XMLUtil.setStringValue(elTmp, strValue);
					elCI.appendChild(elTmp);
				}
			} else {
				// A contact element with no children gets attributes. Example: a freshly created
				// element has neither attribute nor children, so the first field and every later
				// field, while no child exists, land here as attributes.
				elCI.setAttribute(strProperty, strValue);
			}
		}

		elRoot = null;
		nodes = null;
		lstTmp = null;
		elCI = null;
		elTmp = null;
	}
	

	/**
	 * Maps each namespace URI to a display name. Like the two maps below, it holds the same twelve
	 * namespace keys and is a public, mutable HashMap filled once during class initialization.
	 */
	public static Map<String, String> XMP_NS_URI_HUMAN = new HashMap<String, String>();

	/**
	 * Maps each namespace URI to its usual prefix, for example NS_TIFF to tiff. It is assigned in
	 * the static block below, so it is null only until class initialization finishes.
	 */
	public static Map<String, String> XMP_NS_URI_PREFIX;

	/**
	 * Maps each namespace URI to a jempbox schema class name as a string. Namespaces without a
	 * dedicated jempbox class map to the generic XMPSchema.
	 */
	public static Map<String, String> XMP_NS_URI_SCHEMA_CLASS;

	static {
		// Insertion order does not matter, since HashMap keeps no order. Each namespace constant
		// appears once per map.
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_BASIC, "Basic XMP");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_DC, "Dublin Core");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_ELPICAL_CLARO, "Elpical Claro");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_ELPICAL_CLARO_STRUCT, "Elpical Claro Struct");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_EXIF, "Exif");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_EXIF_AUX, "Exif+");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_IPTC, "IPTC");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_PDF, "PDF");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_PS, "Photoshop");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_RAW, "Raw");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_RIGHTS, "Rights");
		XMP_NS_URI_HUMAN.put(XMPUtil.NS_TIFF, "TIFF");

		XMP_NS_URI_PREFIX = new HashMap<String, String>();
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_BASIC, "xmp");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_DC, "dc");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_ELPICAL_CLARO, "claro");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_ELPICAL_CLARO_STRUCT, "clst");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_EXIF, "exif");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_EXIF_AUX, "aux");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_IPTC, "Iptc4xmpCore");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_PDF, "pdf");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_PS, "photoshop");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_RAW, "crs");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_RIGHTS, "xmpRights");
		XMP_NS_URI_PREFIX.put(XMPUtil.NS_TIFF, "tiff");

		XMP_NS_URI_SCHEMA_CLASS = new HashMap<String, String>();
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_BASIC, XMPSchemaBasic.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_DC, XMPSchemaDublinCore.class.getName());
		// Five namespaces fall back to plain XMPSchema: both claro namespaces, exif, aux, crs and
		// tiff.
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_ELPICAL_CLARO, XMPSchema.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_ELPICAL_CLARO_STRUCT, XMPSchema.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_EXIF, XMPSchema.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_EXIF_AUX, XMPSchema.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_IPTC, XMPSchemaIptc4xmpCore.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_PDF, XMPSchemaPDF.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_PS, XMPSchemaPhotoshop.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_RAW, XMPSchema.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_RIGHTS, XMPSchemaRightsManagement.class.getName());
		XMP_NS_URI_SCHEMA_CLASS.put(XMPUtil.NS_TIFF, XMPSchema.class.getName());
	}

	/**
	 * Column indexes into each XMP_VALUES row. Index 2 holds keys such as xmpTagBaseURL and has no
	 * constant here.
	 */
	public static final int XMP_NS_URI = 0;

	/**
	 * Column of the local property name within its namespace, for example CreateDate.
	 */
	public static final int XMP_PROPERTY_NAME = 1;

	/**
	 * Column of the display label.
	 */
	public static final int XMP_PROPERTY_HUMAN_NAME = 3;

	/**
	 * Column of the value type, stored as the string form of an XMPDataType value.
	 */
	public static final int XMP_VALUE_TYPE = 4;

	/**
	 * Column of the allowed values. Two forms appear: comma-separated values such as 0,1,2 and
	 * colon-separated pairs such as -100:100. Empty when the row gives none.
	 */
	public static final int XMP_VALUE_LIMIT = 5;

	/**
	 * Each row has six strings: namespace, property name, key, label, type and limit, read through
	 * the index constants above. Rows are grouped by namespace but not sorted. The key column
	 * repeats across namespaces (xmpTagTitle for both xmp:Title and dc:title, xmpTagKeywords for
	 * dc:subject and pdf:Keywords), so only namespace plus property name identifies a row.
	 */
	public static final String[][] XMP_VALUES = {
		{ NS_BASIC, "BaseURL", "xmpTagBaseURL", "Base URL", XMPDataType.STRING.getValue() + "", "" },
		{ NS_BASIC, "CreateDate", "xmpTagCreateDate", "Create date", XMPDataType.DATE.getValue() + "", "" },
		{ NS_BASIC, "CreatorTool", "xmpTagCreatorTool", "Creator tool", XMPDataType.STRING.getValue() + "", "" },
		{ NS_BASIC, "Identifier", "xmpTagIdentifier", "Identifier", XMPDataType.BAG.getValue() + "", "" },
		{ NS_BASIC, "Label", "xmpTagLabel", "Label", XMPDataType.STRING.getValue() + "", "" },
		{ NS_BASIC, "MetadataDate", "xmpTagMetadataDate", "Metadata date", XMPDataType.DATE.getValue() + "", "" },
		{ NS_BASIC, "ModifyDate", "xmpTagModifyDate", "Modify date", XMPDataType.DATE.getValue() + "", "" },
		{ NS_BASIC, "Nickname", "xmpTagNickname", "Nickname", XMPDataType.STRING.getValue() + "", "" },
		{ NS_BASIC, "Rating", "xmpTagRating", "Rating", XMPDataType.INT.getValue() + "", "" }, 
		{ NS_BASIC, "Title", "xmpTagTitle", "Title", XMPDataType.STRING.getValue() + "", "" },
		{ NS_ELPICAL_CLARO, "Channel", "xmpClaroChannel", "Channel", XMPDataType.STRING.getValue() + "", "" },
		{ NS_ELPICAL_CLARO, "InspectedBy", "xmpClaroInspectedBy", "Inspected by", XMPDataType.STRING.getValue() + "", "" },
		{ NS_ELPICAL_CLARO, "InspectedFile", "xmpClaroInspectedFile", "Inspected file", XMPDataType.STRING.getValue() + "", "" },
		{ NS_ELPICAL_CLARO, "SubFolder", "xmpClaroSubFolder", "Sub folder", XMPDataType.STRING.getValue() + "", "" },
		{ NS_ELPICAL_CLARO, "Version", "xmpClaroVersion", "Version", XMPDataType.STRING.getValue() + "", "" }, 
		{ NS_ELPICAL_CLARO_STRUCT, "ApplyBluetone", "xmpClaroStructApplyBluetone", "Apply blue tone", XMPDataType.STRING.getValue(), "true,false" },
		{ NS_DC, "description", "xmpTagDescription", "Caption/Description", XMPDataType.LANGUAGE.getValue() + "", "" },
		{ NS_DC, "contributor", "xmpTagContributor", "Contributor", XMPDataType.BAG.getValue() + "", "" },
		{ NS_DC, "rights", "xmpTagRights", "Copyright notice", XMPDataType.LANGUAGE.getValue() + "", "" }, 
		{ NS_DC, "coverage", "xmpTagCoverage", "Coverage", XMPDataType.STRING.getValue() + "", "" },
		{ NS_DC, "creator", "xmpTagCreator", "Creator", XMPDataType.SEQ_STRING.getValue() + "", "" },
		{ NS_DC, "date", "xmpTagDate", "Date", XMPDataType.SEQ_DATE.getValue() + "", "" },
		{ NS_DC, "format", "xmpTagFormat", "Format", XMPDataType.STRING.getValue() + "", "" },
		{ NS_DC, "identifier", "xmpTagIdentifier", "Identifier", XMPDataType.STRING.getValue() + "", "" },
		{ NS_DC, "subject", "xmpTagKeywords", "Keywords", XMPDataType.BAG.getValue() + "", "" },
		{ NS_DC, "language", "xmpTagLanguage", "Language", XMPDataType.BAG.getValue() + "", "" },
		{ NS_DC, "publisher", "xmpTagPublisher", "Publisher", XMPDataType.BAG.getValue() + "", "" },
		{ NS_DC, "relation", "xmpTagRelation", "Relation", XMPDataType.BAG.getValue() + "", "" },
		{ NS_DC, "source", "xmpTagSource", "Source", XMPDataType.STRING.getValue() + "", "" },
		{ NS_DC, "title", "xmpTagTitle", "Title", XMPDataType.LANGUAGE.getValue() + "", "" },
		{ NS_DC, "type", "xmpTagType", "Type", XMPDataType.BAG.getValue() + "", "" },
		{ NS_EXIF, "ApertureValue", "xmpTagApertureValue", "Lens aperture", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "BrightnessValue", "xmpTagBrightnessValue", "Brightness", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "ColorSpace", "xmpTagColorSpace", "Colorspace", XMPDataType.INT.getValue() + "", "1,65535" },
		{ NS_EXIF, "Contrast", "xmpTagContrast", "Contrast", XMPDataType.INT.getValue() + "", "0,1,2" },
		{ NS_EXIF, "CustomRendered", "xmpTagCustomRendered", "Custom rendered", XMPDataType.INT.getValue() + "", "0,1" },
		{ NS_EXIF, "DateTimeOriginal", "xmpTagDateTimeOriginal", "Date and time original", XMPDataType.DATE.getValue() + "", "" },
		{ NS_EXIF, "DateTimeDigitized", "xmpTagDateTimeDigitized", "Date and time digitized", XMPDataType.DATE.getValue() + "", "" },
		{ NS_EXIF, "DigitalZoomRatio", "xmpTagDigitalZoomRatio", "Digital zoom ratio", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "ExposureBiasValue", "xmpTagExposureBiasValue", "Exposure bias value", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "ExposureIndex", "xmpTagExposureIndex", "Exposure index", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "ExposureMode", "xmpTagExposureMode", "Exposure mode", XMPDataType.INT.getValue() + "", "0,1,2" },
		{ NS_EXIF, "ExposureProgram", "xmpTagExposureProgram", "Exposure program", XMPDataType.INT.getValue() + "", "0,1,2,3,4,5,6,7,8" },
		{ NS_EXIF, "ExposureTime", "xmpTagExposureTime", "Exposure time", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "FileSource", "xmpTagFileSource", "File source", XMPDataType.INT.getValue() + "", "3" },
		{ NS_EXIF, "FNumber", "xmpTagFNumber", "F number", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "FocalLength", "xmpTagFocalLength", "Focal length", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "FocalLengthIn35mmFilm", "xmpTagFocalLength35mm", "Focal length (35 mm)", XMPDataType.INT.getValue() + "", "" },
		{ NS_EXIF, "FocalPlaneResolutionUnit", "xmpTagFocalPlaneResolutionUnit", "Focal plane resolution unit", XMPDataType.INT.getValue() + "", "2,3" },
		{ NS_EXIF, "FocalPlaneXResolution", "xmpTagFocalPlaneXResolution", "Focal plane x resolution", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "FocalPlaneYResolution", "xmpTagFocalPlaneYResolution", "Focal plane y resolution", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GainControl", "xmpTagGainControl", "Gain control", XMPDataType.INT.getValue() + "", "0,1,2,3,4" },
		{ NS_EXIF, "GPSAltitude", "xmpTagGPSAltitude", "GPS altitude", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSAltitudeRef", "xmpTagGPSAltitudeRef", "GPS altitude reference", XMPDataType.INT.getValue() + "", "0,1" },
		{ NS_EXIF, "GPSAreaInformation", "xmpTagGPSAreaInformation", "GPS area information", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSDestDistance", "xmpTagGPSDestDistance", "GPS destination distance", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSDifferential", "xmpTagGPSDifferential", "GPS differential", XMPDataType.INT.getValue() + "", "0,1" },
		{ NS_EXIF, "GPSDOP", "xmpTagGPSDOP", "GPS degree of precision", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSLatitude", "xmpTagGPSLatitude", "GPS latitude", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSLongitude", "xmpTagGPSLongitude", "GPS longitude", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSMapDatum", "xmpTagGPSMapDatum", "Geodetic survey data", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSProcessingMethod", "xmpTagGPSProcessingMethod", "GPS processing method", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSSatellites", "xmpTagGPSSatellites", "GPS satellites", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "GPSSpeed", "xmpTagGPSSpeed", "Speed of GPS receiver movement", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "ImageUniqueID", "xmpTagImageUniqueID", "Image unique ID", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "LightSource", "xmpTagLightSource", "Light source", XMPDataType.INT.getValue() + "", "0,1,2,3,4,9,10,11,12,13,14,15,17,18,19,20,21,22,23,24,255" },
		{ NS_EXIF, "MaxApertureValue", "xmpTagMaxApertureValue", "Smallest F number of lens, in APEX", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "MeteringMode", "xmpTagMeteringMode", "Metering mode", XMPDataType.INT.getValue() + "", "0,1,2,3,4,5,6,255" },
		{ NS_EXIF, "PixelXDimension", "xmpTagPixelXDimension", "Image width", XMPDataType.INT.getValue() + "", "" },
		{ NS_EXIF, "PixelYDimension", "xmpTagPixelYDimension", "Image height", XMPDataType.INT.getValue() + "", "" },
		{ NS_EXIF, "RelatedSoundFile", "xmpTagRelatedSoundFile", "Related sound file", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "Saturation", "xmpTagSaturation", "Saturation", XMPDataType.INT.getValue() + "", "0,1,2" },
		{ NS_EXIF, "SceneCaptureType", "xmpTagSceneCaptureType", "Scene capture type", XMPDataType.INT.getValue() + "", "0,1,2,3" },
		{ NS_EXIF, "SceneType", "xmpTagSceneType", "Scene type", XMPDataType.INT.getValue() + "", "1" },
		{ NS_EXIF, "SensingMethod", "xmpTagSensingMethod", "Sensing method", XMPDataType.INT.getValue() + "", "1,2,3,4,5,6,7,8" },
		{ NS_EXIF, "Sharpness", "xmpTagSharpness", "Sharpness", XMPDataType.INT.getValue() + "", "0,1,2" },
		{ NS_EXIF, "ShutterSpeedValue", "xmpTagShutterSpeedValue", "Shutter speed value", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "SpectralSensitivity", "xmpTagSpectralSensitivity", "Spectral sensitivity", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF, "UserComment", "xmpTagUserComment", "User comment", XMPDataType.LANGUAGE.getValue() + "", "" },
		{ NS_EXIF, "WhiteBalance", "xmpTagWhiteBalance", "White balance", XMPDataType.INT.getValue() + "", "0,1" },
		{ NS_EXIF_AUX, "Lens", "xmpTagLens", "Lens", XMPDataType.STRING.getValue() + "", "" },
		{ NS_EXIF_AUX, "SerialNumber", "xmpTagSerailNumber", "Serial number", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PDF, "Keywords", "xmpTagKeywords", "Keywords", XMPDataType.STRING.getValue() + "", "" }, 
		{ NS_PDF, "PDFVersion", "xmpTagPDFVersion", "PDF version", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PDF, "Producer", "xmpTagProducer", "Producer", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PDF, "Trapped", "xmpTagTrapped", "Trapped", XMPDataType.BOOLEAN.getValue() + "", "" },
		{ NS_PS, "AncestorID", "xmpTagAncestorID", "Ancestor ID (URI)", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "AuthorsPosition", "xmpTagCreatorsJobTitle", "Creator's job title", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "CaptionWriter", "xmpTagCaptionWriter", "Caption/Description writer", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "Category", "xmpTagCategory", "Category", XMPDataType.STRING.getValue() + "", "3" }, 
		{ NS_PS, "City", "xmpTagCity", "City", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "ColorMode", "xmpTagColorMode", "Color mode", XMPDataType.INT.getValue() + "", "0,1,2,3,4,7,8,9" },
		{ NS_PS, "Country", "xmpTagCountry", "Country", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "Credit", "xmpTagCreditLine", "Credit line", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "DateCreated", "xmpTagDateCreated", "Date created", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "Headline", "xmpTagHeadline", "Headline", XMPDataType.STRING.getValue() + "", "" }, 
		{ NS_PS, "History", "xmpTagHistory", "History", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "ICCProfile", "xmpTagICCProfile", "ICC profile", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "Instructions", "xmpTagInstructions", "Instructions", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "Source", "xmpTagSource", "Source", XMPDataType.STRING.getValue() + "", "" }, 
		{ NS_PS, "State", "xmpTagState", "Province/State", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "SupplementalCategories", "xmpTagSupplementalCategories", "Supplemental categories", XMPDataType.BAG.getValue() + "", "" },
		{ NS_PS, "TransmissionReference", "xmpTagJobIdentifier", "Job identifier", XMPDataType.STRING.getValue() + "", "" },
		{ NS_PS, "Urgency", "xmpTagUrgency", "Urgency", XMPDataType.INT.getValue() + "", "1:8" }, 
		{ NS_RAW, "AutoBrightness", "xmpTagAutoBrightness", "Auto brightness", XMPDataType.BOOLEAN.getValue() + "", "" },
		{ NS_RAW, "AutoContrast", "xmpTagAutoContrast", "Auto contrast", XMPDataType.BOOLEAN.getValue() + "", "" },
		{ NS_RAW, "AutoExposure", "xmpTagAutoExposure", "Auto exposure", XMPDataType.BOOLEAN.getValue() + "", "" },
		{ NS_RAW, "AutoShadows", "xmpTagAutoShadows", "Auto shadows", XMPDataType.BOOLEAN.getValue() + "", "" },
		{ NS_RAW, "BlueHue", "xmpTagBlueHue", "Blue hue", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "BlueSaturation", "xmpTagBlueSaturation", "Blue saturation", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "Brightness", "xmpTagBrightness", "Brightness", XMPDataType.INT.getValue() + "", "0:150" },
		{ NS_RAW, "CameraProfile", "xmpTagCameraProfile", "Camera profile", XMPDataType.STRING.getValue() + "", "" },
		{ NS_RAW, "ChromaticAberrationB", "xmpTagChromaticAberrationB", "Chromatic aberration, fix blue/yellow fringe", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "ChromaticAberrationR", "xmpTagChromaticAberrationR", "Chromatic aberration, fix red/cyan fringe", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "ColorNoiseReduction", "xmpTagColorNoiseReduction", "Color noise reduction", XMPDataType.INT.getValue() + "", "0:100" },
		{ NS_RAW, "Contrast", "xmpTagContrast", "Contrast", XMPDataType.INT.getValue() + "", "-50:100" },
		{ NS_RAW, "CropTop", "xmpTagCropTop", "Crop top", XMPDataType.REAL.getValue() + "", "" }, 
		{ NS_RAW, "CropLeft", "xmpTagCropLeft", "Crop left", XMPDataType.REAL.getValue() + "", "" }, 
		{ NS_RAW, "CropBottom", "xmpTagCropBottom", "Crop bottom", XMPDataType.REAL.getValue() + "", "" }, 
		{ NS_RAW, "CropRight", "xmpTagCropRight", "Crop right", XMPDataType.REAL.getValue() + "", "" }, 
		{ NS_RAW, "CropAngle", "xmpTagCropAngle", "Crop angle", XMPDataType.REAL.getValue() + "", "" }, 
		{ NS_RAW, "CropWidth", "xmpTagCropWidth", "Crop width", XMPDataType.REAL.getValue() + "", "" }, 
		{ NS_RAW, "CropHeight", "xmpTagCropHeight", "Crop height", XMPDataType.REAL.getValue() + "", "" }, 
		{ NS_RAW, "CropUnits", "xmpTagCropUnits", "Crop units", XMPDataType.INT.getValue() + "", "0,1,2" },
		{ NS_RAW, "Exposure", "xmpTagExposure", "Exposure", XMPDataType.REAL.getValue() + "", "" },
		{ NS_RAW, "GreenHue", "xmpTagGreenHue", "Green hue", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "GreenSaturation", "xmpTagGreenSaturation", "Green saturation", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "HasCrop", "xmpTagHasCrop", "Has crop", XMPDataType.BOOLEAN.getValue() + "", "" },
		{ NS_RAW, "HasSettings", "xmpTagHasSettings", "Has settings", XMPDataType.BOOLEAN.getValue() + "", "" },
		{ NS_RAW, "LuminanceSmoothing", "xmpTagLuminanceSmoothing", "Luminance smoothing", XMPDataType.INT.getValue() + "", "0:100" },
		{ NS_RAW, "RawFileName", "xmpTagRawFileName", "Raw file name", XMPDataType.STRING.getValue() + "", "" },
		{ NS_RAW, "RedHue", "xmpTagRedHue", "Red hue", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "RedSaturation", "xmpTagRedSaturation", "Red saturation", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "Saturation", "xmpTagSaturation", "Saturation", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "Shadows", "xmpTagShadows", "Shadows", XMPDataType.INT.getValue() + "", "0:100" },
		{ NS_RAW, "ShadowTint", "xmpTagShadowTint", "Shadow tint", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "Sharpness", "xmpTagSharpness", "Sharpness", XMPDataType.INT.getValue() + "", "0:100" },
		{ NS_RAW, "Temperature", "xmpTagTemperature", "Temperature", XMPDataType.INT.getValue() + "", "2000:50000" },
		{ NS_RAW, "Tint", "xmpTagTint", "Tint", XMPDataType.INT.getValue() + "", "-150:150" },
		{ NS_RAW, "Version", "xmpTagVersion", "Version", XMPDataType.STRING.getValue() + "", "" }, 
		{ NS_RAW, "VignetteAmount", "xmpTagVignetteAmount", "Vignetting amount", XMPDataType.INT.getValue() + "", "-100:100" },
		{ NS_RAW, "VignetteMidpoint", "xmpTagVignetteMidpoint", "Vignetting midpoint", XMPDataType.INT.getValue() + "", "0:100" },
		{ NS_RIGHTS, "Certificate", "xmpTagCertificateURL", "Certificate URL", XMPDataType.STRING.getValue() + "", "" },
		{ NS_RIGHTS, "Copyright", "xmpTagCopyright", "Copyright", XMPDataType.STRING.getValue() + "", "" },
		{ NS_RIGHTS, "Marked", "xmpTagMarked", "Marked", XMPDataType.BOOLEAN.getValue() + "", "" },
		{ NS_RIGHTS, "Owner", "xmpTagOwner", "Owner", XMPDataType.BAG.getValue() + "", "" }, 
		{ NS_RIGHTS, "UsageTerms", "xmpTagRightsUsage", "Rights usage terms", XMPDataType.LANGUAGE.getValue() + "", "" },
		{ NS_RIGHTS, "WebStatement", "xmpTagWebStatementURL", "Web statement URL", XMPDataType.STRING.getValue() + "", "" },
		{ NS_TIFF, "Compression", "xmpTagCompression", "Compression", XMPDataType.INT.getValue() + "", "1:6" }, 
		{ NS_TIFF, "ImageLength", "xmpTagImageHeight", "Image height", XMPDataType.INT.getValue() + "", "" }, 
		{ NS_TIFF, "ImageWidth", "xmpTagImageWidth", "Image width", XMPDataType.INT.getValue() + "", "" },
		{ NS_TIFF, "Make", "xmpTagMake", "Make", XMPDataType.STRING.getValue() + "", "" }, 
		{ NS_TIFF, "Model", "xmpTagModel", "Model", XMPDataType.STRING.getValue() + "", "" }, 
		{ NS_TIFF, "Orientation", "xmpTagOrientation", "Orientation", XMPDataType.INT.getValue() + "", "1,2,3,4,5,6,7,8" }, 
		{ NS_TIFF, "PhotometricInterpretation", "xmpTagPixelComposition", "Pixel composition", XMPDataType.INT.getValue() + "", "2,6" }, 
		{ NS_TIFF, "PlanarConfiguration", "xmpTagDataLaout", "Data layout", XMPDataType.INT.getValue() + "", "1,2" }, 
		{ NS_TIFF, "ResolutionUnit", "xmpTagResolutionUnit", "Resolution unit", XMPDataType.INT.getValue() + "", "2,3" }, 
		{ NS_TIFF, "SamplesPerPixel", "xmpTagSamplesPerPixel", "Samples per pixel", XMPDataType.INT.getValue() + "", "" }, 
		{ NS_TIFF, "XResolution", "xmpTagXResolution", "Horizontal resolution", XMPDataType.STRING.getValue() + "", "" }, 
		{ NS_TIFF, "YResolution", "xmpTagYResolution", "Vertical resolution", XMPDataType.STRING.getValue() + "", "" }
	};
}
