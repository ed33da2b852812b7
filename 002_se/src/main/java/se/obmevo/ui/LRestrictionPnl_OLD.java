package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

/**
 * Restriction panel. Shows a list of selectable restrictions.
 */
public class LRestrictionPnl_OLD extends JPanel implements ChangeListener
{
	/* The static types/fields. */
	private static final long serialVersionUID = 1;

	/* Members */
	private Color mclrEven, mclrOdd;

	private Color mclrRowSeparator;

	/** The event used in conjunction with the event listeners **/
	protected transient ChangeEvent meventChange;

	/* Members */
	protected String[] mrgstrID;
	protected String[] mrgstrName;
	protected Class<?>[] mrgclass;
	protected String[] mrgstrDefaultValue;

	protected List<RPanel> mvRow;

	/* GUI */
	protected LIconButton mbtnAdd;

	/* State */
	private final boolean mfExtraXML;
	private final boolean mfAllowEmptyValue;
	private final boolean mfAllowInvert;
	private boolean mfUpdating;

	/**
	 * Creates restriction panel.
	 *
	 * @deprecated Use version with extra booleans (fExtraXML, fAllowEmptyValue). Both are set to true.
	 */
	@Deprecated
	public LRestrictionPnl_OLD(String[] rgstrID, String[] rgstrName, Class<?>[] rgclass, String[] rgstrDefaultValue, boolean fAllowInvert)
	{
		this(rgstrID, rgstrName, rgclass, rgstrDefaultValue, true, true, fAllowInvert);
	}

	/**
	 * Creates restriction panel.
	 *
	 * @deprecated
	 */
	@Deprecated
	public LRestrictionPnl_OLD(String[] rgstrID, String[] rgstrName, Class<?>[] rgclass, String[] rgstrDefaultValue, boolean fExtraXML, boolean fAllowEmptyValue, boolean fAllowInvert)
	{
		/* Assign members */
		mrgstrID = rgstrID;
		mrgstrName = rgstrName;
		mrgclass = rgclass;
		mrgstrDefaultValue = rgstrDefaultValue;
		mvRow = new ArrayList<RPanel>();
		mfExtraXML = fExtraXML;
		mfAllowEmptyValue = fAllowEmptyValue;
		mfAllowInvert = fAllowInvert;

		/* Create the GUI */
		createGUI();

		/* Add first row */
		addRow();
	}

	/**
	 * Creates simple restriction panel with one component and default settings.
	 */
	public LRestrictionPnl_OLD(Class<?> cls)
	{
		this(null, null, new Class[] { cls }, null, false);
	}

