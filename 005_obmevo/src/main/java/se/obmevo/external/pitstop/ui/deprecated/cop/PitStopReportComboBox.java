/*
 * Keeps the combo box filled with the report path list stored under a shared property key, and
 * reloads it whenever that property changes. If the previous selection is still in the new list as
 * an equal string, it is selected again. Items are displayed through PitStopReportTypeRenderer.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import se.obmevo.external.pitstop.ui.PitStopReportTypeRenderer;

/**
 * Displays the list of PitStop report paths to choose from, keeping the
 * current selection when the list changes.
 * 
 */
public class PitStopReportComboBox extends javax.swing.JComboBox
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public PitStopReportComboBox()
	{
		this.setRenderer(new PitStopReportTypeRenderer());
		se.obmevo.core.LUtil.addPropertyChangeListener
		( "preflight.PitStop.reportPathList"
		, new java.beans.PropertyChangeListener()
		{
			public void propertyChange(java.beans.PropertyChangeEvent evt)
			{
				PitStopReportComboBox.this.pitstopReportTypesChanged();
			}
		});
		
		this.pitstopReportTypesChanged();
	}

	private void pitstopReportTypesChanged()
	{
		synchronized (this)
		{
			// Read before removeAllItems, which clears the selection. If the earlier item is
			// missing from the new list, the first added path stays selected, as JComboBox selects
			// the first item added to an empty list.
			Object objSelected = this.getSelectedItem();
			java.util.List <String> v
				= (java.util.List<String>) se.obmevo.core.LUtil
					.get("preflight.PitStop.reportPathList");
			this.removeAllItems();

			int iM = (v == null ? 0 : v.size());

			for (int i = 0; i < iM; i++)
			{
				this.addItem(v.get(i));
				if (objSelected != null
				 && v.get(i).equals(objSelected))
				{
					this.setSelectedIndex(i);
				}
			}

			objSelected = null;
			v = null;
		}
	}
}
