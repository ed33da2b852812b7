package se.obmevo.cargo;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.Date;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.common.SchedulePartModel;

/**
 * A part of a {@link Schedule}: a schedule of its own that only runs while its "when"
 * restrictions hold (those of {@link SchedulePartModel}).
 */
public class SchedulePart extends Schedule {
	static final long serialVersionUID = 1L;

	private String mstrWhenXML = "";

	@Override
	public Date calculateNext(Date dateFrom) {
		Date dateNext = super.calculateNext(dateFrom);
		if (dateNext == null || getWhen().isWhen(dateNext.getTime())) {
			return dateNext;
		}
		return calculateNextPartStart();
	}

	/**
	 * @return The start of the next period the "when" restrictions allow, or null if there is none
	 */
	@Override
	public Date calculateNextPartStart() {
		Long lStart = getWhen().calculateNextPartStart();
		return lStart == null || lStart <= 0 ? null : new Date(lStart);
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
		} catch (IOException | TransformerException e) {
			e.printStackTrace();
		}
	}
}
