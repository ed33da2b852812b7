/*
 * Builds a form for output destinations: root, routing and local safety folders, a file name and
 * two options. Each row is laid out only when its constructor flag is set, except routing, which
 * is always present. Subclasses supply the label texts and can add rows through preInit and
 * postInit, which receive and return the next free row index. getDestination copies the widget
 * values into a new DestinationModel, and setDestination loads one back while the shared change
 * listener is suppressed, so loading does not mark the pane changed.
 */
package se.obmevo.ui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import se.obmevo.DestinationModel;

public abstract class ADestinationPane extends AChangePane {

	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run before the constructor body and before any subclass field is set, so
	 * this and the other getText calls made during construction must not rely on subclass state.
	 */
	private JLabel mlblRootFolder = new InputLabel(getTextRootDestination());
	private LMacroTextField mtfRootFolder;
	private JButton mbtnBrowseRootPath;

	private JLabel mlblRoutingFolder;
	private LMacroTextField mtfRoutingFolder;

	private JLabel mlblSafetyLocalFolder;
	private LMacroTextField mtfSafetyLocalFolder;
	private JButton mbtnBrowseSafetyLocalPath;

	private JLabel mlblFileName;
	private LMacroTextField mtfFileName;

	private JCheckBox mchbKeepFolderStructure;
	private JCheckBox mchbOverwrite;

	protected abstract String getTextBrowse();

	protected abstract String getTextFileName();

	protected abstract String getTextKeepFolderStructure();

	protected abstract String getTextOverwriteIfDuplicate();

	protected abstract String getTextRootDestination();

	protected abstract String getTextRouting();

	protected abstract String getTextSafetyLocalDestination();