	/**
	 * Adds a listener
	 */
	public void addChangeListener(ChangeListener listener)
	{
		/* When adding the first listener */
		if(listenerList == null) listenerList = new EventListenerList();

		/* Add the listener */
		listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * Adds a row
	 */
	public RPanel addRow()
	{
		// Appending at the current count always goes through insertRow's plain add branch, so the
		// new row becomes the last one and its index equals the old row count.
		return insertRow(getRowCount());
	}

	/**
	 * Creates and sets up the GUI
	 */
	protected void createGUI()
	{
		/* Assign the box layout */
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
	}

	/**
	 * Fires state changed to our listeners
	 */
	protected void fireStateChanged()
	{
		// Swing's listener array holds pairs of class and listener, so the loop steps by two and
		// reads the listener at i + 1.
		Object[] rglistener;

		/* If the state is being updated, no events will be sent */
		if(mfUpdating) return;

		/* Copy the listener list locally (for thread safe events) */
		rglistener = listenerList == null ? null : listenerList.getListenerList();

		/* When not already created */
		if(meventChange == null) meventChange = new ChangeEvent(this);

		/* Update all listeners */
		for(int i = 0; i < (rglistener == null ? 0 : rglistener.length - 1); i += 2)
		{
			/* At present let's not think of resetting the cancelled state for all listeners... */
			if(rglistener[i] == javax.swing.event.ChangeListener.class) ((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
		}

		/* Make sure we don't unintentionally keep a reference */
		rglistener = null;
	}

	/**
	 * Gets the number of rows
	 */
	public int getRowCount()
	{
		return mvRow.size();
	}

	/**
	 * Gets the index for the specified row.
	 * @return -1 is returned if the row couldn't be found.
	 */
	public int getRowIndex(RPanel pnl)
	{
		return mvRow.indexOf(pnl);
	}

	/**
	 * Gets the XML for all rows
	 */
	public String getXML()
	{
		/** The result **/
		StringBuffer strResult = new StringBuffer();

		/* Generate from rows */
		for(int i = 0, iM = mvRow.size(); i < iM; i++)
		{
			// Each row is trimmed and joined with no separator, so with the extra XML tags on, the
			// result is a flat run of restrictionRow elements without a root. setXML wraps that
			// run in a root element before parsing it.
			strResult.append(mvRow.get(i).getXML().trim());
		}

		return strResult.toString();
	}

	/**
	 * Inserts a row.
	 */
	public RPanel insertRow(int iIndex)
	{
		/** The panel. */
		RPanel pnl = new RPanel(this, mrgstrID, mrgstrName, mrgclass, mrgstrDefaultValue, mfAllowEmptyValue, mfAllowInvert);

		/* Add listener */
		pnl.addChangeListener(this);

		/* When index is greater or equal to available rows, append using normal add */
		if(iIndex >= getRowCount())	mvRow.add(pnl);
		else mvRow.add(Math.max(0,iIndex), pnl);

		// Update the rows
		updateRows();

		/* Notify listeners */
		fireStateChanged();

		// An index below zero is clamped to zero and an index past the end appends. Any int is
		// therefore accepted, and the new row's listener is attached before the panel fires its
		// own change.
		return pnl;
	}

	/**
	 * Parses restriction row data
	 *
	 * @see LUtil#parseRestrictionRowData(Node)
	 */
	public static Object[] parseRowData(Node el)
	{
		return se.obmevo.core.LUtil.parseRestrictionRowData(el);
	}

	/**
	 * Removes a listener
	 */
	public void removeChangeListener(ChangeListener listener)
	{
		/* When there's been no listeners */
		if(listenerList != null) listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Removes a row
	 */
	public void removeRow(RPanel pnl)
	{
		/** Index. */
		int iRow = getRowIndex(pnl);

		/* When we got an index */
		if(iRow != -1) removeRow(iRow);
	}

	/**
	 * Removes a row
	 */
	public void removeRow(int iRow)
	{
		/** Panel */
		RPanel pnl = (iRow >= 0 && iRow < mvRow.size() ? mvRow.get(iRow) : null);

		/* When there's a panel */
		if(pnl != null)
		{
			/* Remove the listener */
			pnl.removeChangeListener(this);

			/* Remove the panel */
			mvRow.remove(iRow);

			/* Update the rows */
			updateRows();

			/* Notify listeners */
			fireStateChanged();
		}

		/* Make sure we don't unintentionally keep a reference */
		pnl = null;
	}

	/**
	 * Sets if the entire panel should be enabled or not.
	 */
	public void setEnabled(boolean f)
	{
		/* Call parent */
		super.setEnabled(f);

		/* Update components */
		for(int i = 0, iM = mvRow.size(); i < iM; i++) mvRow.get(i).setEnabled(f);
	}

	/**
	 * Set the colors used to paint even and odd rows
	 */
	public void setRowColors(Color clrEven, Color clrOdd)
	{
		/* Assign members */
		mclrEven = clrEven;
		mclrOdd = clrOdd;

		/* Repaint */
		repaint();
	}

	/**
	 * Sets the color for the row separation line.
	 * @param clr Color of the line to be used between rows. If sent in null none will be painted.
	 */
	public void setRowSeparationColor(Color clr)
	{
		/* Assign, repaint */
		mclrRowSeparator = clr;
		repaint();
	}

	/**
	 * Sets the rows from XML
	 * @throws IOException
	 */
	public void setXML(String str) throws IOException
	{
		/** The XML string. */
		String strXML = null;
		/** The row. */
		RPanel pnl = null;
		/** The document. */
		Document doc = null;
		/** The XML root element. */
		Element elRoot = null;
		/** The items. */
		NodeList lstItems = null;
		/** The temporary node. */
		Node elTmp = null;

		/** The import is done for previous version flag. */
		boolean fOld = false;

		/* We're updating - no need to fire until all rows have been added */
		mfUpdating = true;

		// Removing a row deletes the first element and shrinks the list, so each pass takes row 0
		// again. The count is read once beforehand so the loop still runs once per original row.
		try
		{
			/* Remove all existing rows */
			for(int i = 0, iM = mvRow.size(); i < iM; i++) removeRow(mvRow.get(0));

			/* Only parse when the extra XML tags are used */
			if(mfExtraXML)
			{
				/* Check for contents - and make it valid XML */
				strXML = (str == null || str.length() < 1) ? "" : (str.startsWith("<?") ? str : "<root>" + (str == null ? "" : str) + "</root>");
				/* Setup XML Document */
				doc = strXML.length() > 0 ? se.obmevo.core.LUtil.getXMLDocument(strXML, false) : null;
				/* Get document element */
				elRoot = doc == null ? null : doc.getDocumentElement();
				/* Retrieve the list of items */
				lstItems = elRoot == null ? null : elRoot.getElementsByTagName("restrictionRow");
				/* Check if the import is done for previous version */
				if(lstItems == null || lstItems.getLength() == 0)
				{
					// When no restrictionRow elements are found, three older tag names are tried
					// in turn. Any match from these sets fOld, so the rows are told they are
					// parsing the older layout.
					lstItems = elRoot == null ? null : elRoot.getElementsByTagName("rr");
					fOld = true;
				}
				/* Check if the import is done for previous version */
				if(lstItems == null || lstItems.getLength() == 0)
				{
					lstItems = elRoot == null ? null : elRoot.getElementsByTagName("cargo:restriction");
					fOld = true;
				}
				/* Check if the import is done for previous version */
				if(lstItems == null || lstItems.getLength() == 0)
				{
					lstItems = elRoot == null ? null : elRoot.getElementsByTagName("nameValueItem");
					fOld = true;
				}
				/** Number of items */
				int iM = lstItems == null ? 0 : lstItems.getLength();
				/* Update list of result */
				for(int i = 0; i < iM; i++)
				{
					/* Retrieve and add only direct children */
					elTmp = lstItems.item(i);
					/* Import direct children only */
					if(elTmp.getParentNode().equals(elRoot))
					{
						/* Add row */
						pnl = addRow();

						/* Set XML */
						pnl.setXML(elTmp, fOld);
					}
				}
				/* In this case the incoming string could be the single row */
				if(str != null && str.length() > 0 && (lstItems == null || lstItems.getLength() == 0))
				{
					/* Add row */
					pnl = addRow();

					/* Create a new document for the single row */
					doc = se.obmevo.core.LUtil.getXMLDocument(strXML);

					/* Set xml */
					pnl.setXML(doc.getDocumentElement(), false);
				}
			}

			/* Add one empty row */
			if(getRowCount() == 0) addRow();
		}
		/* Make sure we fire */
		finally
		{
			// Clearing the flag in finally keeps events flowing even after a parse failure. One
			// change event is fired for the reload itself, because every removeRow and addRow call
			// above ran while the flag was set.
			mfUpdating = false;
			fireStateChanged();
		}

		/* Make sure we don't unintentionally keep references */
		strXML = null;
		pnl = null;
		doc = null;
		elRoot = null;
		lstItems = null;
		elTmp = null;
	}

	/**
	 * Called when a statechanged happens for one of the rows.
	 */
	public void stateChanged(ChangeEvent event)
	{
		/* Notify listeners */
		fireStateChanged();
	}

	/**
	 * Rebuilds the panel from the list of rows.
	 */
	private void updateRows()
	{
		/* Remove all displayed rows */
		removeAll();

		/* Re-add rows with updated index; removing is only possible when more than one row exists */
		for(int i = 0, iM = mvRow.size(); i < iM; i++)
		{
			// The index decides the even or odd background, whether a separator line is drawn, and
			// the rowIndex client property on the inputs. It has to be renewed after every insert
			// or remove.
			mvRow.get(i).setRowIndex(i);
			// With only one row left its remove button is disabled, so the panel never ends up
			// with zero rows through the UI.
			mvRow.get(i).setRemoveEnabled(iM > 1);
			add(mvRow.get(i));
		}

		revalidate();
	}

	// Class used as a row for the restrictions panel
	public class RPanel extends JPanel implements ActionListener, ChangeListener
	{
		/* The static types/fields. */
		private static final long serialVersionUID = 1;

		/* The event listener. */
		protected transient EventListenerList mlistenerList = new EventListenerList();
		/** The event used in conjunction with the event listeners **/
		protected transient ChangeEvent meventChange;

		/* Instance members */
		/** The related row index **/
		private int miRowIndex;
		/** The panel **/
		protected LRestrictionPnl_OLD mpnl;

		/* Members */
		protected String[] mrgstrID;
		protected String[] mrgstrName;
		protected Class<?>[] mrgclass;
		protected LInputComponent[] mrgcmp;
		protected String[] mrgstrDefaultValue;

		/* State */
		private boolean mfRemoveEnabled = true;

		/* GUI */
		private LIconButton mbtnRemove;
		private LIconButton mbtnAdd;
		private JComboBox mcmb;
		private JPanel mpnlContent;
		private JCheckBox mchbInvert;

		private final boolean mfAllowEmptyValue;
		private final boolean mfAllowInvert;

		/* Constructor */
		public RPanel(LRestrictionPnl_OLD pnl, String[] rgstrID, String[] rgstrName, Class<?>[] rgclass, String[] rgstrDefaultValue, boolean fAllowEmptyValue, boolean fAllowInvert)
		{
			/* Do not paint background */
			setOpaque(false);

			/* Set row index as default to zero */
			miRowIndex = 0;

			/* Assign members */
			mpnl = pnl;
			mrgstrID = rgstrID;
			mrgstrName = rgstrName;
			mrgclass = rgclass;
			mrgstrDefaultValue = rgstrDefaultValue;
			mfAllowEmptyValue = fAllowEmptyValue;
			mfAllowInvert = fAllowInvert;

			/* Create the GUI*/
			createGUI();

			/* Make sure the contents are displayed if any */
			updateState();
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent event)
		{
			/* Retrieve action command */
			String strCmd = event.getActionCommand();

			/** Row being deleted */
			RPanel pnl = this;

			/* Remove */
			if("remove".equals(strCmd)) mpnl.removeRow(pnl);
			/* Add */
			if("add".equals(strCmd)) mpnl.insertRow(mpnl.getRowIndex(this)+1);

			/* Dispose */
			strCmd = null;
		}

		/**
		 * Adds a listener.
		 */
		public void addChangeListener(ChangeListener listener)
		{
			/* When adding the first listener */
			if(mlistenerList == null) mlistenerList = new EventListenerList();

			/* Add the listener */
			mlistenerList.add(ChangeListener.class, listener);
		}

		/**
		 * Creates and sets up the GUI
		 */
		protected void createGUI()
		{
			/** Value component */
			Object objTmp = null;

			/* Assign the grid bag layout */
			setLayout(new java.awt.GridBagLayout());
			setOpaque(false);

			/* Create buttons */
			mbtnRemove = new LIconButton(LGUtil.getIcon("App.icon.delete"), "only");
			mbtnRemove.addActionListener(this);
			mbtnRemove.setActionCommand("remove");
			mbtnAdd = new LIconButton(LGUtil.getIcon("App.icon.add"), "only");
			mbtnAdd.addActionListener(this);
			mbtnAdd.setActionCommand("add");

			/* Add buttons */
			LGUtil.addComp(mbtnRemove, this, 3, 0, 1, 1, 0, 0, 0, new java.awt.Insets(0, 3, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);
			LGUtil.addComp(mbtnAdd, this, 4, 0, 1, 1, 0, 0, 0, new java.awt.Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0.0, 0.0);

			/* Handle possibilities */
			if(mrgstrID != null)
			{
				/* Create components */
				mcmb = new JComboBox();

				// Add empty item
				if(mfAllowEmptyValue) mcmb.addItem((Object)" ");

				// Add elements
				for(int i = 0; i < mrgstrName.length; i++) mcmb.addItem((Object)mrgstrName[i]);

				// Add listener to combo
				mcmb.addItemListener(new java.awt.event.ItemListener()
				{
					public void itemStateChanged(java.awt.event.ItemEvent evt)
					{
						updateState();
					}
				});

				mpnlContent = new JPanel(new BorderLayout());
				mpnlContent.setOpaque(false);

				// Setup components
				mrgcmp = new LInputComponent[mrgclass.length];
				for(int i = 0; i < mrgclass.length; i++)
				{
					// Try to create object
					try
					{
						// A null class stands for an empty input. Every other class needs a public
						// no-argument constructor and has to implement LInputComponent, otherwise
						// row creation fails with a RuntimeException.
						objTmp = (mrgclass[i] == null ? new LInputEmptyComponent() : (javax.swing.JComponent)(mrgclass[i].newInstance()));
					}
					// On error report error
					catch(Exception e)
					{
						e.printStackTrace();
						throw new RuntimeException("LRestrictionPnl_OLD requires LInputComponents as components. " + mrgclass[i].toString() + " caused an exception: " + e.getMessage());
					}
					// Check if object type is incorrect, if so give notice
					if(objTmp == null || !(objTmp instanceof LInputComponent)) throw new RuntimeException("LRestrictionPnl_OLD requires LInputComponents as components. " + (objTmp == null ? "null" : objTmp.getClass().getName()) + " (" + (mrgclass[i]) + ") is not valid.");
					// Assign pointer to component
					mrgcmp[i] =(LInputComponent)objTmp;

					// Add listener
					mrgcmp[i].addChangeListener(this);

					// If a default value is specified
					if(mrgstrDefaultValue[i] != null) mrgcmp[i].setInputXML(mrgstrDefaultValue[i]);
				}

				// Invert checkbox
				mchbInvert = new JCheckBox(UIManager.getString("Text.invert"));

				// Add components
				LGUtil.addComp(mcmb, this, 0, 0, 1, 1, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 0.0, 0.0);
				LGUtil.addComp(mpnlContent, this, 1, 0, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 2, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 1.0);
				if(mfAllowInvert) LGUtil.addComp(mchbInvert, this, 2, 0, 1, 1, 0, 0, 0, new Insets(0, 2, 0, 0), GridBagConstraints.FIRST_LINE_START, 0.0, 0.0);
			}
			else
			{
				// Setup components
				mrgcmp = new LInputComponent[1];
				// Try to create object
				try
				{
					// With no IDs only the first class is used, and any further classes are
					// ignored.
					objTmp = (mrgclass == null || mrgclass[0] == null ? new LInputEmptyComponent() : (javax.swing.JComponent)(mrgclass[0].newInstance()));
				}
				// On error report error
				catch(Exception e)
				{
					throw new RuntimeException("LRestrictionPnl_OLD requires LInputComponents as components. " + mrgclass[0].toString() + " caused an exception: " + e.getMessage());
				}
				// Check if object type is incorrect, if so give notice
				if(objTmp == null || !(objTmp instanceof LInputComponent)) throw new RuntimeException("LRestrictionPnl_OLD requires LInputComponents as components. " + (objTmp == null ? "null" : objTmp.getClass().getName()) + " (" + (mrgclass[0]) + ") is not valid.");
				// Assign pointer to component
				mrgcmp[0] = (LInputComponent)objTmp;

				// Add listener
				mrgcmp[0].addChangeListener(this);

				// Add components
				LGUtil.addComp((javax.swing.JComponent)(mrgcmp[0]), this, 0, 0, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 1.0);
			}

			/* Dispose */
			objTmp = null;
		}

		/**
		 * Fires changes to our listeners
		 */
		protected void fireStateChanged()
		{
			/* Copy the listener list locally (for thread safe events) */
			Object[] rglistener = mlistenerList.getListenerList();

			/* When not already created */
			if(meventChange == null) meventChange = new ChangeEvent(this);

			/* Update all listeners */
			for(int i = 0; i < rglistener.length - 1; i += 2)
			{
				/* At present let's not think of resetting the cancelled state for all listeners... */
				if(rglistener[i] == javax.swing.event.ChangeListener.class) ((ChangeListener)rglistener[i + 1]).stateChanged(meventChange);
			}

			/* Make sure we don't unintentionally keep a reference */
			rglistener = null;
		}

		/**
		 * Gets the row index.
		 */
		public int getRowIndex()
		{
			return miRowIndex;
		}

		/**
		 * Gets the XML for this row
		 */
		public String getXML()
		{
			// With an empty item first in the combo, combo index 0 maps to -1, which means "no
			// restriction". Combo index 3 maps to ID index 2. Without the empty item, -1 only
			// happens when nothing is selected.
			int iIndex = (mcmb == null ? -1 : mcmb.getSelectedIndex()-(mfAllowEmptyValue ? 1 : 0));
			// The result
			String strResult = "";

			// If no restriction (empty selection)
			if(iIndex == -1)
				strResult += (LRestrictionPnl_OLD.this.mfExtraXML ? "<restrictionRow><value>" : "") + mrgcmp[0].getInputXML()+(LRestrictionPnl_OLD.this.mfExtraXML ? "</value></restrictionRow>" : "");
			// Otherwise (has selection)
			else
				strResult += (LRestrictionPnl_OLD.this.mfExtraXML ? ("<restrictionRow id=\"" + mrgstrID[iIndex] +"\" invert=\""+(mchbInvert.isSelected() ? "true" : "false")+"\">"+ "<value>") : "") + mrgcmp[iIndex].getInputXML() + (LRestrictionPnl_OLD.this.mfExtraXML ? "</value></restrictionRow>" : "");

			// Return result
			return strResult;
		}

		/**
		 * Paints the row background gradient and the separation line
		 */
		public void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			// Get width/height
			int iW = getWidth();
			int iH = getHeight();
			// Retrieve the color for the current row
			Color clr = (getRowIndex() % 2 == 0 ? mclrEven : mclrOdd);

			// If we got a color for the row
			if((getRowIndex() % 2 == 0 && mclrEven != null) || (getRowIndex() % 2 != 0 && mclrOdd != null))
			{
				// Paint the gradient for the left edge (1/4 of width)
				g2.setPaint(new GradientPaint(0f, 0f,  new Color(clr.getRed(), clr.getGreen(), clr.getBlue(), 0), iW/4, 0f, clr));
				g2.fillRect(0, 0, iW/4, iH);

				// Paint the gradient for the right edge (1/4 of width)
				g2.setPaint(new GradientPaint(iW - iW/4, 0f,  clr, iW, 0f, new Color(clr.getRed(), clr.getGreen(), clr.getBlue(), 0)));
				// This fills from a quarter of the width to the right edge. The x is iW/4 and the
				// width is 3*iW/4, and the right gradient fades from opaque at 3/4 of the width to
				// transparent at the edge. For example, at iW 200 this fills x 50 to 200, fading
				// between 150 and 200.
				g2.fillRect(iW/4, 0, (3*iW)/4, iH);
			}

			// Paint row separation line if wanted.
			if(getRowIndex() > 0 && mclrRowSeparator != null)
			{
				// Paint the separation line
				g2.setColor(mclrRowSeparator);
				// Row 0 gets no line, so separators only ever appear between rows and never above
				// the first row.
				g2.drawLine(0, 0, iW, 0);
			}

			// Paint parent
			super.paintComponent(g);
		}

		/**
		 * Removes a listener
		 */
		public void removeChangeListener(ChangeListener listener)
		{
			/* Remove the listener */
			mlistenerList.remove(ChangeListener.class, listener);
		}

		/**
		 * Sets if the entire panel should be enabled or not.
		 */
		public void setEnabled(boolean f)
		{
			/* Call parent */
			super.setEnabled(f);

			/* Update components */
			mbtnRemove.setEnabled(mfRemoveEnabled && f);
			// The combo and the invert box exist only when IDs were given, so both are skipped for
			// a single-input row.
			if(mrgstrID != null)
			{
				mcmb.setEnabled(f);
				mchbInvert.setEnabled(f);
			}
			for(int i = 0; i < mrgcmp.length; i++) if(mrgcmp[i] instanceof JComponent) ((JComponent)mrgcmp[i]).setEnabled(f);
		}

		/**
		 * Sets if the remove button should be enabled.
		 */
		public void setRemoveEnabled(boolean f)
		{
			/* Assign */
			mfRemoveEnabled = f;

			/* Enable/disable the remove button */
			mbtnRemove.setEnabled(f);
		}

		/**
		 * Updates the row index.
		 */
		public void setRowIndex(int iIndex)
		{
			/** Component. */
			Object objTmp = null;

			/* Assign */
			miRowIndex = iIndex;

			/* Send to components */
			for(int i = 0; i < mrgcmp.length; i++)
			{
				/* Retrieve pointer, set row */
				objTmp = mrgcmp[i];

				/* Update the component */
				if(objTmp instanceof JComponent) ((JComponent)objTmp).putClientProperty("rowIndex", new Integer(iIndex));
			}

			/* Dispose */
			objTmp = null;
		}

		/**
		 * Set XML
		 */
		public void setXML(org.w3c.dom.Node node, boolean fOld)
		{
			/** The ID of restriction. */
			String strID = null;
			/** The temporary string. */
			String strTmp = null;
			/** The inverted flag. */
			String strInvert = null;
			/** The value container. */
			NodeList lstItems = null;
			/** The value (current, inner node). */
			Node nodeValue = null;

			/** The combo index. */
			int iIndex = 0;

			/* If one or more restrictions are possible */
			if(mcmb != null)
			{
				// Retrieve the ID if available, otherwise set default to nothing
				strID = (node == null ? "" : se.obmevo.core.LUtil.getNodeAttribute(node, "id"));

				// Use the first value element if there is one, otherwise the node itself
				nodeValue = null;
				// The cast requires that a non-null node is an Element. Only the first value
				// element is used, even if it is nested deeper than a direct child.
				lstItems = (node == null) ? null : ((Element)node).getElementsByTagName("value");
				if(lstItems != null && lstItems.getLength() > 0) nodeValue = lstItems.item(0); else nodeValue = node;

				// Retrieve the inverted flag
				strInvert = (node == null ? "" : se.obmevo.core.LUtil.getNodeAttribute(node, "invert"));

				// Check if the ID matches the id for a row
				for(int i = 0; i < mrgstrID.length; i++)
				{
					// An ID that matches nothing leaves iIndex at 0. That selects the empty item
					// when one is allowed, or otherwise the first restriction, and in either case
					// no value is set.
					if(mrgstrID[i].equals(strID))
					{
						// Save index and update value
						iIndex = i + (mfAllowEmptyValue ? 1 : 0);
						// The value goes to the component that matches the ID, before the
						// selection changes. The combo listener then shows that component with its
						// value already set.
						mrgcmp[i].setInputXML(se.obmevo.core.LUtil.getNodeValue(nodeValue));
						break;
					}
				}

				// Set the selection to the right row
				mcmb.setSelectedIndex(iIndex);

				// Set invert checkbox selection
				mchbInvert.setSelected("true".equals(strInvert));
			}
			else if(mrgcmp != null && mrgcmp.length == 1)
			{
				try
				{
					// If there is no value element, item(0) yields null. The fallback then feeds
					// the whole formatted node to the input. Any exception here also drops to the
					// same fallback.
					strTmp = se.obmevo.core.LUtil.getNodeValue(((Element)node).getElementsByTagName("value").item(0));
					if(strTmp != null)
						mrgcmp[0].setInputXML(strTmp);
					else
						mrgcmp[0].setInputXML(se.obmevo.core.LUtil.formatXML(node));
				}
				catch(Exception e)
				{
					// Update
					try
					{
						mrgcmp[0].setInputXML(se.obmevo.core.LUtil.formatXML(node));
					}
					// Print the exception
					catch(Exception e2)
					{
						e2.printStackTrace();
					}
				}
			}

			/* Dispose */
			strID = null;
			strTmp = null;
			nodeValue = null;
			strInvert = null;
		}

		/**
		 * Invoked when a statechanged has happened for a value component.
		 */
		public void stateChanged(ChangeEvent event)
		{
			/* Notify listeners */
			fireStateChanged();
		}

		/**
		 * Use selected combo box index to set component.
		 */
		private void updateState()
		{
			// Ignore if no components has been setup
			if(mpnlContent == null) return;

			// Remove all components
			mpnlContent.removeAll();
			// Add current index to content tab if specified
			if(!mfAllowEmptyValue || mcmb.getSelectedIndex() > 0) mpnlContent.add((Component) mrgcmp[mcmb.getSelectedIndex()-(mfAllowEmptyValue ? 1 : 0)], "Center");

			mpnlContent.revalidate();
			mpnlContent.repaint();

			// Notify listeners
			fireStateChanged();
		}
	}
}
