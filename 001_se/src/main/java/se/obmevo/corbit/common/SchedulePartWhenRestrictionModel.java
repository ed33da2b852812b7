package se.obmevo.corbit.common;

import org.w3c.dom.Element;

/**
 * One "when" restriction of a schedule part: its ID (hourOfDay, dayOfWeek, dayOfMonth,
 * monthOfYear) and the element holding its setup.
 */
public class SchedulePartWhenRestrictionModel {
	private String mstrRestrictionID;
	private Element melValue;

	public String getRestrictionID() {
		return mstrRestrictionID;
	}

	public Element getValue() {
		return melValue;
	}

	public void setRestrictionID(String strID) {
		mstrRestrictionID = strID;
	}

	public void setValue(Element elValue) {
		melValue = elValue;
	}
}
