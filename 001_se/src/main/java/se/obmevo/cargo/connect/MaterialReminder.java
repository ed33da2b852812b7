/*
 * Holds a named reminder made of a schedule, a search filter element and an action setup element,
 * and converts it to and from XML. parseMaterialReminder reads the child elements of a
 * materialReminder root through XPath, and getXML writes the same element names back, so the two
 * must stay in step when a field is added. duplicate and the setters share object references
 * rather than copying the DOM elements or the schedule.
 */
package se.obmevo.cargo.connect;

import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.obmevo.cargo.Schedule;
import se.obmevo.core.LUtil;

public class MaterialReminder {

	static final long serialVersionUID = 1L;
	private String mstrName;
	private Schedule mschd;
	private Element melSearchFilter;
	private Element melActionSetup;

	/**
	 * Shallow copy: the clone points at the same Schedule and Element objects, so changing one of
	 * them shows in both reminders; a null name becomes an empty string through getName.
	 */
	public MaterialReminder duplicate() {
		MaterialReminder clone = new MaterialReminder();
		clone.setActionSetup(getActionSetup());
		clone.setName(getName());
		clone.setSchedule(getSchedule());
		clone.setSearchFilter(getSearchFilter());
		return clone;
	}

	public Element getActionSetup() {
		return melActionSetup;
	}

	/**
	 * Never returns null, so getXML and toString print nothing instead of the text null for an
	 * unset name.
	 */
	public String getName() {
		return mstrName == null ? "" : mstrName;
	}

	public Schedule getSchedule() {
		return mschd;
	}

	public Element getSearchFilter() {
		return melSearchFilter;
	}

	/**
	 * The name goes into a CDATA section, and a missing schedule or element gives an empty tag; a
	 * formatting failure is logged and the remaining sections are still appended.
	 */
	public String getXML() {
		StringBuffer str = new StringBuffer();
		str.append("<materialReminder>");
		str.append("<name><![CDATA[").append(getName()).append("]]></name>");
		str.append("<materialReminderSchedule>").append(mschd == null ? "" : mschd.getXML())
				.append("</materialReminderSchedule>");
		try {
			str.append("<searchFilter>").append(getSearchFilter() == null ? "" : LUtil.formatXML(getSearchFilter()))
					.append("</searchFilter>");
		} catch (TransformerException e) {
			LUtil.log(Level.SEVERE, "Can not format search filter setup in material reminder", e);
		}
		try {
			str.append("<actionSetup>").append(getActionSetup() == null ? "" : LUtil.formatXML(getActionSetup()))
					.append("</actionSetup>");
		} catch (TransformerException e) {
			LUtil.log(Level.SEVERE, "Can not format action setup in material reminder", e);
		}
		str.append("</materialReminder>");
		return str.toString();
	}

	/**
	 * Always returns a reminder, never null: with a null root every field stays empty, and an
	 * XPath or argument error is swallowed, keeping whatever fields were set before it. The order
	 * action setup, name, schedule, search filter therefore decides which fields survive a
	 * failure.
	 */
	public static final MaterialReminder parseMaterialReminder(Element elRoot) {
		MaterialReminder mr = null;
		// A schedule exists only when there is a root; it starts from the default and is then
		// overwritten from the materialReminderSchedule node's value.
		Schedule schd = elRoot == null ? null : Schedule.createDefaultSchedule();
		mr = new MaterialReminder();
		try {
			// The *[1] step takes the first child element of actionSetup, matching the single
			// element getXML writes inside that tag.
			mr.setActionSetup((Element) (elRoot == null ? null : LUtil.getXPathResult(elRoot, "actionSetup/*[1]", null, XPathConstants.NODE)));
			mr.setName((String) (elRoot == null ? "" : LUtil.getXPathResult(elRoot, "name", null, XPathConstants.STRING)));
			if (schd != null) {
				schd.setXML(elRoot == null ? "" : LUtil.getNodeValue((Node) LUtil.getXPathResult(elRoot, "materialReminderSchedule", null, XPathConstants.NODE)));
			}
			mr.setSchedule(schd);
			mr.setSearchFilter((Element) (elRoot == null ? null : LUtil.getXPathResult(elRoot, "searchFilter/*[1]", null, XPathConstants.NODE)));
		} catch (XPathExpressionException | IllegalArgumentException e) {
		}
		return mr;
	}

	public void setActionSetup(Element el) {
		melActionSetup = el;
	}

	public void setName(String str) {
		mstrName = str;
	}

	public void setSchedule(Schedule schd) {
		mschd = schd;
	}

	public void setSearchFilter(Element el) {
		melSearchFilter = el;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(getName()).append(" ").toString();
	}
}
