package se.obmevo.corbit.common;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A part of a schedule: a schedule of its own that only runs while all of its "when"
 * restrictions (hour of day, day of week, day of month, month of year) hold.
 * The restrictions are kept as the XML the client's schedule part pane writes:
 * <code>&lt;schedulePartWhenSetup&gt;&lt;restrictionRow id="..."&gt;&lt;value&gt;...</code>.
 */
public class SchedulePartModel extends ScheduleModel {
	private static final long serialVersionUID = 1L;

	public static final String P_WHEN_XML = "xml-whenSetup";

	/** How far ahead the start of the next "when" period is looked for */
	private static final int SEARCH_DAYS = 366;

	/**
	 * Calculates the next run of this part: the next run of its own schedule when that falls
	 * within the "when" restrictions, else the start of the next period they allow.
	 */
	@Override
	public Long calculateNext(boolean fInitial) {
		Long lNext = super.calculateNext(fInitial);
		if (lNext == null || lNext <= 0 || isWhen(lNext)) {
			return lNext;
		}
		return calculateNextPartStart();
	}

	/**
	 * @return The start (whole minute) of the next period the "when" restrictions allow, or 0 if
	 *         there is none within a year (or no restriction at all)
	 */
	@Override
	public Long calculateNextPartStart() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		boolean fPrevious = isWhen(cal.getTimeInMillis());
		for (int i = 0; i < SEARCH_DAYS * 24 * 60; i++) {
			cal.add(Calendar.MINUTE, 1);
			boolean fWhen = isWhen(cal.getTimeInMillis());
			if (fWhen && !fPrevious) {
				return cal.getTimeInMillis();
			}
			fPrevious = fWhen;
		}
		return 0L;
	}

	public String getWhenXML() {
		return getModelProperty(P_WHEN_XML, "");
	}

	/**
	 * @param lTime The time to test
	 * @return true if every "when" restriction of this part allows the time
	 */
	public boolean isWhen(long lTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lTime);
		NodeList lstRow = null;
		try {
			lstRow = getWhenXML().isEmpty() ? null : StringUtil.getXMLRootElement(getWhenXML()).getElementsByTagName("restrictionRow");
		} catch (IOException e) {
			log(java.util.logging.Level.WARNING, "Could not read the schedule part restrictions", e);
		}
		for (int i = 0, iM = lstRow == null ? 0 : lstRow.getLength(); i < iM; i++) {
			Element elRow = (Element) lstRow.item(i);
			Map<String, String> map = parseSetup(firstChildElement(firstChildElement(elRow)), null, null);
			switch (elRow.getAttribute("id")) {
			case "hourOfDay":
				int iNow = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
				int iFrom = minutes(map.get("from"));
				int iTo = minutes(map.get("to"));
				// a period that passes midnight (22:00 - 02:00) holds before "to" or from "from"
				if (iFrom <= iTo ? iNow < iFrom || iNow >= iTo : iNow < iFrom && iNow >= iTo) {
					return false;
				}
				break;
			case "dayOfWeek":
				// Calendar counts Sunday as 1, the setup counts Monday as 1
				if (!"true".equals(map.get("weekday-" + ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)))) {
					return false;
				}
				break;
			case "dayOfMonth":
				if (!"true".equals(map.get("date-" + cal.get(Calendar.DAY_OF_MONTH)))) {
					return false;
				}
				break;
			case "monthOfYear":
				if (!"true".equals(map.get("month-" + (cal.get(Calendar.MONTH) + 1)))) {
					return false;
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	public void setWhenXML(String strXML) {
		setModelProperty(P_WHEN_XML, strXML);
	}

	/**
	 * @param strValue The value XML of a day of month restriction
	 * @return The selected dates as "date1" ... "date31" = "true"/"false"
	 */
	public static Map<String, String> parseDayOfMonthSetup(String strValue) {
		return parseSetup(strValue, "date-", "date");
	}

	/**
	 * @param strValue The value XML of a day of week restriction
	 * @return The selected days as "day0" (Monday) ... "day6" (Sunday) = "true"/"false"
	 */
	public static Map<String, String> parseDayOfWeekSetup(String strValue) {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : parseSetup(strValue, null, null).entrySet()) {
			if (entry.getKey().startsWith("weekday-")) {
				map.put("day" + (Integer.parseInt(entry.getKey().substring("weekday-".length())) - 1), entry.getValue());
			}
		}
		return map;
	}

	/**
	 * @param strValue The value XML of an hour of day restriction
	 * @return "from" and "to" as HH:mm
	 */
	public static Map<String, String> parseHourOfDaySetup(String strValue) {
		return parseSetup(strValue, null, null);
	}

	/**
	 * @param strValue The value XML of a month of year restriction
	 * @return The selected months as "month1" ... "month12" = "true"/"false"
	 */
	public static Map<String, String> parseMonthOfYearSetup(String strValue) {
		return parseSetup(strValue, "month-", "month");
	}

	private static Element firstChildElement(Element el) {
		for (Node node = el == null ? null : el.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static int minutes(String strTime) {
		String[] rgstr = strTime == null ? new String[0] : strTime.trim().split(":");
		return rgstr.length < 2 ? 0 : Integer.parseInt(rgstr[0].trim()) * 60 + Integer.parseInt(rgstr[1].trim());
	}

	private static Map<String, String> parseSetup(String strValue, String strPrefix, String strNewPrefix) {
		try {
			return parseSetup(strValue == null || strValue.trim().isEmpty() ? null : StringUtil.getXMLRootElement(strValue), strPrefix,
					strNewPrefix);
		} catch (IOException e) {
			return new HashMap<String, String>();
		}
	}

	// the attributes of the element, the prefix of their names replaced
	private static Map<String, String> parseSetup(Element el, String strPrefix, String strNewPrefix) {
		Map<String, String> map = new HashMap<String, String>();
		NamedNodeMap attrs = el == null ? null : el.getAttributes();
		for (int i = 0, iM = attrs == null ? 0 : attrs.getLength(); i < iM; i++) {
			String strKey = attrs.item(i).getNodeName();
			if (strPrefix != null && strKey.startsWith(strPrefix)) {
				strKey = strNewPrefix + strKey.substring(strPrefix.length());
			}
			map.put(strKey, attrs.item(i).getNodeValue());
		}
		return map;
	}
}
