package se.obmevo.external.pitstop.ui.deprecated.cop;

/**
 * Displays the list of PitStop locales to choose from.
 * 
 */
public class PitStopLocaleComboBox extends javax.swing.JComboBox
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public PitStopLocaleComboBox()
	{
		this.setRenderer(new PitStopLocaleRenderer());
		// Reloads the items whenever the shared language list property changes.
		se.obmevo.core.LUtil.addPropertyChangeListener
		("preflight.PitStop.languageList"
	   , new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt)
			{ PitStopLocaleComboBox.this.pitstopLocaleChanged(); }});
		// Loads the current list once, since the listener only fires on later changes.
		this.pitstopLocaleChanged();
	}

	/**
	 * Obtains the PitStop locale code of the currently selected locale.
	 * Returns an empty string if no locale is selected.
	 * 
	 * @return PitStop locale code of the currently selected locale
	 */
	public String getSelectedCode()
	{
		Object obj = this.getSelectedItem();
		String strCode = "";

		// Items that are not PitStopLocale objects give an empty code.
		if (obj != null
		 && obj instanceof se.obmevo.external.pitstop.PitStopLocale)
		{
			strCode = ((se.obmevo.external.pitstop.PitStopLocale) obj)
				.getCode();
		}

		obj = null;;
		return strCode;
	}

	private void pitstopLocaleChanged()
	{
		// The selected code is read before the items are cleared and reapplied afterwards, so the
		// selection survives a reload when the code is still in the list.
		synchronized (this)
		{
			java.util.List < se.obmevo.external.pitstop.PitStopLocale > v
				= (java.util.List < se.obmevo.external.pitstop.PitStopLocale >) se.obmevo.core.LUtil
				.get("preflight.PitStop.languageList");

			String strCodeSelected = this.getSelectedCode();
			this.removeAllItems();

			// A missing list leaves the box empty.
			int iM = (v == null ? 0 : v.size());
			for (int i = 0; i < iM; i++)
				this.addItem(v.get(i));
			
			this.setSelectedCode(strCodeSelected);
			v = null;
			strCodeSelected = null;
		}
	}

	/**
	 * Selects the locale matching the specified PitStop locale code.
	 * 
	 * @param strCode PitStop locale code of the locale to select
	 */
	public void setSelectedCode(String strCode)
	{
		// Selects the first item whose code matches; if none matches, the selection is left as it
		// is.
		int iM = this.getItemCount();
		for (int i = 0; i < iM; i++)
			if (this.getItemAt(i) instanceof se.obmevo.external.pitstop.PitStopLocale
			 && ((se.obmevo.external.pitstop.PitStopLocale) this.getItemAt(i)).getCode()
				   .equals(strCode))
			{
				this.setSelectedIndex(i);
				break;
			}
	}

	public class PitStopLocaleRenderer extends javax.swing.DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public
			java.awt.Component getListCellRendererComponent
			( javax.swing.JList list
			, Object value
			, int index
			, boolean isSelected
			, boolean cellHasFocus
			)
		{
			super.getListCellRendererComponent
				(list, value, index, isSelected, cellHasFocus);
			
			// Shows the locale name instead of the default text of the object.
			if (value instanceof se.obmevo.external.pitstop.PitStopLocale)
				this.setText(((se.obmevo.external.pitstop.PitStopLocale) value)
					.getName());

			return this;
		}
	}
}
