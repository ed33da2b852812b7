package se.obmevo.cargo;

/**
 * A part of a {@link Schedule}: a schedule of its own, kept in the XML of the schedule holding it,
 * whose next occurrence that schedule also takes.
 */
public class SchedulePart extends Schedule {
	static final long serialVersionUID = 1L;

	@Override
	public SchedulePart duplicate() {
		SchedulePart part = new SchedulePart();
		part.setXML(getXML());
		return part;
	}
}
