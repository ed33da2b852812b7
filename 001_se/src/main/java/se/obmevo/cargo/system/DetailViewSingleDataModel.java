/*
 * Contract for a detail view entry that shows one labelled value. Paired getters and setters
 * control editability, multi-line display with a line limit, link display and quick view.
 */
package se.obmevo.cargo.system;

public interface DetailViewSingleDataModel extends DetailViewModel {

	public String getLabel();

	public int getMaxLines();

	public boolean isDisplayAsLink();

	public boolean isEditable();

	public boolean isMultiLines();

	public boolean isQuickViewEnabled();

	public void setDisplayAsLink(boolean fDisplayAsLink);

	public void setEditable(boolean fEditable);

	public void setLabel(String strLabel);

	public void setMaxLines(int iMaxLines);

	public void setMultiLines(boolean fMultiLines);

	public void setQuickViewEnabled(boolean fQuickViewEnabled);
}
