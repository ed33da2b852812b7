package se.obmevo.external.adpoint.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.external.adpoint.AdPointWebService;
import se.obmevo.ui.DynamicRowPane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LMacroTextField;

/**
 * A swing pane to set up a restriction (e.g. parameter = value or tag).
 */
public abstract class AAdPointInParameterRestriction extends
        DynamicRowPane {

	// ------------------------------------------------------------------------
	// Attribute
	// ========================================================================
	private static final long serialVersionUID = 1L;

	/** Event when any attribute has changed */
	protected transient ChangeEvent meventChange;

	/** The listeners list. */
	protected transient EventListenerList mlistenerList = new EventListenerList();

	/** Storage for the method in effect */
	private String mstrMethodID;

	/** Storage for selected tag */
	private String mstrTag;

	/** Custom parameter user interface */
	private JLabel mlblParameter;

	/** Custom parameter user interface */
	private AdPointTagComboBox mcmbParameterTag;

	/** Custom parameter user interface */
	private JTextField mtfTag;

	/** Label for the value of the parameter setup */
	private JLabel mlblValue;

	/** Value of the parameter setup (e.g. the value of the parameter) */
	private LMacroTextField mtfValue;

	// ------------------------------------------------------------------------
	// Constructor
	// ========================================================================
	/**
	 * Builds the user interface and fills the tags for the current method.
	 */
	public AAdPointInParameterRestriction() {
		// The combo box gets two action listeners: the shared change listener and one that re-runs
		// tagChanged.
		setLayout(new GridBagLayout());

		mlblParameter = new JLabel(getTextParameterName());
		mcmbParameterTag = new AdPointTagComboBox();
		// addActionListener fires on programmatic changes too, so removeAllItems and
		// setSelectedTagID in fillTags also notify the change listener.
		mcmbParameterTag.addActionListener(getChangeListener());
		mcmbParameterTag.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagChanged();
			}
		});

		mtfTag = new JTextField(15);
		mtfTag.getDocument().addDocumentListener(getChangeListener());
		// Every edit of the custom tag field is copied into mstrTag at once, so getXMLImpl reads
		// the typed tag without waiting for focus loss.
		mtfTag.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				setTagFromUserField();
			}

			public void removeUpdate(DocumentEvent e) {
				setTagFromUserField();
			}

			public void changedUpdate(DocumentEvent e) {
				setTagFromUserField();
			}
		});

		mlblValue = new JLabel(getTextParameterValue());
		mtfValue = new LMacroTextField();
		mtfValue.getDocument().addDocumentListener(getChangeListener());

		// Construct layout
		LGUtil.addComp(mlblParameter, this, 0, 0, 1, 1, 0, 0,
				0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0d, 0);
		// Column widths: the custom tag field takes weight 0.3 and the value field 0.7; the other
		// cells take no extra width.
		LGUtil.addComp(mcmbParameterTag, this, 1, 0, 1, 1, 0,
				0, 0, new Insets(0, 2, 0, 0), GridBagConstraints.LINE_START, 0d, 0);
		LGUtil.addComp(mtfTag, this, 2, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0,
				new Insets(0, 2, 0, 0), GridBagConstraints.LINE_START, .3d, 0);
		LGUtil.addComp(mlblValue, this, 10, 0, 1, 1, 0, 0, 0,
				new Insets(0, 13, 0, 0), GridBagConstraints.LINE_START, 0d, 0);
		LGUtil.addComp(mtfValue, this, 11, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0,
				new Insets(0, 2, 0, 0), GridBagConstraints.LINE_START, .7d, 0);

		// Initialize parameters
		fillTags();
	}

	// ------------------------------------------------------------------------
	// Method
	// ========================================================================
	/***
	 * Fill the combo box with all parameter tags for the current method.
	 */
	private void fillTags() {
		// Runs from the constructor, before setMethodID has been called, so getTags receives a
		// null method id on first fill.
		List<AdPointTagComboBox.TagHolder> lstTags = getTags(getMethodID());

		String strTag = getCurrentTag();
		mcmbParameterTag.removeAllItems();
		int iM = lstTags.size();
		for (int i = 0; i < iM; i++) {
			mcmbParameterTag.addItem(lstTags.get(i));
		}
		if (strTag != null && strTag.length() > 0) mstrTag = strTag;
		// Restores the previous tag when it is still listed for the new method; otherwise nothing
		// is selected and tagChanged shows the free-text field.
		mcmbParameterTag.setSelectedTagID(getCurrentTag());
		// A method with no tags hides the combo box, leaving only the free-text field.
		mcmbParameterTag.setVisible(mcmbParameterTag.getItemCount() > 0);

		// Update field
		tagChanged();

		lstTags = null;
	}

	/**
	 * Get the current tag id
	 * 
	 * @return The selected tag.
	 */
	private String getCurrentTag() {
		return mstrTag;
	}

	/**
	 * @return The method in effect
	 */
	private String getMethodID() {
		return mstrMethodID;
	}

	/**
	 * @param strMethodID The current method id
	 * @return All parameter tags for the method
	 */
	protected abstract List<AdPointTagComboBox.TagHolder> getTags(
			String strMethodID);

	/**
	 * Get the set string for a custom method selection option
	 * 
	 * @return The text
	 */
	protected abstract String getTextOther();

	/**
	 * Get the set string for a parameter name
	 * 
	 * @return The text
	 */
	protected abstract String getTextParameterName();

	/**
	 * Get the set string for a parameter value
	 * 
	 * @return The text
	 */
	protected abstract String getTextParameterValue();

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getXMLImpl() {

		// The tag comes from mstrTag, not from the combo box, so a free-text tag is written the
		// same way as a listed one.
		return AdPointWebService.formatParameterSetup(getCurrentTag(),
				mtfValue.getText());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		// The free-text tag field is not switched here and keeps its own enabled state.
		mcmbParameterTag.setEnabled(bEnabled);
		mtfValue.setEnabled(bEnabled);
	}

	/**
	 * @param strMethodID The method id set
	 */
	public void setMethodID(String strMethodID) {
		mstrMethodID = strMethodID;

		// Refilling may change the selection and so the stored tag, because tagChanged runs at the
		// end.
		fillTags();
	}

	/**
	 * Update the internal tag to reflect what is written in the user field.
	 */
	private void setTagFromUserField() {
		mstrTag = mtfTag.getText();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void setXMLImpl(Element elRoot) {
		Map<String, String> hsParameterSetup = null;
		try {
			// Only the first child element of elRoot is read as the parameter setup.
			hsParameterSetup = AdPointWebService
					.parseParameterSetup((Element) LUtil
							.getXPathResult(elRoot,
									"./*[1]", null,
									XPathConstants.NODE));
		} catch (Exception e) {
			// On a failed parse the map stays null and both tag and value fall back to empty
			// strings.
			e.printStackTrace();
		}

		// Set internal variables
		mstrTag = hsParameterSetup == null ? ""
				: hsParameterSetup.get("tag");
		// The tag is set before tagChanged runs, so a tag missing from the combo box lands in the
		// free-text field rather than being lost.
		mcmbParameterTag.setSelectedTagID(getCurrentTag());

		mtfValue.setText(hsParameterSetup == null ? ""
				: hsParameterSetup.get("value"));

		// Update surrounding display
		tagChanged();

		hsParameterSetup = null;
	}

	/**
	 * Shows the custom tag field when no tag is selected in the combo box and
	 * updates the internal tag.
	 */
	private void tagChanged() {
		// Update panes
		String strSelectedID = mcmbParameterTag.getSelectedTagID();
		// An empty id means nothing is selected (getSelectedTagID returns "" for no selection),
		// which is when free text is needed.
		mtfTag.setVisible(strSelectedID.length() < 1);

		// Update
		if (strSelectedID.length() < 1) {
			// No selected tag
			mtfTag.setText(getCurrentTag());
			// setText already fires the document listener; the explicit call keeps mstrTag equal
			// to the field even when the text did not change.
			setTagFromUserField();
		} else {
			mstrTag = strSelectedID;
		}

		strSelectedID = null;
	}

}
