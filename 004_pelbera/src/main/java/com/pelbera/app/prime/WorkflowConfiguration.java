/*
 * Holds three folder paths of a workflow configuration (output, report and original files) as
 * lazily created JavaFX string properties and converts them to and from XML. The setters return
 * this, so calls can be chained. toXML writes one child element per folder, and setXML reads the
 * same three elements back. toLogString renders the three values as an escaped HTML table for the
 * log.
 */
package com.pelbera.app.prime;

import com.pelbera.AVersionModel;
import com.pelbera.util.StringUtil;

import java.io.IOException;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The structure contains the folders of a workflow configuration.
 */
public class WorkflowConfiguration extends AVersionModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each property is null until its accessor first runs, so all reads and writes go through the
	 * accessors.
	 */
	private StringProperty mpropOutputFolder;
	private StringProperty mpropReportFolder;
	private StringProperty mpropOriginalFileFolder;

	public String getOriginalFileFolder()
	{
		return originalFileFolderProperty().get();
	}

	public String getOutputFolder()
	{
		return outputFolderProperty().get();
	}

	public String getReportFolder()
	{
		return reportFolderProperty().get();
	}

	public StringProperty originalFileFolderProperty()
	{
		if (mpropOriginalFileFolder == null)
		{
			// No initial value is given, so the folder stays null until set; toXML turns that null
			// into empty text.
			mpropOriginalFileFolder = new SimpleStringProperty(this, "Original file folder");
		}
		return mpropOriginalFileFolder;
	}

	public StringProperty outputFolderProperty()
	{
		if (mpropOutputFolder == null)
		{
			mpropOutputFolder = new SimpleStringProperty(this, "Output folder");
		}
		return mpropOutputFolder;
	}

	public StringProperty reportFolderProperty()
	{
		if (mpropReportFolder == null)
		{
			mpropReportFolder = new SimpleStringProperty(this, "Report folder");
		}
		return mpropReportFolder;
	}

	/**
	 * Returns this so setters can be chained, for example new
	 * WorkflowConfiguration().setOutputFolder(a).setReportFolder(b).
	 */
	public WorkflowConfiguration setOriginalFileFolder(String folder)
	{
		originalFileFolderProperty().set(folder);
		return this;
	}

	public WorkflowConfiguration setOutputFolder(String folder)
	{
		outputFolderProperty().set(folder);
		return this;
	}

	public WorkflowConfiguration setReportFolder(String folder)
	{
		reportFolderProperty().set(folder);
		return this;
	}

	@Override
	public void setXML(Element el)
	{
		// A null element leaves all three folders unchanged. Each folder is read in its own try,
		// so a failed lookup keeps that folder's previous value while the others are still set.
		if (el != null)
		{
			try
			{
				setOutputFolder((String) StringUtil.getXPathResult(el, "./outputFolder", null, XPathConstants.STRING));
			}
			catch (XPathExpressionException | IllegalArgumentException e)
			{
				e.printStackTrace();
			}

			try
			{
				setReportFolder((String) StringUtil.getXPathResult(el, "./reportFolder", null, XPathConstants.STRING));
			}
			catch (XPathExpressionException | IllegalArgumentException e)
			{
				e.printStackTrace();
			}

			try
			{
				setOriginalFileFolder((String) StringUtil.getXPathResult(el, "./originalFileFolder", null, XPathConstants.STRING));
			}
			catch (XPathExpressionException | IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
	}

	public String toLogString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Workflow Configuration").append("<table border=0 cellspacing=4 cellpadding=2><tr><td valign=\"top\"><b>Output folder</td><td valign=\"top\">");
		// Values are escaped because they are embedded in HTML markup.
		sb.append(StringUtil.xmlEscape(getOutputFolder())).append("</td></tr>");
		sb.append("<tr><td valign=\"top\"><b>Report folder</td>");
		sb.append("<td valign=\"top\">").append(StringUtil.xmlEscape(getReportFolder())).append("</td></tr>");
		sb.append("<tr><td valign=\"top\"><b>Original file folder</td>");
		sb.append("<td valign=\"top\">").append(StringUtil.xmlEscape(getOriginalFileFolder())).append("</td></tr>");
		sb.append("</table>");

		return sb.toString();
	}

	@Override
	public Element toXML() throws IOException
	{
		// The root element is named WorkflowConfiguration, and setXML reads the three folders as
		// direct children of the element it is given.
		Document doc = StringUtil.getEmptyDocument("WorkflowConfiguration");
		Element elRoot = doc.getDocumentElement();

		Element elTmp = null;
		// outputFolder
		elTmp = doc.createElement("outputFolder");
		// A null folder is written as empty text rather than passing null to createTextNode.
		elTmp.appendChild(doc.createTextNode(getOutputFolder() == null ? "" : getOutputFolder()));
		elRoot.appendChild(elTmp);
		// reportFolder
		elTmp = doc.createElement("reportFolder");
		elTmp.appendChild(doc.createTextNode(getReportFolder() == null ? "" : getReportFolder()));
		elRoot.appendChild(elTmp);
		// originalFileFolder
		elTmp = doc.createElement("originalFileFolder");
		elTmp.appendChild(doc.createTextNode(getOriginalFileFolder() == null ? "" : getOriginalFileFolder()));
		elRoot.appendChild(elTmp);

		return elRoot;
	}
}
