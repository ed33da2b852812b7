package se.obmevo.corbit.common;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A part of an old-format {@link Schedule}: a schedule of its own that only runs while its
 * "when" restrictions hold (the same restrictions as {@link SchedulePartModel}).
 */
public class SchedulePart extends Schedule {
	static final long serialVersionUID = 1L;

	private String mstrWhenXML = "";

	@Override
	public Long calculateNext(long lFrom) {
		Long lNext = super.calculateNext(lFrom);
		if (lNext <= 0 || getWhen().isWhen(lNext)) {
			return lNext;
		}
		return calculateNextPartStart();
	}

	@Override
	public Long calculateNextPartStart() {
		return getWhen().calculateNextPartStart();
	}

	@Override
	public SchedulePart duplicate() {
		SchedulePart part = new SchedulePart();
		part.setXML(getXML());
		return part;
	}

	private SchedulePartModel getWhen() {
		SchedulePartModel mod = new SchedulePartModel();
		mod.setWhenXML(mstrWhenXML);
		return mod;
	}

	/**
	 * @return The part as <code>&lt;schedulePart&gt;</code> holding its "when" setup and its schedule
	 */
	@Override
	public String getXML() {
		return "<schedulePart>" + mstrWhenXML + super.getXML() + "</schedulePart>";
	}

	@Override
	public void setXML(String strXML) {
		try {
			Element elRoot = StringUtil.getXMLRootElement(strXML);
			NodeList lst = elRoot.getElementsByTagName("schedulePartWhenSetup");
			mstrWhenXML = lst.getLength() == 0 ? "" : StringUtil.formatXML(lst.item(0));
			lst = elRoot.getElementsByTagName("schedule");
			if (lst.getLength() > 0) {
				super.setXML(StringUtil.formatXML(lst.item(0)));
			}
		} catch (IOException | javax.xml.transform.TransformerException e) {
			e.printStackTrace();
		}
	}
}