	/**
	 * iColumn is passed to every LMacroTextField created here. All widgets are created in any
	 * case; the flags only decide which rows are laid out.
	 */
	public ADestinationPane(boolean fShowRootFolder, boolean fShowSafetyLocal,
			boolean fShowFileName, boolean fShowKeepFolderStructure,
			boolean fShowOverwrite, int iColumn) {

		mtfRootFolder = new LMacroTextField(iColumn);
		mtfRootFolder.getDocument().addDocumentListener(getChangeListener());

		mbtnBrowseRootPath = new JButton(getTextBrowse());
		mbtnBrowseRootPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The folder dialog is parented to the nearest Frame above this pane's parent.
				LGUtil.browseFolder(mtfRootFolder, (Frame) SwingUtilities
						.getAncestorOfClass(Frame.class, getParent()), "");
			}
		});

		mlblRoutingFolder = new InputLabel(getTextRouting());
		mtfRoutingFolder = new LMacroTextField(iColumn);
		mtfRoutingFolder.getDocument().addDocumentListener(getChangeListener());

		mlblSafetyLocalFolder = new InputLabel(getTextSafetyLocalDestination());
		mtfSafetyLocalFolder = new LMacroTextField(iColumn);
		mtfSafetyLocalFolder.getDocument().addDocumentListener(
				getChangeListener());

		mbtnBrowseSafetyLocalPath = new JButton(getTextBrowse());
		mbtnBrowseSafetyLocalPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				LGUtil.browseFolder(mtfSafetyLocalFolder, (Frame) SwingUtilities
						.getAncestorOfClass(Frame.class, getParent()), "");
			}
		});

		mlblFileName = new InputLabel(getTextFileName());
		mtfFileName = new LMacroTextField(iColumn);
		mtfFileName.getDocument().addDocumentListener(getChangeListener());

		mchbKeepFolderStructure = new JCheckBox(getTextKeepFolderStructure());
		mchbKeepFolderStructure.addActionListener(getChangeListener());

		mchbOverwrite = new JCheckBox(getTextOverwriteIfDuplicate());
		mchbOverwrite.addActionListener(getChangeListener());

		setLayout(new GridBagLayout());

		int iRow = 0;
		// Top inset for each row: 0 until the root folder row is placed, then 5. When the root row
		// is hidden, every row, routing included, gets no top gap.
		int iGap = 0;

		// Lets a subclass place rows above the built-in ones; the returned index is where the root
		// or routing row starts.
		iRow = preInit(iRow);

		if (fShowRootFolder) {

			LGUtil.addComp(mlblRootFolder, this, 0, iRow, 1, 1, 0, 0, 0,
					new Insets(iGap, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
					0.0);

			// Text fields get horizontal fill and weight 1.0 so they widen with the pane, while
			// labels and buttons keep their size.
			LGUtil.addComp(mtfRootFolder, this, 1, iRow, 1, 1,
					GridBagConstraints.HORIZONTAL, 0, 0, new Insets(iGap, 5, 0,
							0), GridBagConstraints.LINE_START, 1.0, 0.0);

			LGUtil.addComp(mbtnBrowseRootPath, this, 2, iRow++, 1, 1, 0, 0, 0,
					new Insets(iGap, 5, 0, 0), GridBagConstraints.LINE_START, 0.0,
					0.0);

			iGap = 5;
		}

		LGUtil.addComp(mlblRoutingFolder, this, 0, iRow, 1, 1, 0, 0, 0,
				new Insets(iGap, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);

		LGUtil.addComp(mtfRoutingFolder, this, 1, iRow++, 1, 1,
				GridBagConstraints.HORIZONTAL, 0, 0, new Insets(iGap, 5, 0, 0),
				GridBagConstraints.LINE_START, 1.0, 0.0);

		if (fShowSafetyLocal) {

			LGUtil.addComp(mlblSafetyLocalFolder, this, 0, iRow, 1, 1, 0, 0, 0,
					new Insets(iGap, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
					0.0);

			LGUtil.addComp(mtfSafetyLocalFolder, this, 1, iRow, 1, 1,
					GridBagConstraints.HORIZONTAL, 0, 0, new Insets(iGap, 5, 0,
							0), GridBagConstraints.LINE_START, 1.0, 0.0);

			LGUtil.addComp(mbtnBrowseSafetyLocalPath, this, 2, iRow++, 1, 1, 0,
					0, 0, new Insets(iGap, 5, 0, 0), GridBagConstraints.LINE_START,
					0.0, 0.0);
		}

		if (fShowFileName) {

			LGUtil.addComp(mlblFileName, this, 0, iRow, 1, 1, 0, 0, 0,
					new Insets(iGap, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
					0.0);

			LGUtil.addComp(mtfFileName, this, 1, iRow++, 1, 1,
					GridBagConstraints.HORIZONTAL, 0, 0, new Insets(iGap, 5, 0,
							0), GridBagConstraints.LINE_START, 1.0, 0.0);

		}

		if (fShowKeepFolderStructure) {

			LGUtil.addComp(mchbKeepFolderStructure, this, 0, iRow++, 2, 1, 0, 0,
					0, new Insets(iGap, 0, 0, 0), GridBagConstraints.LINE_START, 0.0,
					0.0);
		}

		if (fShowOverwrite) {

			// The row index is advanced here, so postInit receives the next free row after the
			// overwrite row.
			LGUtil.addComp(mchbOverwrite, this, 0, iRow++, 2, 1, 0, 0, 0,
					new Insets(iGap, 0, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);
		}

		iRow = postInit(iRow);
	}

	/**
	 * Reads every field whatever rows were laid out, so hidden fields contribute whatever they
	 * hold, which is empty unless set by setDestination.
	 */
	public DestinationModel getDestination() {

		DestinationModel dest = new DestinationModel();

		dest.setRootFolder(getRootFolder());
		dest.setRoutingFolder(getRoutingFolder());
		dest.setSafetyLocalFolder(getSafetyLocalFolder());
		dest.setFileName(getFileName());
		dest.setKeepFolderStructure(getKeepFolderStructure());
		dest.setOverwrite(getOverwrite());
			
		return dest;
	}

	public String getFileName() {
		return mtfFileName.getText();
	}

	public boolean getKeepFolderStructure() {
		return mchbKeepFolderStructure.isSelected();
	}

	public boolean getOverwrite() {
		return mchbOverwrite.isSelected();
	}

	public String getRootFolder() {
		return mtfRootFolder.getText();
	}

	public String getRoutingFolder() {
		return mtfRoutingFolder.getText();
	}

	public String getSafetyLocalFolder() {
		return mtfSafetyLocalFolder.getText();
	}

	protected int postInit(int iRow) {
		return iRow;
	}

	protected int preInit(int iRow) {
		return iRow;
	}

	/**
	 * A null model clears all fields and unchecks both options. Each value goes through its own
	 * setter, which suppresses change tracking around the update.
	 */
	public void setDestination(DestinationModel dest) {

		setRootFolder(dest == null ? "" : dest.getRootFolder());
		setRoutingFolder(dest == null ? "" : dest.getRoutingFolder());
		setSafetyLocalFolder(dest == null ? "" : dest.getSafetyLocalFolder());
		setFileName(dest == null ? "" : dest.getFileName());
		setKeepFolderStructure(dest == null ? false : dest
				.getKeepFolderStructure());
		setOverwrite(dest == null ? false : dest.getOverwrite());
	}

	private void setFileName(String str) {
		// Document events raised by setText arrive while the suppression count is above zero, so
		// they do not call setChanged; the enable call afterwards brings the count back to where
		// it was. Null is loaded as an empty string.
		getChangeListener().setEnabled(false);
		mtfFileName.setText(str == null ? "" : str);
		getChangeListener().setEnabled(true);
	}

	private void setKeepFolderStructure(boolean fKeep) {
		// setSelected raises no action event here, and the disable and enable calls still come as
		// a pair, leaving the suppression count unchanged.
		getChangeListener().setEnabled(false);
		mchbKeepFolderStructure.setSelected(fKeep);
		getChangeListener().setEnabled(true);
	}

	private void setOverwrite(boolean fOverwrite) {
		getChangeListener().setEnabled(false);
		mchbOverwrite.setSelected(fOverwrite);
		getChangeListener().setEnabled(true);
	}

	private void setRootFolder(String str) {
		getChangeListener().setEnabled(false);
		mtfRootFolder.setText(str == null ? "" : str);
		getChangeListener().setEnabled(true);
	}

	private void setRoutingFolder(String str) {
		getChangeListener().setEnabled(false);
		mtfRoutingFolder.setText(str == null ? "" : str);
		getChangeListener().setEnabled(true);
	}

	private void setSafetyLocalFolder(String str) {
		getChangeListener().setEnabled(false);
		mtfSafetyLocalFolder.setText(str == null ? "" : str);
		getChangeListener().setEnabled(true);
	}

}
