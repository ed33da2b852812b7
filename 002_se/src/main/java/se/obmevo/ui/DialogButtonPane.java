/*
 * Builds a dialog's button row in a GridBagLayout from a layout-type code and an array of Actions,
 * creating one button per action it uses. Each button is recorded in a map under its BUTTON_
 * constant so getButton can return it later. For the OK/Cancel and OK/Cancel/Apply layouts,
 * LUtil.WIN chooses the order: in that branch OK sits leftmost, otherwise OK sits rightmost.
 * Column 0 usually carries horizontal weight 1.0 and every button anchors LINE_END, so the group
 * sits against the trailing edge with 13 px outer margins. Subclasses can override createButton to
 * change how buttons are made.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import se.obmevo.core.LUtil;

public class DialogButtonPane extends JPanel {
	/**
	 * The number and order of actions depend on the type. OK and CANCEL need one action, OK_CANCEL
	 * needs (ok, cancel), OK_CANCEL_APPLY needs (ok, cancel, apply), and REVERT_OK needs (revert,
	 * ok). Fewer actions throw ArrayIndexOutOfBoundsException, and an unknown code such as 1 falls
	 * back to the OK layout.
	 */
	public DialogButtonPane(int iType, Action... rgaction) {
		setLayout(new GridBagLayout());
		switch (iType) {
			case OK:
				layoutOk(rgaction);
				break;

			case OK_CANCEL:
				layoutOkCancel(rgaction);
				break;

			case OK_CANCEL_APPLY:
				layoutOkCancelApply(rgaction);
				break;

			case REVERT_OK:
				layoutRevertOk(rgaction);
				break;

			case CANCEL:
				layoutCancel(rgaction);
				break;
			default:
				layoutOk(rgaction);
				break;
		}
	}

	/**
	 * This is the hook subclasses override to build a different button for each type. The default
	 * wraps the action in a plain JButton.
	 */
	protected JButton createButton(int iType, Action action) {
		return new JButton(action);
	}

	/**
	 * Returns null for a button type the chosen layout did not create.
	 */
	public JButton getButton(int iType) {
		return getButtons().get(iType);
	}

	/**
	 * Putting into the map replaces any earlier button stored under the same type.
	 */
	private JButton getButton(int iType, Action action) {
		JButton btn = createButton(iType, action);

		getButtons().put(iType, btn);
		return btn;
	}

	/**
	 * The map is created lazily on first use.
	 */
	private Map<Integer, JButton> getButtons() {
		if (mmapButton == null) {
			mmapButton = new HashMap<>();
		}
		return mmapButton;
	}

	private void layoutCancel(Action... rgaction) {
		JButton btnTmp = null;

		btnTmp = getButton(BUTTON_CANCEL, rgaction[0]);
		LGUtil.addComp(btnTmp, this, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0,
			new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, INSET_RIGHT),
			GridBagConstraints.LINE_END, 1.0d, 0.0d);

		btnTmp = null;
	}

	private void layoutOk(Action... rgaction) {
		JButton btnTmp = null;

		btnTmp = getButton(BUTTON_OK, rgaction[0]);
		LGUtil.addComp(btnTmp, this, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0,
			new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, INSET_RIGHT),
			GridBagConstraints.LINE_END, 1.0d, 0.0d);
		btnTmp = null;
	}

	private void layoutOkCancel(Action... rgaction) {
		JButton btnTmp = null;

		// In both branches only the rightmost button gets INSET_RIGHT. Its neighbours use right
		// inset 0, so the gap between two buttons is just the next button's 13 px left inset.
		if (LUtil.WIN) {
			btnTmp = getButton(BUTTON_OK, rgaction[0]);
			LGUtil.addComp(btnTmp, this, 0, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, 0),
				GridBagConstraints.LINE_END, 1.0d, 0.0d);

			btnTmp = getButton(BUTTON_CANCEL, rgaction[1]);
			LGUtil.addComp(btnTmp, this, 1, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM,
					INSET_RIGHT), GridBagConstraints.LINE_END, 0.0d, 0.0d);
		} else {
			// Cancel takes column 0 with weight 1.0, which absorbs the extra width, and OK takes
			// column 1 at the trailing edge.
			btnTmp = getButton(BUTTON_OK, rgaction[0]);
			LGUtil.addComp(btnTmp, this, 1, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM,
					INSET_RIGHT), GridBagConstraints.LINE_END, 0.0d, 0.0d);

			btnTmp = getButton(BUTTON_CANCEL, rgaction[1]);
			LGUtil.addComp(btnTmp, this, 0, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, 0),
				GridBagConstraints.LINE_END, 1.0d, 0.0d);
		}
		btnTmp = null;
	}

	private void layoutOkCancelApply(Action... rgaction) {
		JButton btnTmp = null;

		if (LUtil.WIN) {
			btnTmp = getButton(BUTTON_OK, rgaction[0]);
			LGUtil.addComp(btnTmp, this, 0, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, 0),
				GridBagConstraints.LINE_END, 1.0d, 0.0d);

			btnTmp = getButton(BUTTON_CANCEL, rgaction[1]);
			LGUtil.addComp(btnTmp, this, 1, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, 0),
				GridBagConstraints.LINE_END, 0.0d, 0.0d);

			btnTmp = getButton(BUTTON_APPLY, rgaction[2]);
			LGUtil.addComp(btnTmp, this, 2, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM,
					INSET_RIGHT), GridBagConstraints.LINE_END, 0.0d, 0.0d);
		} else {
			// The columns run in reverse here: Apply in 0 with the spare width, Cancel in 1, and
			// OK in 2 at the trailing edge.
			btnTmp = getButton(BUTTON_OK, rgaction[0]);
			LGUtil.addComp(btnTmp, this, 2, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM,
					INSET_RIGHT), GridBagConstraints.LINE_END, 0.0d, 0.0d);

			btnTmp = getButton(BUTTON_CANCEL, rgaction[1]);
			LGUtil.addComp(btnTmp, this, 1, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, 0),
				GridBagConstraints.LINE_END, 0.0d, 0.0d);

			btnTmp = getButton(BUTTON_APPLY, rgaction[2]);
			LGUtil.addComp(btnTmp, this, 0, 0, 1, 1, GridBagConstraints.NONE,
				0, 0, new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, 0),
				GridBagConstraints.LINE_END, 1.0d, 0.0d);
		}
		btnTmp = null;
	}

	private void layoutRevertOk(Action... rgaction) {
		JButton btnTmp = null;

		// Action index 1 is OK and index 0 is Revert. Here column 1 (OK) carries the weight 1.0,
		// while Revert sits in column 0 with weight 0.
		btnTmp = getButton(BUTTON_OK, rgaction[1]);
		LGUtil.addComp(btnTmp, this, 1, 0, 1, 1, GridBagConstraints.NONE, 0, 0,
			new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, INSET_RIGHT),
			GridBagConstraints.LINE_END, 1.0d, 0.0d);

		btnTmp = getButton(BUTTON_REVERT, rgaction[0]);
		LGUtil.addComp(btnTmp, this, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0,
			new Insets(INSET_TOP, INSET_LEFT, INSET_BOTTOM, 0),
			GridBagConstraints.LINE_END, 0.0d, 0.0d);

		btnTmp = null;
	}

	private static final long serialVersionUID = 1L;

	private static final int INSET_TOP = 13;

	private static final int INSET_LEFT = 13;

	private static final int INSET_BOTTOM = 13;

	private static final int INSET_RIGHT = 13;

	private static final int INSET_BETWEEN = 13;

	/**
	 * Layout-type codes for the constructor. No layout uses the value 1.
	 */
	public static final int OK = 0;

	public static final int OK_CANCEL = 2;

	public static final int OK_CANCEL_APPLY = 3;

	public static final int REVERT_OK = 4;

	public static final int CANCEL = 5;

	/**
	 * Keys into the button map, used by getButton.
	 */
	public static final int BUTTON_OK = 0;

	public static final int BUTTON_CANCEL = 1;

	public static final int BUTTON_APPLY = 2;

	public static final int BUTTON_REVERT = 3;

	private Map<Integer, JButton> mmapButton;
}
