/*
 * Builds a tabbed setup pane where a preflight check gets either a fixed profile and action list
 * or a variable action profile, chosen with two radio buttons, plus a variable setup tab.
 * Subclasses supply the two sub-panes, the texts, and the editing and XML of the variable profile.
 * Each child component is created lazily by its getter and wired to the shared change listener
 * once. uiUpdate rebuilds the tabs and layout, running from the constructor and on a PitStop
 * version change. setData and getData move the choice and its values through a string map under
 * fixed keys, and updateState enables only the side whose radio button is selected.
 */
package se.obmevo.external.pitstop.ui.deprecated.cop;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

/**
 * Setup pane for the preflight profile and actions, given either as fixed
 * values or through a variable setup.
 * 
 */
public abstract class APitStopProfileAndActionsSetupPane
	extends APitStopChangePane {

	private static final long serialVersionUID = 1L;

	/**
	 * One instance, created on first use, is shared by both radio buttons, so switching mode
	 * re-runs updateState.
	 */
	private java.awt.event.ActionListener mlistenerUpdateState;
	private javax.swing.ButtonGroup mbtngrpActionProfile;
	private javax.swing.JTabbedPane mtbp;
	private javax.swing.JPanel mpnlProfileAndActions;
	private javax.swing.JRadioButton mrbtnActionFix;
	private javax.swing.JRadioButton mrbtnActionVariable;
	private se.obmevo.external.pitstop.ui.deprecated.cop.APitStopProfileActionPane mpnlActionFix;
	private javax.swing.JButton mbtnActionProfileChangeVariableSetup;

	private
		se.obmevo.external.pitstop.ui.deprecated.cop
		.APitStopVariableSetupPane mpnlVariable;

	/**
	 * Constructor.
	 * 
	 * @param fEnableVariableProfileAction Offer a variable profile action
	 *                                     besides the fixed one
	 */
	public
		APitStopProfileAndActionsSetupPane
		( boolean fEnableVariableProfileAction )
	{
		// Stored before uiUpdate runs at the end of this constructor, because uiUpdate reads it
		// back to decide whether the variable option row is laid out.
		this.putClientProperty( "ActionProfileVariable.enabled"
							  , fEnableVariableProfileAction
							  );

		this.setLayout(new java.awt.GridBagLayout());
		// Only the tab pane is added to this pane; everything else lives inside its tabs, which
		// uiUpdate fills.
		se.obmevo.ui.LGUtil.addComp
		( this.getTabMain(), this
		, 0, 0, 1, 1, GridBagConstraints.BOTH, 0
		, 0, new java.awt.Insets(0, 0, 0, 0), GridBagConstraints.LINE_START
		, 1.0, 1.0
		);

		this.uiUpdate();
	}

	/**
	 * Called once, by getPaneActionProfileFix, which then attaches the change listener to the
	 * result.
	 */
	protected
		abstract
		APitStopProfileActionPane createActionProfileFixPane
		(
		);

	/**
	 * Called once, by getPaneVariableSetup, which adds the change listener and makes the result
	 * non-opaque.
	 */
	protected
		abstract
		APitStopVariableSetupPane createVariableSetupPane
		(
		);

	/**
	 * Run when the change button in the variable option row is pressed.
	 */
	protected abstract void editActionProfileVariable();

	/**
	 * Read by getData only while the variable radio button is selected.
	 */
	protected abstract String getActionProfileVariableXML();

	protected
		javax.swing.JButton getButtonActionProfileChangeVariableSetup
		(
		)
	{
		// The button is created and wired on first request only, so its listener is attached
		// exactly once.
		if (mbtnActionProfileChangeVariableSetup == null)
		{
			mbtnActionProfileChangeVariableSetup = new javax.swing
				.JButton(this.getTextChange());
			mbtnActionProfileChangeVariableSetup
				.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					APitStopProfileAndActionsSetupPane
						.this.editActionProfileVariable();
				}
			});
		}

		return mbtnActionProfileChangeVariableSetup;
	}

	protected javax.swing.ButtonGroup getButtonGroupActionProfile()
	{
		if (mbtngrpActionProfile == null)
			mbtngrpActionProfile = new javax.swing.ButtonGroup();

		return mbtngrpActionProfile;
	}

	/**
	 * Writes all four keys on every call. The two fixed values are set only when the fixed radio
	 * is selected, and the variable XML only when the variable radio is; otherwise each is an
	 * empty string. variableSetupXML is written in either mode. For example, with the fixed radio
	 * selected the map gets the action list and profile path, and an empty
	 * actionProfileVariableXML.
	 */
	public void getData(Map < String, String > mapSetup)
	{
		mapSetup.put("actionListFix"
				   , this.getFieldRadioActionProfileFix()
						.isSelected()
				   ? this.getPaneActionProfileFix().getActions()
				   : ""
				   );
		mapSetup.put("profileFix"
				   , this.getFieldRadioActionProfileFix()
						.isSelected()
				   ? this.getPaneActionProfileFix().getProfilePath()
				   : ""
				   );
		mapSetup.put("actionProfileVariableXML"
				   , this.getFieldRadioActionProfileVariable()
						.isSelected()
				   ? this.getActionProfileVariableXML()
				   : ""
				   );
		mapSetup.put("variableSetupXML"
				   , this.getPaneVariableSetup().getXML()
				   );
	}

	protected
		javax.swing.JRadioButton getFieldRadioActionProfileVariable
		(
		)
	{
		if (mrbtnActionVariable == null)
		{
			mrbtnActionVariable = new se.obmevo.ui.LRadioButton(this
				.getTextVariableValue());
			// Joining the shared group makes selecting one radio button deselect the other.
			this.getButtonGroupActionProfile()
				.add(mrbtnActionVariable);
			// Adding the listeners inside the null check keeps them from being registered twice.
			mrbtnActionVariable.addActionListener(this.getChangeListener());
			mrbtnActionVariable.addActionListener
				(this.getListenerUpdateState());
		}

		return mrbtnActionVariable;
	}

	protected javax.swing.JRadioButton getFieldRadioActionProfileFix()
	{
		if (mrbtnActionFix == null)
		{
			mrbtnActionFix = new se.obmevo.ui.LRadioButton(this
				.getTextFixedValue());
			this.getButtonGroupActionProfile().add(mrbtnActionFix);
			mrbtnActionFix.addActionListener(this.getChangeListener());
			mrbtnActionFix.addActionListener(this.getListenerUpdateState());
		}

		return mrbtnActionFix;
	}

	protected java.awt.event.ActionListener getListenerUpdateState()
	{
		if (mlistenerUpdateState == null)
		{
			mlistenerUpdateState = new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					APitStopProfileAndActionsSetupPane
						.this.updateState();
				}
			};
		}

		return mlistenerUpdateState;
	}

	protected
		APitStopProfileActionPane getPaneActionProfileFix
		(
		)
	{
		if (mpnlActionFix == null)
		{
			mpnlActionFix = this.createActionProfileFixPane();
			mpnlActionFix.addChangeListener(this.getChangeListener());
		}

		return mpnlActionFix;
	}

	protected javax.swing.JPanel getPaneProfileAndActions()
	{
		if (mpnlProfileAndActions == null)
		{
			mpnlProfileAndActions = new javax.swing.JPanel();
			mpnlProfileAndActions.setLayout(new java.awt.GridBagLayout());
			mpnlProfileAndActions.setOpaque(false);
		}

		return mpnlProfileAndActions;
	}

	protected
		APitStopVariableSetupPane getPaneVariableSetup
		(
		)
	{
		if (mpnlVariable == null)
		{
			mpnlVariable = this.createVariableSetupPane();
			mpnlVariable.addChangeListener(this.getChangeListener());
			mpnlVariable.setOpaque(false);
		}

		return mpnlVariable;
	}

	protected javax.swing.JTabbedPane getTabMain()
	{
		if (mtbp == null)
			mtbp = new javax.swing.JTabbedPane();

		return mtbp;
	}

	/* ================== *
	 * Text dependencies. *
	 * ================== */
	protected abstract String getTextChange();

	protected abstract String getTextFixedValue();

	protected abstract String getTextProfileAndActions();

	protected abstract String getTextVariableSetup();

	protected abstract String getTextVariableValue();

	/**
	 * Rebuilds the tabs and layout, because whether the variable setup tab appears depends on the
	 * PitStop version.
	 */
	protected void pitStopVersionChange()
	{
		this.uiUpdate();
	}

	protected abstract void setActionProfileVariableXML
		(String actionProfileVariableXML);

	/**
	 * Fills the fields from the map with the change listener switched off, then switches it back
	 * on at the end. A null map or a missing key gives empty strings. An empty or absent
	 * actionProfileVariableXML selects the fixed radio; otherwise the XML goes to
	 * setActionProfileVariableXML before the variable radio is selected.
	 */
	public void setData(Map < String, String > mapSetup)
	{
		this.getChangeListener().setEnabled(false);
		this.getPaneActionProfileFix()
			.setActions(mapSetup == null
					  ? ""
					  : (mapSetup.get("actionListFix") == null
					  ? ""
					  : mapSetup.get("actionListFix")));
		this.getPaneActionProfileFix()
			.setMutatorPath(mapSetup == null
						  ? ""
						  : (mapSetup.get("profileFix") == null
						  ? ""
						  : mapSetup.get("profileFix")));
		if (mapSetup == null
		 || mapSetup.get("actionProfileVariableXML") == null
		 || mapSetup.get("actionProfileVariableXML").length() <= 0)
		{
			this.getFieldRadioActionProfileFix()
				.setSelected(true);
		}
		else
		{
			this.setActionProfileVariableXML
				(mapSetup.get("actionProfileVariableXML"));
			this.getFieldRadioActionProfileVariable()
				.setSelected(true);
		}
		// Keeps the fixed radio the opposite of the variable one, whichever branch ran above.
		this.getFieldRadioActionProfileFix()
			.setSelected(!this.getFieldRadioActionProfileVariable()
				.isSelected());
		// A failing setXML is only printed, so the remaining steps still run.
		try
		{
			this.getPaneVariableSetup()
				.setXML(mapSetup == null
					  ? ""
					  : (mapSetup.get("variableSetupXML") == null
					  ? ""
					  : mapSetup.get("variableSetupXML")));
		}
		catch (java.io.IOException e1)
		{
			e1.printStackTrace();
		}
		
		// Needed because setSelected does not fire action listeners, so the enabled state would
		// not otherwise follow the selection just made.
		this.updateState();
		this.getChangeListener().setEnabled(true);
	}

	/**
	 * Clears and refills both the tab pane and the profile panel, so it can run again. The lazily
	 * created components are reused, which keeps their values across rebuilds.
	 */
	protected void uiUpdate()
	{
		this.getTabMain().removeAll();

		this.getTabMain()
			.addTab( this.getTextProfileAndActions()
				   , this.getPaneProfileAndActions()
				   );
				
		// The variable setup tab is added only for version 12 or higher.
		if (this.getPitStopVersion() >= 12)
		{
			this.getTabMain()
				.addTab(this.getTextVariableSetup(), this.getPaneVariableSetup());
		}
				
		this.getPaneProfileAndActions().removeAll();
		// A missing client property counts as disabled; in that case only the fixed pane is laid
		// out, and neither radio button is placed in the panel.
		if (this.getClientProperty("ActionProfileVariable.enabled") != null
		 && (Boolean) this.getClientProperty("ActionProfileVariable.enabled"))
		{
			se.obmevo.ui.LGUtil.addComp
			( this.getFieldRadioActionProfileFix()
			, this.getPaneProfileAndActions()
			, 0, 0, 1, 1, 0, 0
			, 0, new java.awt.Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START
			, 0.0, 0.0
			);
			se.obmevo.ui.LGUtil.addComp
			( this.getPaneActionProfileFix()
			, this.getPaneProfileAndActions()
			, 1, 0, 1, 1, 0, 0
			, 0, new java.awt.Insets(0, 8, 0, 0), GridBagConstraints.LINE_START
			, 1.0, 0.0
			);
			se.obmevo.ui.LGUtil.addComp
			( this.getFieldRadioActionProfileVariable()
			, this.getPaneProfileAndActions()
			, 0, 1, 1, 1, 0, 0
			, 0, new java.awt.Insets(3, 0, 0, 0), GridBagConstraints.LINE_START
			, 0.0, 0.0
			);
			se.obmevo.ui.LGUtil.addComp
			( this.getButtonActionProfileChangeVariableSetup()
			, this.getPaneProfileAndActions()
			, 1, 1, 1, 1, 0, 0
			, 0, new java.awt.Insets(3, 8, 0, 0), GridBagConstraints.LINE_START
			, 0.0, 0.0
			);
		}
		else
		{
			se.obmevo.ui.LGUtil.addComp
			( this.getPaneActionProfileFix()
			, this.getPaneProfileAndActions()
			, 0, 0, 1, 1, 0, 0
			, 0, new java.awt.Insets(0, 8, 0, 0), GridBagConstraints.LINE_START
			, 1.0, 0.0
			);
		}
	}

	/**
	 * Enables the fixed pane only while the fixed radio is selected, and the change button only
	 * while the variable radio is selected.
	 */
	private void updateState()
	{
		this.getPaneActionProfileFix().setEnabled
			(this.getFieldRadioActionProfileFix().isSelected());
		this.getButtonActionProfileChangeVariableSetup()
			.setEnabled
			(this.getFieldRadioActionProfileVariable().isSelected());
	}
}
