/*
 * Static helpers for a Swing desktop UI: GridBag placement, file and folder pickers, queued alert
 * dialogs, icon loading with a cache, painting of overlays and count badges, color schemes written
 * into UIManager, clipboard-aware text actions, and platform hooks for the dock, browser and file
 * manager. The file pickers share one remembered folder: each approved dialog stores its folder
 * through setLastFolder, and the next dialog opens there unless Alt is held and an alternative
 * path is given. Alerts go through one shared list whose first entry is the dialog on screen; a
 * single component listener removes a hidden dialog and shows the next. Icons are registered as
 * resource paths with addIconLazily and replaced in the same map by loaded icons on first use.
 * Windows takes the JFileChooser and Explorer branches, every other system the AWT FileDialog and
 * "open" command branches.
 */
package se.obmevo.ui;

import java.applet.AppletContext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ActionMap;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.DefaultEditorKit;

import se.obmevo.core.LUtil;
import se.obmevo.icon.RetinaIcon;

public class LGUtil {
	/**
	 * True when the os.name system property contains "Win"; it selects the JFileChooser branch in
	 * every picker and the Explorer branch in showFileInFinder, so every non-Windows system takes
	 * the AWT FileDialog paths.
	 */
	public static final boolean						WIN							= System.getProperty("os.name").indexOf("Win") != -1;
	/**
	 * True when os.name contains both "Mac" and "X", computed once at class load; the dock methods
	 * below test LUtil.OSX rather than this field.
	 */
	public static final boolean						OSX							= System.getProperty("os.name").indexOf("Mac") != -1 && System.getProperty("os.name").indexOf("X") != -1;

	/**
	 * Path of the folder the last approved file or folder dialog ended in; only setLastFolder
	 * writes it and getLastFolder wraps it in a new File on each call. Being static, one value is
	 * shared by all windows of the process.
	 */
	private static transient String					mstrLastFolder				= "";

	/**
	 * Pairs of a one-character string and the key code a Robot presses to type it;
	 * showFileInFinder uses this to type a file name. Letters appear only in lower case, which is
	 * why that method lowercases names before looking up characters.
	 */
	static Object[][]								rgFileNameChar				= { { "a", new Integer(KeyEvent.VK_A) }, { "b", new Integer(KeyEvent.VK_B) }, { "c", new Integer(KeyEvent.VK_C) }, { "d", new Integer(KeyEvent.VK_D) }, { "e", new Integer(KeyEvent.VK_E) }, { "f", new Integer(KeyEvent.VK_F) }, { "g", new Integer(KeyEvent.VK_G) }, { "h", new Integer(KeyEvent.VK_H) }, { "i", new Integer(KeyEvent.VK_I) }, { "j", new Integer(KeyEvent.VK_J) }, { "k", new Integer(KeyEvent.VK_K) }, { "l", new Integer(KeyEvent.VK_L) }, { "m", new Integer(KeyEvent.VK_M) }, { "n", new Integer(KeyEvent.VK_N) }, { "o", new Integer(KeyEvent.VK_O) }, { "p", new Integer(KeyEvent.VK_P) }, { "q", new Integer(KeyEvent.VK_Q) }, { "r", new Integer(KeyEvent.VK_R) }, { "s", new Integer(KeyEvent.VK_S) }, { "t", new Integer(KeyEvent.VK_T) }, { "u", new Integer(KeyEvent.VK_U) }, { "v", new Integer(KeyEvent.VK_V) }, { "w", new Integer(KeyEvent.VK_W) }, { "x", new Integer(KeyEvent.VK_X) }, { "y", new Integer(KeyEvent.VK_Y) }, { "z", new Integer(KeyEvent.VK_Z) }, { "0", new Integer(KeyEvent.VK_0) },
			{ "1", new Integer(KeyEvent.VK_1) }, { "2", new Integer(KeyEvent.VK_2) }, { "3", new Integer(KeyEvent.VK_3) }, { "4", new Integer(KeyEvent.VK_4) }, { "5", new Integer(KeyEvent.VK_5) }, { "6", new Integer(KeyEvent.VK_6) }, { "7", new Integer(KeyEvent.VK_7) }, { "8", new Integer(KeyEvent.VK_8) }, { "9", new Integer(KeyEvent.VK_9) }, { "+", new Integer(KeyEvent.VK_ADD) }, { "-", new Integer(KeyEvent.VK_SUBTRACT) }, { "$", new Integer(KeyEvent.VK_DOLLAR) }, { "\ufffd", new Integer(KeyEvent.VK_EURO_SIGN) }, { "<", new Integer(KeyEvent.VK_LESS) }, { ">", new Integer(KeyEvent.VK_GREATER) }, { "=", new Integer(KeyEvent.VK_EQUALS) }, { ".", new Integer(KeyEvent.VK_PERIOD) }, { "@", new Integer(KeyEvent.VK_AT) }, { "#", new Integer(KeyEvent.VK_NUMBER_SIGN) }, { "(", new Integer(KeyEvent.VK_LEFT_PARENTHESIS) },
			{ ")", new Integer(KeyEvent.VK_RIGHT_PARENTHESIS) }, { "[", new Integer(KeyEvent.VK_OPEN_BRACKET) }, { "]", new Integer(KeyEvent.VK_CLOSE_BRACKET) }, { "_", new Integer(KeyEvent.VK_UNDERSCORE) }, { " ", new Integer(KeyEvent.VK_SPACE) } };
	/**
	 * Lookup from character to key code, filled once in the static block from the first character
	 * of each rgFileNameChar entry; characters missing here are skipped when typing.
	 */
	@SuppressWarnings("boxing")
	static Map<Character, Integer>					hsFileName_c2i				= new HashMap<Character, Integer>();
	/**
	 * Icon cache keyed by icon name. A value starts as a resource path string put by addIconLazily
	 * and is replaced by the loaded icon in getIcon or by an ImageIcon in getImage; a key never
	 * registered stays absent and getIcon then asks UIManager.
	 */
	private static Map<String, Object>				mhsImage;
	/**
	 * Queue of alert dialogs made by alertChoice, created on first use by getAlerts. Index 0 is
	 * the dialog on screen, and the shown code changes the list only while holding the list's own
	 * monitor.
	 */
	private static List<AlertDialog>				mlstAlert;
	/**
	 * The single listener attached to every queued alert, built lazily by getListenerAlertWindow,
	 * so each hide event runs the same dequeue code.
	 */
	private static ComponentListener				mlistenerAlertWindow;
	/**
	 * Keys accepted by setColorScheme; any other string changes nothing there.
	 */
	public static final String						COLOR_SCHEME_IOS_WHITE		= "white";
	public static final String						COLOR_SCHEME_DARK_BLUE		= "darkBlue";
	/**
	 * Cached result of getDeviceScaleFactor; null until the first call, which probes the screen
	 * device once.
	 */
	private static Double							mdDeviceScaleFactor;

	static {
		// Builds the character lookup from the table; a later entry with the same first character
		// would overwrite an earlier one.
		for (int i = 0; i < rgFileNameChar.length; i++) {
			hsFileName_c2i.put(new Character(rgFileNameChar[i][0].toString().charAt(0)), (Integer) rgFileNameChar[i][1]);
		}
		// Created eagerly, so addIconLazily, getIcon and getImage can use the map from their first
		// call without a null check.
		mhsImage = new HashMap();
	}

	/**
	 * Adds comp to cnt under a GridBagConstraints built from the arguments, one parameter per
	 * constraint field. cnt must already use a GridBagLayout or the cast throws
	 * ClassCastException. The constraints are registered before add, so the layout has them when
	 * the component arrives; GridBagLayout keeps its own copy, which is why the local object can
	 * be dropped afterwards.
	 */
	public static final void addComp(final Component comp, final Container cnt, final int iX, final int iY, final int iW, final int iH, final int iFill, final int iPadX, final int iPadY, final Insets inset, final int iAnchor, final double dWeightX, final double dWeightY) {
		GridBagConstraints gc;

		gc = new GridBagConstraints();
		gc.gridx = iX;
		gc.gridy = iY;
		gc.gridwidth = iW;
		gc.gridheight = iH;
		gc.fill = iFill;
		gc.ipadx = iPadX;
		gc.ipady = iPadY;
		gc.insets = inset;
		gc.anchor = iAnchor;
		gc.weightx = dWeightX;
		gc.weighty = dWeightY;

		((GridBagLayout) cnt.getLayout()).setConstraints(comp, gc);
		cnt.add(comp);

		gc = null;
	}

	/**
	 * Registers a resource path under a key without loading it; the image is read on the first
	 * getIcon or getImage for that key. Registering an existing key again replaces whatever was
	 * stored, including an already loaded icon, so the next lookup loads again.
	 */
	public static final void addIconLazily(final String strIconKey, final String strImagePath) {
		mhsImage.put(strIconKey, strImagePath);
	}

	/**
	 * Queued modal alert with no opt-out property; alertChoice describes how the queue works.
	 */
	public static void alert(final Window wnd, final Component cmp, final String[] rgstrMessage, final String strTitle, final int iType) {
		LGUtil.alert(wnd, cmp, rgstrMessage, strTitle, iType, true);
	}

	/**
	 * Queued alert without an opt-out property, with modality chosen by the caller.
	 */
	public static void alert(final Window wnd, final Component cmp, final String[] rgstrMessage, final String strTitle, final int iType, final boolean fModal) {
		LGUtil.alertChoice(wnd, cmp, rgstrMessage, strTitle, iType, null, fModal);
	}

	/**
	 * Modal alert that the user can switch off through the property named strProp.
	 */
	public static void alertChoice(final Window wnd, final Component cmp, final String[] rgstrMessage, final String strTitle, final int iType, final String strProp) {
		LGUtil.alertChoice(wnd, cmp, rgstrMessage, strTitle, iType, strProp, true);
	}

	/**
	 * Builds an alert with a single button labelled by LUtil.getString("ok", "Ok") and queues it.
	 * When strProp is given and LUtil.get(strProp) equals Boolean.FALSE, nothing is created or
	 * queued. The owner window is wnd, else the window holding cmp, else null. Queueing is
	 * deferred with invokeLater, so the list is changed and the dialog shown on the event dispatch
	 * thread, and the caller returns before the dialog appears even when it is modal.
	 */
	public static void alertChoice(final Window wnd, final Component cmp, final String[] rgstrMessage, final String strTitle, final int iType, final String strProp,

	final boolean fModal) {
		if ((strProp != null) && Boolean.FALSE.equals(LUtil.get(strProp))) {
			return;
		}

		final AlertDialog dlg = new AlertDialog(wnd == null ? (cmp == null ? null : SwingUtilities.getWindowAncestor(cmp)) : wnd, strTitle, cmp, iType, rgstrMessage, strProp, new String[] { LUtil.getString("ok", "Ok") }, 0, true);

		// The shared listener's componentHidden removes this dialog from the queue, disposes it
		// and shows the next one; without it the queue would never advance past the first alert.
		dlg.addComponentListener(LGUtil.getListenerAlertWindow());
		dlg.setModal(fModal);

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				AlertDialog dlgTmp;

				// Before adding, each queued dialog is told the current queue size. Example: two
				// dialogs are queued and a third arrives; iCount is 2, which is the number that
				// will wait behind the visible dialog once the third is in (3 - 1). This matches
				// the count componentHidden sets after a removal.
				synchronized (LGUtil.getAlerts()) {
					final int iCount = LGUtil.getAlerts().size();

					for (final Iterator<AlertDialog> iter = LGUtil.getAlerts().iterator(); iter.hasNext();) {
						dlgTmp = iter.next();
						dlgTmp.setWaitingDialogCount(iCount);
					}

					LGUtil.getAlerts().add(dlg);

					// only the first queued alert is shown; the others follow when it is hidden
					if (LGUtil.getAlerts().size() < 2) {
						dlg.setVisible(true);
					}
					dlgTmp = null;
				}

			}
		});

	}

	/**
	 * Picks one folder and returns its path, or null when the dialog is cancelled or returns no
	 * folder. strAltFolderPath is used only when Alt is held, as in browseForFolder.
	 */
	public static final String browseFolder(final Frame frmParent, final String strTitle, final String strAltFolderPath) {
		File[] rgfile = LGUtil.browseForFolder(frmParent, strTitle, false, strAltFolderPath);
		final String strRes = rgfile == null || rgfile.length < 1 ? null : rgfile[0].getPath();

		rgfile = null;
		return strRes;
	}

	/**
	 * Folder picker that starts from the text field's current text when Alt is held and writes the
	 * chosen path back into the field; returns true only when a folder was chosen. Moving the
	 * caret to the end scrolls a long path so its last part is visible.
	 */
	public static final boolean browseFolder(final JTextField tf, final Frame frmParent, final String strTitle) {
		File[] rgfile = LGUtil.browseForFolder(frmParent, strTitle, false, tf == null ? null : tf.getText());
		String strFile = rgfile == null || rgfile.length < 1 ? null : rgfile[0].getPath();
		final boolean fRes = strFile != null;

		if (fRes) {
			tf.setText(strFile);
			tf.setCaretPosition(tf.getText().length());
		}
		rgfile = null;
		strFile = null;
		return fRes;
	}

	/**
	 * Single-file picker without a preselected file.
	 */
	public static final File browseForFile(final Frame frmParent, final Component cmpRelative, final String strTitle, final String strAltFolderPath) {
		return LGUtil.browseForFile(frmParent, cmpRelative, strTitle, null, strAltFolderPath);
	}

	/**
	 * Opens a single-file open dialog and returns the chosen file, or null on cancel. The start
	 * location is chosen in this order: the preselected file, then strAltFolderPath when Alt is
	 * held (a file path counts as its folder), then the remembered last folder. Only an approved
	 * choice updates the remembered folder.
	 */
	public static final File browseForFile(final Frame frmParent, final Component cmpRelative, final String strTitle, final File fileSelected, final String strAltFolderPath) {
		File file = null;

		// Windows uses Swing's JFileChooser; every other system uses the native AWT FileDialog.
		if (WIN) {
			JFileChooser chooser = new JFileChooser();

			if (fileSelected != null) {
				chooser.setSelectedFile(fileSelected);
			}
			else if (LUtil.isAltDown() && strAltFolderPath != null) {
				// A path naming an existing file is reduced to its folder, e.g. "C:\data\a.txt"
				// starts in "C:\data"; any other path is passed on unchanged.
				chooser.setCurrentDirectory(new File(strAltFolderPath).isFile() ? new File(strAltFolderPath).getParentFile() : new File(strAltFolderPath));
			}
			else {
				chooser.setCurrentDirectory(LGUtil.getLastFolder());
			}
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);

			// showOpenDialog blocks until the user closes the chooser, and the return value tells
			// approval from cancel.
			final int iRes = chooser.showOpenDialog(cmpRelative);

			if (iRes == JFileChooser.APPROVE_OPTION) {
				file = chooser.getSelectedFile();
				LGUtil.setLastFolder(chooser.getCurrentDirectory());
			}
			chooser = null;
		}
		else {
			// This macOS property makes the native dialog pick files rather than folders. It is
			// process-wide, so each file picker sets it to "false" before opening because
			// browseForFolder sets it to "true".
			System.setProperty("apple.awt.fileDialogForDirectories", "false");

			FileDialog chooser = new FileDialog(frmParent, strTitle, FileDialog.LOAD);

			if (fileSelected != null) {
				chooser.setDirectory(fileSelected.getParent());
				chooser.setFile(fileSelected.getName());
			}
			else if (LUtil.isAltDown() && strAltFolderPath != null) {
				chooser.setDirectory(new File(strAltFolderPath).isFile() ? new File(strAltFolderPath).getParent() : strAltFolderPath);
			}
			else {
				chooser.setDirectory(LGUtil.getLastFolder().getPath());
			}
			chooser.setLocationRelativeTo(cmpRelative);
			// A LOAD FileDialog is modal, so setVisible returns only after the user closes it;
			// getFile is null when the dialog was cancelled.
			chooser.setVisible(true);

			if (chooser.getFile() != null) {
				// FileDialog reports the folder and the name separately, so they are joined here;
				// the folder also becomes the remembered one.
				file = new File(chooser.getDirectory(), chooser.getFile());
				LGUtil.setLastFolder(new File(chooser.getDirectory()));
			}
			chooser = null;
		}
		return file;
	}

	/**
	 * Multi-file picker that returns null on cancel. On Windows the chooser allows several files;
	 * the FileDialog branch returns at most one file, in a one-element array.
	 */
	public static final File[] browseForFiles(final Frame frmParent, final String strTitle, final String strAltFolderPath) {
		File[] rgfile = null;

		if (WIN) {
			JFileChooser chooser = new JFileChooser();

			if (LUtil.isAltDown() && strAltFolderPath != null) {
				chooser.setCurrentDirectory(new File(strAltFolderPath).isFile() ? new File(strAltFolderPath).getParentFile() : new File(strAltFolderPath));
			}
			else {
				chooser.setCurrentDirectory(LGUtil.getLastFolder());
			}
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(true);

			final int iRes = chooser.showOpenDialog(frmParent);

			if (iRes == JFileChooser.APPROVE_OPTION) {
				rgfile = chooser.getSelectedFiles();
				LGUtil.setLastFolder(chooser.getCurrentDirectory());
			}
			chooser = null;
		}
		else {
			System.setProperty("apple.awt.fileDialogForDirectories", "false");

			FileDialog chooser = new FileDialog(frmParent, strTitle, FileDialog.LOAD);

			if (LUtil.isAltDown() && strAltFolderPath != null) {
				chooser.setDirectory(new File(strAltFolderPath).isFile() ? new File(strAltFolderPath).getParent() : strAltFolderPath);
			}
			else {
				chooser.setDirectory(LGUtil.getLastFolder().getPath());
			}
			chooser.setLocationRelativeTo(frmParent);
			chooser.setVisible(true);

			if (chooser.getFile() != null) {
				rgfile = new File[1];
				rgfile[0] = new File(chooser.getDirectory(), chooser.getFile());
				LGUtil.setLastFolder(new File(chooser.getDirectory()));
			}
			chooser = null;
		}
		return rgfile;
	}

	/**
	 * Folder picker returning the chosen folders, or null on cancel. With Alt held and
	 * strAltFolderPath given, the start folder is the nearest existing ancestor of that path: for
	 * "/a/b/c" where only "/a" exists, the walk stops at "/a", and at the root when nothing
	 * exists. fAllowMultiple takes effect only in the JFileChooser branch; the FileDialog branch
	 * returns one folder.
	 */
	public static final File[] browseForFolder(final Frame frmParent, final String strTitle, final boolean fAllowMultiple, final String strAltFolderPath) {
		File[] rgfile = null;
		File fileTmp = null;

		if (WIN) {
			final JFileChooser chooser = new JFileChooser();

			if (LUtil.isAltDown() && strAltFolderPath != null) {
				fileTmp = new File(strAltFolderPath);

				// walk up to the nearest existing folder
				while (fileTmp.getParentFile() != null && !fileTmp.exists()) {
					fileTmp = fileTmp.getParentFile();
				}
				chooser.setCurrentDirectory(fileTmp);
			}
			else {
				chooser.setCurrentDirectory(LGUtil.getLastFolder());
			}
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(fAllowMultiple);

			final int iRes = chooser.showOpenDialog(frmParent);

			if (iRes == JFileChooser.APPROVE_OPTION) {
				if (fAllowMultiple) {
					rgfile = chooser.getSelectedFiles();
				}
				else {
					// A single selection is still wrapped in a one-element array, so callers
					// handle both modes the same way.
					rgfile = new File[1];
					rgfile[0] = chooser.getSelectedFile();
				}
				LGUtil.setLastFolder(chooser.getCurrentDirectory());
			}
		}
		else {
			// Switches the native dialog to folder selection; the file pickers set this property
			// back to "false" before their own dialogs.
			System.setProperty("apple.awt.fileDialogForDirectories", "true");

			FileDialog chooser = new FileDialog(frmParent, strTitle, FileDialog.LOAD);

			if (LUtil.isAltDown() && strAltFolderPath != null) {
				fileTmp = new File(strAltFolderPath);

				while (fileTmp.getParentFile() != null && !fileTmp.exists()) {
					fileTmp = fileTmp.getParentFile();
				}
				chooser.setDirectory(fileTmp.getAbsolutePath());
			}
			else {
				chooser.setDirectory(LGUtil.getLastFolder().getPath());
			}
			chooser.setLocationRelativeTo(frmParent);
			chooser.setVisible(true);

			if (chooser.getFile() != null) {
				// The dialog's folder and name are joined into the selected path, and the folder
				// part becomes the remembered folder.
				rgfile = new File[] { new File(chooser.getDirectory(), chooser.getFile()) };
				LGUtil.setLastFolder(new File(chooser.getDirectory()));
			}
			chooser = null;
		}
		return rgfile;
	}

	/**
	 * Like addComp, but for a component that may already be in cnt: its constraints are replaced,
	 * and it is added only when its parent is not cnt, so repeated calls never add it twice. cnt
	 * must use a GridBagLayout.
	 */
	public static final void changeComp(final Component comp, final Container cnt, final int iX, final int iY, final int iW, final int iH, final int iFill, final int iPadX, final int iPadY, final Insets inset, final int iAnchor, final double dWeightX, final double dWeightY) {
		final GridBagConstraints gc;

		gc = new GridBagConstraints();
		gc.gridx = iX;
		gc.gridy = iY;
		gc.gridwidth = iW;
		gc.gridheight = iH;
		gc.fill = iFill;
		gc.ipadx = iPadX;
		gc.ipady = iPadY;
		gc.insets = inset;
		gc.anchor = iAnchor;
		gc.weightx = dWeightX;
		gc.weighty = dWeightY;

		final GridBagLayout gbl = (GridBagLayout) cnt.getLayout();

		gbl.setConstraints(comp, gc);

		// A component whose parent is another container is added to cnt, and AWT's add removes it
		// from that old parent first, so this moves it.
		if ((comp.getParent() == null) || !comp.getParent().equals(cnt)) {
			cnt.add(comp);
		}
	}

	/**
	 * Returns false as soon as any ancestor container is invisible, and true when every ancestor
	 * is visible or cmp has no parent. The walk starts at the parent, so cmp's own visibility and
	 * its screen position are not tested.
	 */
	public static boolean checkIfVisibleOnScreen(final Component cmp) {
		Container c = cmp.getParent();

		while (c != null) {
			if (!c.isVisible()) {
				c = null;
				return false;
			}
			c = c.getParent();
		} // while()

		c = null;

		return true;
	}

	/**
	 * Returns the region where the two images differ in size, as a list that is empty when either
	 * image is null or both have the same width and height. Example: a 100x50 and a 120x60 image
	 * give one Area made of the strip x 100..120 over height 60 and the strip y 50..60 over width
	 * 120. getWidth(null) returns -1 while an image is still loading, so sizes are meaningful only
	 * for loaded images.
	 */
	public static List<Shape> computeDifferences(final Image img1, final Image img2) {
		final List<Shape> lstDiff = new ArrayList();

		if ((img1 == null) || (img2 == null)) {
			return lstDiff;
		}
		Area areaTmp = null;
		Shape shapeTmp = null;
		int iW1 = img1.getWidth(null);
		int iW2 = img2.getWidth(null);
		int iH1 = img1.getHeight(null);
		int iH2 = img2.getHeight(null);

		if ((iW1 != iW2) || (iH1 != iH2)) {
			areaTmp = new Area();

			if (iW1 != iW2) {
				// Vertical strip right of the narrower width, spanning the taller height.
				shapeTmp = new Rectangle(Math.min(iW1, iW2), 0, Math.max(iW1, iW2) - Math.min(iW1, iW2), Math.max(iH1, iH2));
				areaTmp.add(new Area(shapeTmp));
			}

			if (iH1 != iH2) {
				// Horizontal strip below the shorter height, spanning the wider width; where both
				// strips exist they overlap in the corner, and Area.add merges them into one
				// region.
				shapeTmp = new Rectangle(0, Math.min(iH1, iH2), Math.max(iW1, iW2), Math.max(iH1, iH2) - Math.min(iH1, iH2));
				areaTmp.add(new Area(shapeTmp));
			}
			// Both strips end up in one Area, so the list holds at most one shape.
			lstDiff.add(areaTmp);
		} // if()

		areaTmp = null;
		shapeTmp = null;

		return lstDiff;
	} // computeDifferences()

	/**
	 * Shows a modal alert with the given buttons and returns AlertDialog.getValue() once it
	 * closes. It bypasses the alert queue and the shared listener, so it can appear while a queued
	 * alert is on screen, and it is disposed here rather than by the listener. Because setVisible
	 * on a modal dialog blocks until the dialog is hidden, this call blocks its caller too.
	 */
	public static int confirm(final Window wnd, final Component cmp, final String[] rgstrMessage, final String strTitle, final int iType, final String[] rgstrButton, final int iDefault) {
		AlertDialog dlg = new AlertDialog(wnd == null ? (cmp == null ? null : SwingUtilities.getWindowAncestor(cmp)) : wnd, strTitle, cmp, iType, rgstrMessage, null, rgstrButton, iDefault, false);

		dlg.setModal(true);
		dlg.setVisible(true);

		// Read after setVisible returns, that is after the user has closed the dialog.
		final int iResult = dlg.getValue();

		dlg.dispose();
		dlg = null;

		return iResult;
	}

	/**
	 * Renders cmp into a transparent ARGB image of its current size and wraps it as an icon. The
	 * component needs a width and height of at least 1, since BufferedImage rejects zero sizes
	 * with IllegalArgumentException, so call this after layout.
	 */
	public static ImageIcon createImageIcon(final JComponent cmp) {
		ImageIcon icon = null;
		BufferedImage img;
		Graphics2D g2;

		img = new BufferedImage(cmp.getWidth(), cmp.getHeight(), BufferedImage.TYPE_INT_ARGB);
		g2 = img.createGraphics();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// paint draws the component and its children into the offscreen graphics, using the
		// antialias hints set just above for shapes and text.
		cmp.paint(g2);
		g2.dispose();

		icon = img == null ? null : new ImageIcon(img);
		img = null;
		g2 = null;

		return icon;
	}

	/**
	 * Scroll pane that shows each scroll bar only when the content overflows in that direction.
	 */
	public static LScrollPane createScroll(final JComponent cmp) {
		return new LScrollPane(cmp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * Text field whose copy, paste and cut actions are replaced by the LG actions below. The
	 * ActionMap keys are the standard DefaultEditorKit names, so the usual keyboard shortcuts now
	 * reach the LG actions.
	 */
	public static JTextField createTextField() {
		final JTextField tf = new JTextField();
		ActionMap map;

		map = tf.getActionMap();

		map.put("copy-to-clipboard", new LGCopyAction());

		map.put("paste-from-clipboard", new LGPasteAction());

		map.put("cut-to-clipboard", new LGCutAction());
		map = null;

		return tf;
	}

	/**
	 * Same as createTextField, with a preferred column count.
	 */
	public static JTextField createTextField(final int iCol) {
		final JTextField tf = new JTextField(iCol);
		ActionMap map;

		map = tf.getActionMap();
		map.put("copy-to-clipboard", new LGCopyAction());
		map.put("paste-from-clipboard", new LGPasteAction());
		map.put("cut-to-clipboard", new LGCutAction());
		map = null;

		return tf;
	}

	/**
	 * Text area with the LG clipboard actions, plus UP and DOWN bound to caret-up and caret-down
	 * in the focused input map so the arrow keys move the caret line by line.
	 */
	public static JTextArea createTextArea(final int iRow, final int iCol) {
		final JTextArea ta = new JTextArea(iRow, iCol);
		InputMap im;
		ActionMap map;

		im = ta.getInputMap(JComponent.WHEN_FOCUSED);

		im.put(KeyStroke.getKeyStroke("UP"), "caret-up");
		im.put(KeyStroke.getKeyStroke("DOWN"), "caret-down");
		ta.setInputMap(JComponent.WHEN_FOCUSED, im);

		map = ta.getActionMap();

		map.put("copy-to-clipboard", new LGCopyAction());

		map.put("paste-from-clipboard", new LGPasteAction());

		map.put("cut-to-clipboard", new LGCutAction());
		im = null;
		map = null;

		return ta;
	}

	/**
	 * Returns the alert queue, creating it on first call. Callers lock on the returned list object
	 * while changing it, so this method must keep returning the same instance.
	 */
	public static List<AlertDialog> getAlerts() {
		if (mlstAlert == null) {
			mlstAlert = new ArrayList();
		}
		return mlstAlert;
	}

	/**
	 * System clipboard from the default toolkit, used by the LG text actions.
	 */
	public static Clipboard getClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * Position of the component among its parent's children, compared by identity, or -1 when it
	 * is null, has no parent, or is not found; the first child gives 0.
	 */
	public static final int getComponentIndex(final Component component) {
		if ((component == null) || (component.getParent() == null)) {
			return -1;
		}
		final Container c = component.getParent();

		for (int i = 0; i < c.getComponentCount(); i++) {
			if (c.getComponent(i) == component) {
				return i;
			}
		}
		return -1;
	} // getComponentIndex()

	public static double getDeviceScaleFactor() {
		if (mdDeviceScaleFactor == null) {
			mdDeviceScaleFactor = new Double(1);

			final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			final GraphicsDevice device = env.getDefaultScreenDevice();

			try {
				// read the device's private "scale" field where available
				final Field field = device.getClass().getDeclaredField("scale");

				// getDeclaredField throws NoSuchFieldException rather than returning null, so a
				// missing field lands in the catch below and the factor stays 1.
				if (field != null) {
					field.setAccessible(true);
					final Object scale = field.get(device);
					if (scale != null) {
						// Parsing the field's text works for integer and floating-point fields
						// alike, e.g. "2" or "1.5".
						mdDeviceScaleFactor = Double.parseDouble(scale.toString());
					}
				}
			}
			catch (final Exception ignore) {
			}
		}
		return mdDeviceScaleFactor;
	}

	/**
	 * Greyed copy of an ImageIcon, wrapped in a RetinaIcon with the device scale; any other icon
	 * type yields null.
	 */
	public static Icon getDisabledIcon(final JComponent component, final Icon icon) {
		if (icon instanceof ImageIcon) {
			return new RetinaIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()), LGUtil.getDeviceScaleFactor());
		}
		return null;
	}

	/**
	 * On macOS returns the application's dock menu through reflection, or null when not on macOS
	 * or when the lookup fails. The first path calls getApplication and getDockMenu on
	 * com.apple.eawt.Application; access or invocation errors from getDockMenu are swallowed and
	 * leave null. Only a NoSuchMethodException switches to the path through getNSApplication,
	 * where a missing class also gives null while other reflection failures are rethrown wrapped
	 * in RuntimeException. Remaining errors of the first path are printed and give null.
	 */
	public static PopupMenu getDockMenu() {
		Class<?> appClass = null;
		Object application = null;
		Method mthGetDockMenu = null;
		PopupMenu popup = null;

		if (LUtil.OSX) {
			try {
				// First try: com.apple.eawt.Application
				appClass = Class.forName("com.apple.eawt.Application");
				application = appClass.getMethod("getApplication").invoke(null);
				mthGetDockMenu = application.getClass().getMethod("getDockMenu");

				try {
					popup = (PopupMenu) mthGetDockMenu.invoke(application);
				}
				catch (IllegalAccessException | InvocationTargetException e) {
				}
			}
			catch (final NoSuchMethodException mnfe) {
				// Second try: NSApplication
				try {
					application = getNSApplication();
					popup = (PopupMenu) application.getClass().getMethod("getApplication").invoke(application);
				}
				catch (final ClassNotFoundException ex) {
					// Neither is available: give up
				}
				catch (final NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
				catch (final IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				catch (final InvocationTargetException e) {
					throw new RuntimeException(e);
				}
			}
			catch (final IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (final SecurityException e) {
				e.printStackTrace();
			}
			catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (final InvocationTargetException e) {
				e.printStackTrace();
			}
			catch (final ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		appClass = null;
		application = null;
		mthGetDockMenu = null;

		return popup;
	}

	/**
	 * Resolves a key to an icon: a loaded ImageIcon is returned as is; a stored path is loaded
	 * from the system class path, stored back under the key and returned; if nothing was loaded,
	 * UIManager.getIcon(strImageKey) is tried, so look-and-feel icon keys work too. Load errors
	 * are logged at WARNING and end in that UIManager lookup.
	 */
	public static Icon getIcon(final String strImageKey) {
		Icon icon = null;
		Image img = null;
		ImageProducer imgProd = null;
		URL imgURL = null;
		Object obj = null;

		obj = mhsImage.get(strImageKey);

		if ((obj != null) && obj instanceof ImageIcon) {
			icon = (ImageIcon) obj;
		}
		else if (obj != null) {
			try {
				if (LGUtil.getDeviceScaleFactor() > 1) {
					// try the scaled variant "name@<scale>x.ext" first
					String strTmp = obj.toString();
					final int iIndex = strTmp.lastIndexOf(".");
					strTmp = strTmp.substring(0, iIndex) + "@" + (int) LGUtil.getDeviceScaleFactor() + "x" + strTmp.substring(iIndex);

					try {
						imgURL = ClassLoader.getSystemResource(strTmp);
						// A missing resource makes imgURL null and getContent throw, which drops
						// into the catch and loads the unscaled image instead.
						imgProd = (ImageProducer) imgURL.getContent();
						icon = new RetinaIcon(Toolkit.getDefaultToolkit().createImage(imgProd), LGUtil.getDeviceScaleFactor());
					}
					catch (final Exception e) {
						LUtil.log(Level.WARNING, "Could not find scaled (retina) image: " + strTmp);

						imgURL = ClassLoader.getSystemResource(obj.toString());
						// Each step here tolerates null, so a missing unscaled resource gives a
						// null icon rather than an exception.
						imgProd = imgURL == null ? null : (ImageProducer) imgURL.getContent();
						img = imgProd == null ? null : Toolkit.getDefaultToolkit().createImage(imgProd);
						icon = img == null ? null : new ImageIcon(img);
					}
				}
				else {
					imgURL = ClassLoader.getSystemResource(obj.toString());
					// In the unscaled branch a missing resource throws, and the outer catch logs
					// it.
					imgProd = (ImageProducer) imgURL.getContent();
					img = Toolkit.getDefaultToolkit().createImage(imgProd);
					icon = new ImageIcon(img);
				}
				if (icon != null) {
					// Failed loads are not stored, so the path stays in the map and the next call
					// tries again.
					mhsImage.put(strImageKey, icon);
				}
			}
			catch (final Throwable e) {
				if (LUtil.isLogging(Level.WARNING)) {
					LUtil.log(Level.WARNING, "Could not load icon '" + strImageKey + "'", e);
				}
			}
		}
		if (icon == null) {
			// Also reached for keys never registered with addIconLazily.
			icon = UIManager.getIcon(strImageKey);
		}
		img = null;
		imgProd = null;
		imgURL = null;
		obj = null;
		return icon;
	}

	/**
	 * Like getIcon, but returns the raw Image and tries neither scaled variants nor UIManager;
	 * null when the key is unknown or loading fails. A successful load is stored as an ImageIcon,
	 * so a later getIcon for the key returns that icon without reloading.
	 */
	public static Image getImage(final String strImageKey) {
		Image img = null;
		ImageProducer imgProd = null;
		URL imgURL = null;
		Object obj = null;

		obj = mhsImage.get(strImageKey);

		if ((obj != null) && obj instanceof ImageIcon) {
			// An ImageIcon already in the map is reused without touching the class path.
			img = ((ImageIcon) obj).getImage();
		}
		else if (obj != null) {
			try {
				imgURL = ClassLoader.getSystemResource(obj.toString());
				imgProd = (ImageProducer) imgURL.getContent();
				img = Toolkit.getDefaultToolkit().createImage(imgProd);
				mhsImage.put(strImageKey, new ImageIcon(img));
			}
			catch (final Throwable e) {
				if (LUtil.isLogging(Level.WARNING)) {
					LUtil.log(Level.WARNING, "Could not load image " + strImageKey, e);
				}
			}
		}
		imgProd = null;
		imgURL = null;
		obj = null;
		return img;
	}

	/**
	 * Wraps the remembered folder in a new File on each call; the pickers pass it as their
	 * starting folder.
	 */
	public static File getLastFolder() {
		return new File(mstrLastFolder);
	}

	/**
	 * Copies the list model's elements, in order, into a new ArrayList, so later changes to the
	 * model do not show in the returned list.
	 */
	public static final <E> List<E> getListData(final JList<E> lst) {
		final ListModel<E> mod = lst.getModel();
		final List<E> vData = new ArrayList();
		for (int i = 0, iM = mod.getSize(); i < iM; i++) {
			vData.add(mod.getElementAt(i));
		}
		return vData;
	} // getListData(JList<E>)

	/**
	 * Builds the shared alert listener once. Only componentHidden acts: when a queued dialog is
	 * hidden it removes and disposes that dialog, tells the remaining ones how many wait behind
	 * the first, and shows the new first dialog. Example: three are queued and the first is
	 * hidden; two remain, iCount is 1, and the former second dialog becomes visible.
	 */
	private static ComponentListener getListenerAlertWindow() {
		if (mlistenerAlertWindow == null) {
			mlistenerAlertWindow = new ComponentListener() {
				@Override
				public void componentHidden(final ComponentEvent evt) {
					AlertDialog dlgTmp;

					synchronized (LGUtil.getAlerts()) {
						AlertDialog wnd;

						wnd = (AlertDialog) evt.getSource();
						LGUtil.getAlerts().remove(wnd);
						// Disposing here releases the hidden dialog's native window; alertChoice
						// keeps no reference with which to do it later.
						wnd.dispose();

						final int iCount = LGUtil.getAlerts().size() - 1;

						for (final Iterator<AlertDialog> iter = LGUtil.getAlerts().iterator(); iter.hasNext();) {
							dlgTmp = iter.next();
							dlgTmp.setWaitingDialogCount(iCount);
						}
						// show the next queued alert
						if (LGUtil.getAlerts().size() > 0) {
							// Index 0 is the next dialog to show, since alertChoice appends new
							// alerts at the end.
							LGUtil.getAlerts().get(0).setVisible(true);
						}

						dlgTmp = null;
						wnd = null;
					}

				}

				@Override
				public void componentMoved(final ComponentEvent e) {
				}

				@Override
				public void componentResized(final ComponentEvent e) {
				}

				@Override
				public void componentShown(final ComponentEvent e) {
				}
			};
		}
		return mlistenerAlertWindow;
	}

	/**
	 * Returns the component to use for modal layouts: for a component inside a
	 * popup its invoker, and for a component inside a JFrame the frame's content
	 * pane.
	 */
	public static final JComponent getMainWindowComponent(final JComponent cmp) {
		JComponent cmpResult = cmp;
		if (cmp != null) {
			// The popup check runs first, so a component in a popup shown from a frame resolves
			// through the invoker to that frame's content pane. The invoker must be a JComponent,
			// or the cast throws ClassCastException.
			if (SwingUtilities.getAncestorOfClass(JPopupMenu.class, cmp) != null) {
				cmpResult = (JComponent) ((JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, cmp)).getInvoker();
			}
			// Components outside any JFrame, such as those in a JDialog, are returned as they
			// stand after the popup step.
			if (SwingUtilities.getWindowAncestor(cmpResult) instanceof JFrame) {
				cmpResult = (JComponent) ((JFrame) SwingUtilities.getWindowAncestor(cmpResult)).getContentPane();
			}
		}
		return cmpResult;
	}

	/**
	 * Returns Cocoa's shared NSApplication through reflection. ClassNotFoundException is passed to
	 * the caller so it can treat the bridge as absent; any other reflection failure is wrapped in
	 * RuntimeException.
	 */
	private static Object getNSApplication() throws ClassNotFoundException {
		try {
			final Class<?> applicationClass = Class.forName("com.apple.cocoa.application.NSApplication");
			return applicationClass.getMethod("sharedApplication").invoke(null);
		}
		catch (final IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		catch (final InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		catch (final NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads an image file into an icon; null for a null or unreadable file, and an IOException
	 * from ImageIO.read reaches the caller.
	 */
	public static ImageIcon fileToImageIcon(final File file) throws IOException {
		return file != null && file.canRead() ? new ImageIcon(ImageIO.read(file)) : null;
	}

	/**
	 * Returns an ImageIcon's own image; any other icon is painted once into a new image compatible
	 * with the default screen, sized by the icon's width and height. A null icon throws
	 * NullPointerException here, which is why iconToImageIcon checks for null first.
	 */
	public static Image iconToImage(final Icon icon) {
		if (icon instanceof ImageIcon) {
			return ((ImageIcon) icon).getImage();
		}
		else {
			final int w = icon.getIconWidth();
			final int h = icon.getIconHeight();
			final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			final GraphicsDevice gd = ge.getDefaultScreenDevice();
			final GraphicsConfiguration gc = gd.getDefaultConfiguration();
			final BufferedImage image = gc.createCompatibleImage(w, h);
			final Graphics2D g = image.createGraphics();
			icon.paintIcon(null, g, 0, 0);
			g.dispose();
			return image;
		}
	}

	/**
	 * Returns null for null, the same object for an ImageIcon, and otherwise a new ImageIcon over
	 * the image painted by iconToImage.
	 */
	public static ImageIcon iconToImageIcon(final Icon icon) {
		return (ImageIcon) (icon == null ? null : icon instanceof ImageIcon ? icon : new ImageIcon(LGUtil.iconToImage(icon)));
	}

	/**
	 * Opens uri in the default browser through java.awt.Desktop; when Desktop or its BROWSE action
	 * is unsupported nothing happens, and browse errors are only printed. Unlike showURL there is
	 * no other route.
	 */
	public static void openWebPage(final URI uri) {
		final java.awt.Desktop desktop = java.awt.Desktop.isDesktopSupported() ? java.awt.Desktop.getDesktop() : null;
		if (desktop != null && desktop.isSupported(java.awt.Desktop.Action.BROWSE)) {
			try {
				desktop.browse(uri);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Displays an alert
	 * 
	 * @param cmp
	 * @param g
	 * @param strAlert
	 */
	public static final void paintAlert(final JComponent cmp, final Graphics2D g, final String strAlert) {
		Rectangle2D rectStringBounds;
		RoundRectangle2D rect;
		FontMetrics fm;
		int iInsetTop;
		int iInsetLeft;

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g.setFont(UIManager.getFont("Font.alert"));

		// A white wash at alpha 100 of 255 over the whole component dims what lies behind the
		// alert box.
		g.setColor(new Color(255, 255, 255, 100));
		g.fillRect(0, 0, cmp.getWidth(), cmp.getHeight());

		rectStringBounds = g.getFontMetrics().getStringBounds(strAlert, g);
		// Side padding is half the spare width, clamped to 0..54. Example: a 400-pixel component
		// and 200-pixel text give (400 - 200) / 2 = 100, capped to 54, so the box is 200 + 2 * 54
		// = 308 wide and starts at x = (400 - 308) / 2 = 46. Text wider than the component gives 0
		// padding.
		iInsetLeft = (int) Math.max(0, Math.min((cmp.getWidth() - rectStringBounds.getWidth()) / 2, 54));
		iInsetTop = 21;

		// The string bounds are reused as the box size: text size plus the padding on both sides
		// and 21 pixels above and below.
		rectStringBounds.setFrame(rectStringBounds.getX(), rectStringBounds.getY(), rectStringBounds.getWidth() + (iInsetLeft * 2), rectStringBounds.getHeight() + (iInsetTop * 2));
		// The box is centred horizontally with its top 21 pixels down; with arc sizes of 0 the
		// round rectangle has square corners.
		rect = new RoundRectangle2D.Double((cmp.getWidth() - rectStringBounds.getWidth()) / 2d, 21, rectStringBounds.getWidth(), rectStringBounds.getHeight(), 0, 0);
		fm = g.getFontMetrics();

		g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f));
		g.setColor(UIManager.getColor("Alert.background"));
		g.fill(rect);
		g.setColor(UIManager.getColor("Alert.frameColor"));
		g.draw(rect);
		g.setColor(Color.black);

		// The text starts after the left padding; its baseline comes from the box bottom, the font
		// height and the maximum ascent, plus 4 pixels.
		g.drawString(strAlert, (int) (rect.getMinX() + iInsetLeft), (int) (((rect.getMaxY() - fm.getHeight()) / 2d) + fm.getMaxAscent() + 4));
		rectStringBounds = null;
		rect = null;
		fm = null;
	}

	/**
	 * Draws a count badge filling g's clip bounds: a pill in clrBackground (red "#E40000" when
	 * null) with the number centred in clrForeground (white when null). The graphics is scaled by
	 * the inverse device scale so drawing happens in device pixels, then scaled back and the font
	 * restored. The caller must have set a clip, since getClipBounds returns null otherwise.
	 * Example: at scale 2, dScale is 0.5, the clip bounds double in size and the font is 8 / 0.5 =
	 * 16 points.
	 */
	public static final void paintNewCount(final Graphics2D g, final int iCount, final Color clrBackground, final Color clrForeground) {
		// paint in device pixels
		final double dScale = 1 / LGUtil.getDeviceScaleFactor();
		g.scale(dScale, dScale);
		final Rectangle rect = g.getClipBounds();
		final int iW = rect.width;
		final int iH = rect.height;
		final int iX = rect.x;
		final int iY = rect.y;
		final Font fnt = g.getFont();
		FontMetrics fm = null;
		final String str = Integer.toString(iCount);

		int iFontSize;

		iFontSize = (int) (8 / dScale);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(clrBackground == null ? Color.decode("#E40000") : clrBackground);
		// Arcs as wide and high as the rectangle give fully rounded ends, e.g. a 30x16 rectangle
		// becomes a pill with ends of radius 8.
		g.fillRoundRect(iX, iY, iW, iH, iH, iH);
		g.setColor(clrForeground == null ? Color.white : clrForeground);
		g.setFont(new Font("Verdana", Font.PLAIN, iFontSize));

		fm = g.getFontMetrics();
		// Centred horizontally by the string width; vertically the font's line box sits in the
		// middle of the clip, and adding the maximum ascent gives the baseline.
		g.drawString(str, iX + ((iW - fm.stringWidth(str)) / 2), (int) (rect.getMinY() + ((rect.getHeight() - fm.getHeight()) / 2d + fm.getMaxAscent())));
		g.setFont(fnt);
		// Undoes the scale applied above, so the caller's later drawing uses its own transform
		// again.
		g.scale(1 / dScale, 1 / dScale);
		fm = null;
	}

	/**
	 * Save dialog with no proposed file name.
	 */
	public static final String saveFile(final Frame frmParent, final String strTitle) {
		return LGUtil.saveFile(frmParent, strTitle, null);
	}

	/**
	 * Opens a save dialog starting in the remembered folder and returns the chosen path, or null
	 * on cancel; strPresetFile, when given, is proposed as the file name. The remembered folder is
	 * updated only on approval. On non-Windows systems a new Frame is made the owner when
	 * frmParent is null, so the dialog always has an owner.
	 */
	public static final String saveFile(final Frame frmParent, final String strTitle, final String strPresetFile) {
		String strRes = null;

		if (WIN) {
			JFileChooser chooser = new JFileChooser();

			chooser.setCurrentDirectory(LGUtil.getLastFolder());

			if (strPresetFile != null) {
				// The preset name is resolved inside the remembered folder, so the chooser shows
				// it there.
				chooser.setSelectedFile(new File(LGUtil.getLastFolder(), strPresetFile));
			}
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);

			final int iRes = chooser.showSaveDialog(frmParent);

			if (iRes == JFileChooser.APPROVE_OPTION) {
				strRes = chooser.getSelectedFile().getPath();
				LGUtil.setLastFolder(chooser.getCurrentDirectory());
			}
			chooser = null;
		}
		else {
			System.setProperty("apple.awt.fileDialogForDirectories", "false");

			FileDialog chooser = new FileDialog(frmParent == null ? new Frame() : frmParent, strTitle, FileDialog.SAVE);

			// Errors while presetting the folder or the name are ignored, and the dialog then
			// opens with its own defaults.
			try {
				if (LGUtil.getLastFolder() != null) {
					chooser.setDirectory(LGUtil.getLastFolder().getPath());
				}
			}
			catch (final Exception e) {
			}

			if (strPresetFile != null) {
				try {
					chooser.setFile(strPresetFile);
				}
				catch (final Exception e) {
				}
			}
			chooser.setVisible(true);

			if (chooser.getFile() != null) {
				strRes = new File(chooser.getDirectory(), chooser.getFile()).getPath();
				LGUtil.setLastFolder(new File(chooser.getDirectory()));
			}
			chooser = null;
		}
		return strRes;
	}

	public static void sendEmail(final String strEmail) {
		try {
			LGUtil.showURL("mailto:" + strEmail.replace(new StringBuffer(" "), new StringBuffer("%20")));
		}
		catch (final Exception e) {
			Toolkit.getDefaultToolkit().beep();
			LUtil.log(Level.WARNING, "Could not send email to " + strEmail, e);
		}
	}

	/**
	 * Applies one of the two named schemes by writing colors into UIManager's defaults. Unknown
	 * names change nothing, and a null name throws NullPointerException from the string switch.
	 */
	public static void setColorScheme(final String strScheme) {
		final String strChoice = strScheme;

		switch (strChoice) {
			case COLOR_SCHEME_DARK_BLUE:
				setColorSchemeDarkBlue();
				break;

			case COLOR_SCHEME_IOS_WHITE:
				setColorSchemeIOSWhite();
				break;
		}
	}

	/**
	 * Dark blue scheme. Every color is written with UIManager.put, overriding the look and feel's
	 * defaults for this process. Some values are taken from what UIManager already holds, so this
	 * must run after a look and feel is installed: App.color.hover reads List.selectionBackground,
	 * and a missing key throws NullPointerException there.
	 */
	private static void setColorSchemeDarkBlue() {
		final Color clrBG;
		final Color clrFG;
		final Color clrFGH1Title;
		final Color clrFGH2Title;
		final Color clrFGInfo;
		final Color clrFGDim;
		final Color clrTint;
		final Color clrNavButtonTint;
		final Color clrEven;
		final Color clrOdd;
		final Color clrBGNavigator;
		final Color clrTab;
		final Color clrTabFG;
		final Color clrTabDisabled;
		final Color clrTabHover;
		final Color clrTabFrame;
		final Color clrTabSelectedBottom;
		final Color clrTabSelectedTop;
		final Color clrTabSelectedFG;
		final Color clrSplitBar;
		final Color clrButtonFrame;
		final Color clrButtonTop;
		final Color clrButtonBottom;
		final Color clrButtonSelectionTop;
		final Color clrButtonSelectionBottom;
		final Color clrBGNavButtonDisabled;
		final Color clrBGNavButtonHover;
		final Color clrBGNavButton;
		final Color clrBGNavButtonPressed;
		final Color clrFGNavButton;
		final Color clrFGNavButtonSelected;
		final Color clrFGNavButtonDisabled;
		final Color clrFGInfoText;
		final Color clrFGValue;
		final Color clrDivider;
		final Color clrInfoLabelBG;
		final Color clrOverlay;
		final Color clrFGEdit;
		final Color clrFGEditSelection;
		final Color clrNotificationBG;
		final Color clrNotificationInfoBG;
		final Color clrNotificationErrorBG;
		final Color clrNotificationWarningBG;

		clrBG = new Color(15, 37, 50);
		clrFG = new Color(255, 255, 255);
		clrFGH1Title = new Color(36, 36, 46);
		clrFGH2Title = new Color(36, 36, 46);
		clrFGInfo = new Color(60, 60, 60);
		clrFGDim = new Color(120, 120, 120);
		clrTint = new Color(120, 120, 255);
		clrEven = new Color(250, 250, 250);
		clrOdd = new Color(255, 255, 255);
		clrBGNavigator = new Color(25, 31, 46);
		clrTab = new Color(190, 190, 190);
		clrTabFG = new Color(103, 103, 103);
		clrTabDisabled = new Color(149, 149, 149);
		clrTabHover = new Color(179, 179, 179);
		clrTabFrame = new Color(79, 79, 79);
		clrTabSelectedBottom = new Color(218, 218, 218);
		clrTabSelectedTop = new Color(213, 213, 213);
		clrTabSelectedFG = new Color(0, 0, 0);
		clrSplitBar = new Color(190, 190, 190);
		clrButtonFrame = new Color(198, 198, 198);
		clrButtonTop = new Color(252, 252, 252);
		clrButtonBottom = new Color(245, 245, 245);
		clrButtonSelectionTop = new Color(228, 228, 228);
		clrButtonSelectionBottom = new Color(219, 219, 219);
		clrBGNavButtonDisabled = new Color(25, 31, 46);
		clrBGNavButtonHover = new Color(35, 41, 86);
		clrBGNavButton = new Color(25, 31, 46);
		clrBGNavButtonPressed = new Color(80, 86, 102);
		clrFGNavButton = new Color(153, 153, 153);
		clrFGNavButtonSelected = new Color(255, 255, 255);
		clrFGNavButtonDisabled = new Color(57, 70, 104);
		clrNavButtonTint = new Color(36, 126, 255);
		clrFGInfoText = new Color(30, 30, 30);
		clrFGValue = new Color(0, 0, 0);
		clrDivider = new Color(235, 235, 235);
		clrInfoLabelBG = new Color(235, 235, 255, 100);
		clrOverlay = new Color(235, 235, 255, 120);
		clrFGEdit = new Color(207, 112, 0);
		clrFGEditSelection = new Color(255, 171, 73);
		clrNotificationBG = new Color(190, 190, 190);
		clrNotificationInfoBG = new Color(213, 223, 255);
		clrNotificationErrorBG = new Color(255, 213, 213);
		clrNotificationWarningBG = new Color(255, 255, 213);

		UIManager.put("Admin.navigatorBackground", clrBGNavigator);
		UIManager.put("Admin.borderColor", new Color(20, 20, 20));
		/* Alert. */
		UIManager.put("Alert.background", new Color(50, 50, 50, 15));
		UIManager.put("Alert.frameColor", new Color(0, 0, 0, 150));
		/* AlertPanel. */
		UIManager.put("AlertPanel.borderColor", new Color(20, 20, 20));
		/* App. */
		UIManager.put("App.color.bg.bottom1", new Color(220, 220, 220));
		UIManager.put("App.color.bg.bottom2", new Color(190, 190, 190));
		UIManager.put("App.color.bg.bottom3", new Color(187, 187, 187));
		UIManager.put("App.color.bg.bottom4", new Color(180, 180, 180));
		UIManager.put("App.color.bg.bottomFrame", new Color(160, 160, 160));
		UIManager.put("App.color.bg.content1", new Color(238, 238, 238));
		UIManager.put("App.color.bg.content2", new Color(208, 208, 208));
		UIManager.put("App.color.bg.left1", new Color(50, 10, 10));
		UIManager.put("App.color.bg.left2", new Color(40, 10, 10));
		UIManager.put("App.color.bg.main1", new Color(90, 90, 90));
		UIManager.put("App.color.bg.main2", new Color(78, 78, 78));
		UIManager.put("App.color.bg.sidePanel", new Color(246, 246, 248));
		UIManager.put("App.color.bg.toolbar1", new Color(220, 220, 220));
		UIManager.put("App.color.bg.toolbar2", new Color(190, 190, 190));
		UIManager.put("App.color.bg.toolbar3", new Color(187, 187, 187));
		UIManager.put("App.color.bg.toolbar4", new Color(180, 180, 180));
		UIManager.put("App.color.bg.toolbarFrame", new Color(80, 80, 80));
		UIManager.put("App.color.dropMarker", new Color(35, 70, 150));
		UIManager.put("App.color.evenRow", clrEven);
		UIManager.put("App.color.frame.alert", new Color(124, 26, 31));
		UIManager.put("App.color.frame.left", new Color(160, 160, 160));
		UIManager.put("App.color.frame.navigatorLabel", new Color(40, 40, 40));
		UIManager.put("App.color.frame.sidePanel", new Color(160, 160, 160));
		// The hover color is the current list selection background with alpha 45, e.g. a selection
		// of (0, 99, 255) gives (0, 99, 255, 45).
		UIManager.put("App.color.hover", new Color(UIManager.getColor("List.selectionBackground").getRed(), UIManager.getColor("List.selectionBackground").getGreen(), UIManager.getColor("List.selectionBackground").getBlue(), 45));
		UIManager.put("App.color.oddRow", clrOdd);
		UIManager.put("App.color.titlebar.pressedButtonBackground", new Color(184, 174, 174));
		UIManager.put("App.color.topMenuDisabledForeground", new Color(100, 100, 100));
		UIManager.put("App.color.topMenuForeground", new Color(0, 0, 0));

		/* Button. */
		UIManager.put("Button.background", new Color(215, 237, 250));
		/* Calendar. */
		UIManager.put("Calendar.color.bg.top1", new Color(240, 240, 240));
		UIManager.put("Calendar.color.bg.top2", new Color(235, 235, 235));
		UIManager.put("Calendar.color.bg.top3", new Color(231, 231, 231));
		UIManager.put("Calendar.color.bg.top4", new Color(222, 222, 222));
		// These copy the List colors as they are now; List.background is overwritten with clrBG
		// further down, so the calendar keeps the earlier list background, not this scheme's.
		UIManager.put("Calendar.color.dateBackground", UIManager.getColor("List.background"));
		UIManager.put("Calendar.color.dateForeground", UIManager.getColor("List.foreground"));
		UIManager.put("Calendar.color.dateSelectedBackground", UIManager.getColor("List.selectionBackground"));
		UIManager.put("Calendar.color.dateSelectedForeground", UIManager.getColor("List.selectionForeground"));
		UIManager.put("Calendar.color.otherMonthDateForeground", new Color(200, 200, 200));
		UIManager.put("Calendar.color.todayFrameColor", new Color(155, 255, 155));
		UIManager.put("Calendar.color.topFrame", new Color(160, 160, 160));
		UIManager.put("Calendar.color.weekdayHeaderBackground", new Color(40, 40, 40));
		UIManager.put("Calendar.color.weekdayHeaderForeground", new Color(255, 255, 255));
		UIManager.put("Calendar.color.weeknumberHeaderBackground", new Color(140, 140, 140));
		UIManager.put("Calendar.color.weeknumberHeaderForeground", new Color(255, 255, 255));
		/* Dialog. */
		UIManager.put("Dialog.titleForeground", new Color(255, 255, 255, 255));
		UIManager.put("DividerColor", clrDivider);
		/* ExternalTool. */
		UIManager.put("ExternalTool.versionForeground", new ColorUIResource(Color.gray));
		/* FileTrain. */
		UIManager.put("FileTrain.background", clrBG);
		UIManager.put("FileTrain.foreground", clrFG);
		/* FT. */
		UIManager.put("FT.topDialog.bg.top1", new Color(220, 220, 220));
		UIManager.put("FT.topDialog.bg.top2", new Color(190, 190, 190));
		UIManager.put("FT.topDialog.bg.top3", new Color(187, 187, 187));
		UIManager.put("FT.topDialog.bg.top4", new Color(180, 180, 180));
		UIManager.put("FT.topDialog.frameColor", new Color(80, 80, 80));
		/* GroupLabel. */
		UIManager.put("GroupLabel.foreground", clrFG);
		/* h1. */
		UIManager.put("h1.foreground", clrFGH1Title);
		/* h2. */
		UIManager.put("h2.foreground", clrFGH2Title);
		/* IList. */
		UIManager.put("IList.highlightForeground", new Color(35, 70, 150));
		/* Image. */
		UIManager.put("ImageBackground", clrDivider);
		/* InfoKey. */
		UIManager.put("InfoKey.foreground", clrFGInfo);
		/* InfoLabelBackground. */
		UIManager.put("InfoLabelBackground", clrInfoLabelBG);
		/* InfoText. */
		UIManager.put("InfoText.foreground", clrFGInfoText);
		/* InfoValue. */
		UIManager.put("InfoValue.foreground", clrFGValue);
		/* Label. */
		UIManager.put("Label.foreground", clrFG);
		/* Obmevo. */
		UIManager.put("Obmevo.mainTreeBackground1", new Color(190, 190, 190));
		UIManager.put("Obmevo.mainTreeBackground2", new Color(162, 162, 162));
		UIManager.put("Obmevo.topDialog.bg.top1", new Color(244, 244, 244));
		UIManager.put("Obmevo.topDialog.bg.top2", new Color(235, 235, 235));
		UIManager.put("Obmevo.topDialog.bg.top3", new Color(231, 231, 231));
		UIManager.put("Obmevo.topDialog.bg.top4", new Color(212, 212, 212));
		UIManager.put("Obmevo.topDialog.frameColor", new Color(80, 80, 80));
		/* Layout. */
		UIManager.put("Layout.gridCellBorderColor", clrDivider);
		/* LCircularProgressBar. */
		UIManager.put("LCircularProgressBar.foreground", new Color(48, 06, 8));
		/* LHeaderLabel. */
		UIManager.put("LHeaderLabel.foreground", new Color(35, 70, 150));
		UIManager.put("LHeaderLabel.shadow", new Color(202, 202, 202));
		/* List. */
		UIManager.put("List.background", clrBG);
		UIManager.put("List.editedForeground", clrFGEdit);
		UIManager.put("List.selectionEditedForeground", clrFGEditSelection);
		/* LList. */
		UIManager.put("LList.background.even", clrEven);
		UIManager.put("LList.background.odd", clrOdd);
		/* LTabbedPane. */
		UIManager.put("LTabbedPane.tabBackground", clrTab);
		UIManager.put("LTabbedPane.tabForeground", clrTabFG);
		UIManager.put("LTabbedPane.tabDisabledBackground", clrTabDisabled);
		UIManager.put("LTabbedPane.tabFrameColor", clrTabFrame);
		UIManager.put("LTabbedPane.tabHoverBackground", clrTabHover);
		UIManager.put("LTabbedPane.tabSelectedBottomBackground", clrTabSelectedBottom);
		UIManager.put("LTabbedPane.tabSelectedForeground", clrTabSelectedFG);
		UIManager.put("LTabbedPane.tabSelectedTopBackground", clrTabSelectedTop);
		/* NavigatorButton. */
		UIManager.put("NavigatorButton.background.disabled", clrBGNavButtonDisabled);
		UIManager.put("NavigatorButton.background.hover.bottom", clrBGNavButtonHover);
		UIManager.put("NavigatorButton.background.hover.top", clrBGNavButtonHover);
		UIManager.put("NavigatorButton.background.normal.bottom", clrBGNavButton);
		UIManager.put("NavigatorButton.background.normal.top", clrBGNavButton);
		UIManager.put("NavigatorButton.background.pressed.bottom", clrBGNavButtonPressed);
		UIManager.put("NavigatorButton.background.pressed.top", clrBGNavButtonPressed);
		UIManager.put("NavigatorButton.disabledForeground", clrFGNavButtonDisabled);
		UIManager.put("NavigatorButton.foreground", clrFGNavButton);
		UIManager.put("NavigatorButton.selectionForeground", clrFGNavButtonSelected);
		UIManager.put("NavigatorButton.tint", clrNavButtonTint);
		/* Notification. */
		UIManager.put("Notification.background", clrNotificationBG);
		UIManager.put("Notification.error.background", clrNotificationErrorBG);
		UIManager.put("Notification.info.background", clrNotificationInfoBG);
		UIManager.put("Notification.warning.background", clrNotificationWarningBG);
		/* Overlay. */
		UIManager.put("OverlayBackground", clrOverlay);
		/* Panel. */
		UIManager.put("Panel.background", clrBG);
		UIManager.put("Panel.dimmedForeground", clrFGDim);
		UIManager.put("Panel.foreground", clrFG);
		/* RoundButton */
		UIManager.put("RoundButton.background.bottom", clrButtonBottom);
		UIManager.put("RoundButton.background.top", clrButtonTop);
		UIManager.put("RoundButton.frameColor", clrButtonFrame);
		UIManager.put("RoundButton.selectionBackground.bottom", clrButtonSelectionBottom);
		UIManager.put("RoundButton.selectionBackground.top", clrButtonSelectionTop);
		/* ScrollPane. */
		UIManager.put("ScrollPane.background", clrBG);
		/* Split. */
		UIManager.put("Split.bar", clrSplitBar);
		/* SplitPane. */
		UIManager.put("SplitPane.background", clrBG);
		// Shadow and highlight are derived from the background: darker() applied twice and
		// brighter() once, each scaling by the Color class's fixed factor.
		UIManager.put("SplitPane.darkShadow", clrBG.darker().darker());
		UIManager.put("SplitPane.highlight", clrBG.brighter());
		UIManager.put("SplitPane.shadow", Color.gray);
		/* Tab. */
		UIManager.put("Tab.disabledForeground", new Color(210, 210, 210, 255));
		/* TextField. */
		UIManager.put("TextField.helpTextForeground", new ColorUIResource(Color.gray));
		/* Table. */
		UIManager.put("Table.background", clrBG);
		/* TitleLabel. */
		UIManager.put("TitleLabel.foreground", new Color(0, 0, 0));
		/* Tint. */
		UIManager.put("Tint.color", clrTint);
		/* Viewport. */
		UIManager.put("Viewport.background", clrBG);
	} // setColorSchemeDarkBlue()

	/**
	 * White scheme, writing the same keys as the dark blue scheme and differing in the background
	 * (white), foreground (near black), tint and navigator button hover colors. The same ordering
	 * rules hold: App.color.hover needs List.selectionBackground, and the calendar copies the List
	 * colors before List.background is set to white below.
	 */
	private static void setColorSchemeIOSWhite() {
		final Color clrBG;
		final Color clrFG;
		final Color clrFGH1Title;
		final Color clrFGH2Title;
		final Color clrFGInfo;
		final Color clrFGDim;
		final Color clrTint;
		final Color clrNavButtonTint;
		final Color clrEven;
		final Color clrOdd;
		final Color clrBGNavigator;
		final Color clrTab;
		final Color clrTabFG;
		final Color clrTabDisabled;
		final Color clrTabHover;
		final Color clrTabFrame;
		final Color clrTabSelectedBottom;
		final Color clrTabSelectedTop;
		final Color clrTabSelectedFG;
		final Color clrSplitBar;
		final Color clrButtonFrame;
		final Color clrButtonTop;
		final Color clrButtonBottom;
		final Color clrButtonSelectionTop;
		final Color clrButtonSelectionBottom;
		final Color clrBGNavButtonDisabled;
		final Color clrBGNavButtonHover;
		final Color clrBGNavButton;
		final Color clrBGNavButtonPressed;
		final Color clrFGNavButton;
		final Color clrFGNavButtonSelected;
		final Color clrFGNavButtonDisabled;
		final Color clrFGInfoText;
		final Color clrFGValue;
		final Color clrDivider;
		final Color clrInfoLabelBG;
		final Color clrOverlay;
		final Color clrFGEdit;
		final Color clrFGEditSelection;
		final Color clrNotificationBG;
		final Color clrNotificationInfoBG;
		final Color clrNotificationErrorBG;
		final Color clrNotificationWarningBG;

		clrBG = new Color(255, 255, 255);
		clrFG = new Color(20, 20, 20);
		clrFGH1Title = new Color(36, 36, 46);
		clrFGH2Title = new Color(36, 36, 46);
		clrFGInfo = new Color(60, 60, 60);
		clrFGDim = new Color(120, 120, 120);
		clrTint = new Color(21, 73, 148);
		clrEven = new Color(250, 250, 250);
		clrOdd = new Color(255, 255, 255);
		clrBGNavigator = new Color(25, 31, 46);
		clrTab = new Color(190, 190, 190);
		clrTabFG = new Color(103, 103, 103);
		clrTabDisabled = new Color(149, 149, 149);
		clrTabHover = new Color(179, 179, 179);
		clrTabFrame = new Color(79, 79, 79);
		clrTabSelectedBottom = new Color(218, 218, 218);
		clrTabSelectedTop = new Color(213, 213, 213);
		clrTabSelectedFG = new Color(0, 0, 0);
		clrSplitBar = new Color(190, 190, 190);
		clrButtonFrame = new Color(198, 198, 198);
		clrButtonTop = new Color(252, 252, 252);
		clrButtonBottom = new Color(245, 245, 245);
		clrButtonSelectionTop = new Color(228, 228, 228);
		clrButtonSelectionBottom = new Color(219, 219, 219);
		clrBGNavButtonDisabled = new Color(25, 31, 46);
		clrBGNavButtonHover = new Color(255, 41, 86);
		clrBGNavButton = new Color(25, 31, 46);
		clrBGNavButtonPressed = new Color(80, 86, 102);
		clrFGNavButton = new Color(153, 153, 153);
		clrFGNavButtonSelected = new Color(255, 255, 255);
		clrFGNavButtonDisabled = new Color(57, 70, 104);
		clrNavButtonTint = new Color(36, 126, 255);
		clrFGInfoText = new Color(30, 30, 30);
		clrFGValue = new Color(0, 0, 0);
		clrDivider = new Color(235, 235, 235);
		clrInfoLabelBG = new Color(235, 235, 255, 100);
		clrOverlay = new Color(235, 235, 255, 120);
		clrFGEdit = new Color(207, 112, 0);
		clrFGEditSelection = new Color(255, 171, 73);
		clrNotificationBG = new Color(190, 190, 190);
		clrNotificationInfoBG = new Color(213, 223, 255);
		clrNotificationErrorBG = new Color(255, 213, 213);
		clrNotificationWarningBG = new Color(255, 255, 213);

		UIManager.put("Admin.navigatorBackground", clrBGNavigator);
		UIManager.put("Admin.borderColor", new Color(20, 20, 20));
		/* Alert. */
		UIManager.put("Alert.background", new Color(50, 50, 50, 15));
		UIManager.put("Alert.frameColor", new Color(0, 0, 0, 150));
		/* AlertPanel. */
		UIManager.put("AlertPanel.borderColor", new Color(20, 20, 20));
		/* App. */
		UIManager.put("App.color.bg.bottom1", new Color(220, 220, 220));
		UIManager.put("App.color.bg.bottom2", new Color(190, 190, 190));
		UIManager.put("App.color.bg.bottom3", new Color(187, 187, 187));
		UIManager.put("App.color.bg.bottom4", new Color(180, 180, 180));
		UIManager.put("App.color.bg.bottomFrame", new Color(160, 160, 160));
		UIManager.put("App.color.bg.content1", new Color(238, 238, 238));
		UIManager.put("App.color.bg.content2", new Color(208, 208, 208));
		UIManager.put("App.color.bg.left1", new Color(50, 10, 10));
		UIManager.put("App.color.bg.left2", new Color(40, 10, 10));
		UIManager.put("App.color.bg.main1", new Color(90, 90, 90));
		UIManager.put("App.color.bg.main2", new Color(78, 78, 78));
		UIManager.put("App.color.bg.sidePanel", new Color(246, 246, 248));
		UIManager.put("App.color.bg.toolbar1", new Color(220, 220, 220));
		UIManager.put("App.color.bg.toolbar2", new Color(190, 190, 190));
		UIManager.put("App.color.bg.toolbar3", new Color(187, 187, 187));
		UIManager.put("App.color.bg.toolbar4", new Color(180, 180, 180));
		UIManager.put("App.color.bg.toolbarFrame", new Color(80, 80, 80));
		UIManager.put("App.color.dropMarker", new Color(35, 70, 150));
		UIManager.put("App.color.evenRow", clrEven);
		UIManager.put("App.color.frame.alert", new Color(124, 26, 31));
		UIManager.put("App.color.frame.left", new Color(160, 160, 160));
		UIManager.put("App.color.frame.navigatorLabel", new Color(40, 40, 40));
		UIManager.put("App.color.frame.sidePanel", new Color(160, 160, 160));
		UIManager.put("App.color.hover", new Color(UIManager.getColor("List.selectionBackground").getRed(), UIManager.getColor("List.selectionBackground").getGreen(), UIManager.getColor("List.selectionBackground").getBlue(), 45));
		UIManager.put("App.color.oddRow", clrOdd);
		UIManager.put("App.color.titlebar.pressedButtonBackground", new Color(184, 174, 174));
		UIManager.put("App.color.topMenuDisabledForeground", new Color(100, 100, 100));
		UIManager.put("App.color.topMenuForeground", new Color(0, 0, 0));

		/* Button. */
		UIManager.put("Button.background", new Color(215, 237, 250));
		/* Calendar. */
		UIManager.put("Calendar.color.bg.top1", new Color(240, 240, 240));
		UIManager.put("Calendar.color.bg.top2", new Color(235, 235, 235));
		UIManager.put("Calendar.color.bg.top3", new Color(231, 231, 231));
		UIManager.put("Calendar.color.bg.top4", new Color(222, 222, 222));
		UIManager.put("Calendar.color.dateBackground", UIManager.getColor("List.background"));
		UIManager.put("Calendar.color.dateForeground", UIManager.getColor("List.foreground"));
		UIManager.put("Calendar.color.dateSelectedBackground", UIManager.getColor("List.selectionBackground"));
		UIManager.put("Calendar.color.dateSelectedForeground", UIManager.getColor("List.selectionForeground"));
		UIManager.put("Calendar.color.otherMonthDateForeground", new Color(200, 200, 200));
		UIManager.put("Calendar.color.todayFrameColor", new Color(155, 255, 155));
		UIManager.put("Calendar.color.topFrame", new Color(160, 160, 160));
		UIManager.put("Calendar.color.weekdayHeaderBackground", new Color(40, 40, 40));
		UIManager.put("Calendar.color.weekdayHeaderForeground", new Color(255, 255, 255));
		UIManager.put("Calendar.color.weeknumberHeaderBackground", new Color(140, 140, 140));
		UIManager.put("Calendar.color.weeknumberHeaderForeground", new Color(255, 255, 255));
		/* Dialog. */
		UIManager.put("Dialog.titleForeground", new Color(255, 255, 255, 255));
		UIManager.put("DividerColor", clrDivider);
		/* ExternalTool. */
		UIManager.put("ExternalTool.versionForeground", new ColorUIResource(Color.gray));
		/* FileTrain. */
		UIManager.put("FileTrain.background", clrBG);
		UIManager.put("FileTrain.foreground", clrFG);
		/* FT. */
		UIManager.put("FT.topDialog.bg.top1", new Color(220, 220, 220));
		UIManager.put("FT.topDialog.bg.top2", new Color(190, 190, 190));
		UIManager.put("FT.topDialog.bg.top3", new Color(187, 187, 187));
		UIManager.put("FT.topDialog.bg.top4", new Color(180, 180, 180));
		UIManager.put("FT.topDialog.frameColor", new Color(80, 80, 80));
		/* GroupLabel. */
		UIManager.put("GroupLabel.foreground", clrFG);
		/* h1. */
		UIManager.put("h1.foreground", clrFGH1Title);
		/* h2. */
		UIManager.put("h2.foreground", clrFGH2Title);
		/* IList. */
		UIManager.put("IList.highlightForeground", new Color(35, 70, 150));
		/* Image. */
		UIManager.put("ImageBackground", clrDivider);
		/* InfoKey. */
		UIManager.put("InfoKey.foreground", clrFGInfo);
		/* InfoLabelBackground. */
		UIManager.put("InfoLabelBackground", clrInfoLabelBG);
		/* InfoText. */
		UIManager.put("InfoText.foreground", clrFGInfoText);
		/* InfoValue. */
		UIManager.put("InfoValue.foreground", clrFGValue);
		/* Label. */
		UIManager.put("Label.foreground", clrFG);
		/* Obmevo. */
		UIManager.put("Obmevo.mainTreeBackground1", new Color(190, 190, 190));
		UIManager.put("Obmevo.mainTreeBackground2", new Color(162, 162, 162));
		UIManager.put("Obmevo.topDialog.bg.top1", new Color(244, 244, 244));
		UIManager.put("Obmevo.topDialog.bg.top2", new Color(235, 235, 235));
		UIManager.put("Obmevo.topDialog.bg.top3", new Color(231, 231, 231));
		UIManager.put("Obmevo.topDialog.bg.top4", new Color(212, 212, 212));
		UIManager.put("Obmevo.topDialog.frameColor", new Color(80, 80, 80));
		/* Layout. */
		UIManager.put("Layout.gridCellBorderColor", clrDivider);
		/* LCircularProgressBar. */
		UIManager.put("LCircularProgressBar.foreground", new Color(48, 06, 8));
		/* LHeaderLabel. */
		UIManager.put("LHeaderLabel.foreground", new Color(35, 70, 150));
		UIManager.put("LHeaderLabel.shadow", new Color(202, 202, 202));
		/* List. */
		UIManager.put("List.background", clrBG);
		UIManager.put("List.editedForeground", clrFGEdit);
		UIManager.put("List.selectionEditedForeground", clrFGEditSelection);
		/* LList. */
		UIManager.put("LList.background.even", clrEven);
		UIManager.put("LList.background.odd", clrOdd);
		/* LTabbedPane. */
		UIManager.put("LTabbedPane.tabBackground", clrTab);
		UIManager.put("LTabbedPane.tabForeground", clrTabFG);
		UIManager.put("LTabbedPane.tabDisabledBackground", clrTabDisabled);
		UIManager.put("LTabbedPane.tabFrameColor", clrTabFrame);
		UIManager.put("LTabbedPane.tabHoverBackground", clrTabHover);
		UIManager.put("LTabbedPane.tabSelectedBottomBackground", clrTabSelectedBottom);
		UIManager.put("LTabbedPane.tabSelectedForeground", clrTabSelectedFG);
		UIManager.put("LTabbedPane.tabSelectedTopBackground", clrTabSelectedTop);
		/* NavigatorButton. */
		UIManager.put("NavigatorButton.background.disabled", clrBGNavButtonDisabled);
		UIManager.put("NavigatorButton.background.hover.bottom", clrBGNavButtonHover);
		UIManager.put("NavigatorButton.background.hover.top", clrBGNavButtonHover);
		UIManager.put("NavigatorButton.background.normal.bottom", clrBGNavButton);
		UIManager.put("NavigatorButton.background.normal.top", clrBGNavButton);
		UIManager.put("NavigatorButton.background.pressed.bottom", clrBGNavButtonPressed);
		UIManager.put("NavigatorButton.background.pressed.top", clrBGNavButtonPressed);
		UIManager.put("NavigatorButton.disabledForeground", clrFGNavButtonDisabled);
		UIManager.put("NavigatorButton.foreground", clrFGNavButton);
		UIManager.put("NavigatorButton.selectionForeground", clrFGNavButtonSelected);
		UIManager.put("NavigatorButton.tint", clrNavButtonTint);
		/* Notification. */
		UIManager.put("Notification.background", clrNotificationBG);
		UIManager.put("Notification.error.background", clrNotificationErrorBG);
		UIManager.put("Notification.info.background", clrNotificationInfoBG);
		UIManager.put("Notification.warning.background", clrNotificationWarningBG);
		/* Overlay. */
		UIManager.put("OverlayBackground", clrOverlay);
		/* Panel. */
		UIManager.put("Panel.background", clrBG);
		UIManager.put("Panel.dimmedForeground", clrFGDim);
		UIManager.put("Panel.foreground", clrFG);
		/* RoundButton */
		UIManager.put("RoundButton.background.bottom", clrButtonBottom);
		UIManager.put("RoundButton.background.top", clrButtonTop);
		UIManager.put("RoundButton.frameColor", clrButtonFrame);
		UIManager.put("RoundButton.selectionBackground.bottom", clrButtonSelectionBottom);
		UIManager.put("RoundButton.selectionBackground.top", clrButtonSelectionTop);
		/* ScrollPane. */
		UIManager.put("ScrollPane.background", clrBG);
		/* Split. */
		UIManager.put("Split.bar", clrSplitBar);
		/* SplitPane. */
		UIManager.put("SplitPane.background", clrBG);
		UIManager.put("SplitPane.darkShadow", clrBG.darker().darker());
		UIManager.put("SplitPane.highlight", clrBG.brighter());
		UIManager.put("SplitPane.shadow", Color.gray);
		/* Tab. */
		UIManager.put("Tab.disabledForeground", new Color(210, 210, 210, 255));
		/* Table. */
		UIManager.put("Table.background", clrBG);
		/* TextField. */
		UIManager.put("TextField.helpTextForeground", new ColorUIResource(Color.gray));
		/* TitleLabel. */
		UIManager.put("TitleLabel.foreground", new Color(0, 0, 0));
		/* Tint. */
		UIManager.put("Tint.color", clrTint);
		/* Viewport. */
		UIManager.put("Viewport.background", clrBG);
	} // setColorSchemeIOSWhite()

	/**
	 * On macOS sets the dock icon through reflection: first through
	 * com.apple.eawt.Application.setDockIconImage; if getApplication or that method is missing,
	 * the image is encoded as PNG bytes, wrapped in NSData and NSImage, and set with
	 * setApplicationIconImage on the shared NSApplication. A missing Cocoa class ends quietly,
	 * other reflection errors on that path are rethrown as RuntimeException, and the remaining
	 * errors are printed. Elsewhere it does nothing.
	 */
	public static void setDockIcon(final BufferedImage image) {
		Class<?> appClass = null;
		Object application = null;
		Method mthSetDockIconImage = null;
		ByteArrayOutputStream outputImage = null;

		if (LUtil.OSX) {
			try {
				// First try: com.apple.eawt.Application
				appClass = Class.forName("com.apple.eawt.Application");
				application = appClass.getMethod("getApplication").invoke(null);
				mthSetDockIconImage = application.getClass().getMethod("setDockIconImage", Image.class);

				try {
					mthSetDockIconImage.invoke(application, image);
				}
				catch (IllegalAccessException | InvocationTargetException e) {
				}
			}
			catch (final NoSuchMethodException mnfe) {
				// Second try: NSApplication with the image as PNG data
				outputImage = new ByteArrayOutputStream();

				try {
					// A failed PNG encoding is ignored, and the bytes written so far, possibly
					// none, are passed on.
					javax.imageio.ImageIO.write(image, "png", outputImage);
				}
				catch (final java.io.IOException e) {
				}

				try {
					final Class<?> nsDataClass = Class.forName("com.apple.cocoa.foundation.NSData");
					// new byte[0].getClass() is byte[].class, which selects NSData's byte-array
					// constructor.
					final Constructor<?> constructor = nsDataClass.getConstructor(new byte[0].getClass());
					final Object nsData = constructor.newInstance(new Object[] { outputImage.toByteArray() });
					final Class<?> nsImageClass = Class.forName("com.apple.cocoa.application.NSImage");
					final Object nsImage = nsImageClass.getConstructor(nsDataClass).newInstance(nsData);

					application = getNSApplication();
					application.getClass().getMethod("setApplicationIconImage", nsImageClass).invoke(application, nsImage);
				}
				catch (final ClassNotFoundException ex) {
					// Neither is available: give up
				}
				catch (final NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
				catch (final IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				catch (final InvocationTargetException e) {
					throw new RuntimeException(e);
				}
				catch (final InstantiationException e) {
					throw new RuntimeException(e);
				}
			}
			catch (final IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (final SecurityException e) {
				e.printStackTrace();
			}
			catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (final InvocationTargetException e) {
				e.printStackTrace();
			}
			catch (final ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		appClass = null;
		application = null;
		mthSetDockIconImage = null;
		outputImage = null;
	}

	/**
	 * Stores the folder's path for the next picker; a null file throws NullPointerException. Every
	 * picker calls this after an approved choice.
	 */
	public static void setLastFolder(final File file) {
		mstrLastFolder = file.getPath();
	}

	/**
	 * Sets the same tool tip on each given component and, recursively, on every JComponent below
	 * it, so hovering anywhere inside shows the text. Children that are plain AWT components, and
	 * everything under them, are skipped. A null text removes the tool tips from the same
	 * components.
	 */
	public static final void setToolTipTextDescend(final String strText, final JComponent... rgComp) {
		int iChild;
		int iM;

		for (final JComponent cmp : rgComp) {
			cmp.setToolTipText(strText);
			iM = cmp.getComponentCount();

			for (iChild = 0; iChild < iM; iChild++) {
				if (cmp.getComponent(iChild) instanceof JComponent) {
					LGUtil.setToolTipTextDescend(strText, (JComponent) cmp.getComponent(iChild));
				} // if()
			}
		}
	}

	/**
	 * Shows the file in the Explorer or Finder. On the Mac the parent folder is
	 * opened and a robot types the file name's distinguishing prefix to select it.
	 * 
	 * @param file
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void showFileInFinder(final File file) throws IOException, FileNotFoundException {
		// A missing file fails before any process is started.
		if ((file == null) || !file.exists()) {
			throw new FileNotFoundException();
		}
		String strPath = file.getPath();
		Robot r = null;
		int iTmp = 0;
		String[] rgstr = null;
		int iLength = 0;

		if (LGUtil.WIN) {
			// Forward slashes become backslashes, since Explorer's /select argument takes a
			// Windows path.
			strPath = strPath.replaceAll("/", "\\\\");
			Runtime.getRuntime().exec("explorer /select, " + strPath);
		}
		else {
			// Folders are simply opened; only files need the selection by typing below.
			if (!file.isDirectory()) {
				try {
					r = new Robot();
				}
				catch (final Exception e) {
					// Robot creation can fail, for example in a headless environment; that is
					// reported as IOException before anything is opened.
					throw new IOException("No Finder robot can be created: " + e.getMessage());
				}
				strPath = file.getName().toLowerCase();

				Runtime.getRuntime().exec(new String[] { "open", file.getParent() });
				// The fixed 200 ms pause is the only wait for the Finder window; the keys pressed
				// afterwards go to whichever window has focus at that moment.
				r.delay(200);
				r.keyPress(KeyEvent.VK_ESCAPE);
				r.keyRelease(KeyEvent.VK_ESCAPE);

				// Names are compared in lower case because the key table holds only lower-case
				// letters.
				rgstr = file.getParentFile().list();

				// longest prefix shared with any other file name in the folder
				for (int i = 0, iM = (rgstr == null ? 0 : rgstr.length); i < iM; i++) {
					rgstr[i] = rgstr[i].toLowerCase();

					if (!rgstr[i].equals(strPath)) {
						for (int j = 0, jM = Math.min(rgstr[i].length(), strPath.length()); j < jM; j++) {
							if (rgstr[i].charAt(j) == strPath.charAt(j)) {
								// Only the longest match matters, so iLength keeps the maximum
								// over all other names, and the inner loop stops at the first
								// differing character.
								iLength = Math.max(iLength, j + 1);
							}
							else {
								break;
							}
						} // for(j)
					} // if()
				} // for(i)
				// One character more than the longest prefix shared with any other name is typed,
				// capped at the name length. Example: "report2.txt" next to "report1.txt" shares
				// "report" (6 characters), so 7 characters, "report2", are typed. Characters
				// absent from the key table are skipped but still count toward the length.
				final int iMaxPrefix = Math.min(strPath.length(), iLength + 1);

				for (int i = 0; i < iMaxPrefix; i++) {
					if (hsFileName_c2i.containsKey(new Character(strPath.charAt(i)))) {
						iTmp = hsFileName_c2i.get(new Character(strPath.charAt(i))).intValue();
						r.keyPress(iTmp);
						r.keyRelease(iTmp);
					}
				} // for(i)
			}
			else {
				// For a folder strPath is still the full path, which "open" receives as a separate
				// argument.
				Runtime.getRuntime().exec(new String[] { "open", strPath });
			}
		}
		strPath = null;
		r = null;
	} // showFileInFinder()

	/**
	 * Shows an URL inside the regular browser
	 * 
	 * @param strURL
	 */
	public static final boolean showDesktopURL(final String strURL) {
		final java.awt.Desktop desktop = java.awt.Desktop.isDesktopSupported() ? java.awt.Desktop.getDesktop() : null;
		if (desktop != null && desktop.isSupported(java.awt.Desktop.Action.BROWSE)) {
			try {
				// strURL must parse as a URL with a known protocol; a MalformedURLException or a
				// browse failure is printed and the method returns false, which lets showURL try
				// its other routes.
				desktop.browse(new URL(strURL).toURI());
				return true;
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	} // showDesktopURL()

	/**
	 * Shows a location in the browser: through the desktop if supported, else
	 * through the applet context if there is one, else through the operating
	 * system.
	 */
	public static final void showURL(final String strURL) {
		if (LGUtil.showDesktopURL(strURL)) {
			return;
		}
		// The applet context is read from LUtil under "App.context"; a null value leads to the
		// operating system command instead.
		final AppletContext context = (AppletContext) LUtil.get("App.context");

		if (LUtil.isLogging(Level.FINE)) {
			LUtil.log(Level.FINE, "Opening URL <a href=\"" + strURL + "\">" + strURL + "</a>");
		}
		try {
			if (context != null) {
				// "_blank" asks the browser for a new window.
				context.showDocument(LUtil.getURL(strURL), "_blank");
			}
			else {
				if (LUtil.WIN) {
					// opened without the command shell so characters like '&' in the URL are not interpreted
					Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", strURL.replaceAll(" ", "%20") });
				}
				else {
					// Non-Windows systems use the "open" command, with the URL as a separate
					// argument.
					Runtime.getRuntime().exec(new String[] { "open", strURL });
				}
			}
		}
		catch (final Exception e) {
		}
	} // showURL()

	/**
	 * Copy action that, after the standard copy, puts the selected text on the clipboard from
	 * LGUtil.getClipboard again as a plain StringSelection. With an empty selection nothing extra
	 * happens.
	 */
	public static class LGCopyAction extends DefaultEditorKit.CopyAction {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			super.actionPerformed(evt);
			final javax.swing.text.JTextComponent target = getTextComponent(evt);
			final int iS = target.getSelectionStart();
			final int iE = target.getSelectionEnd();

			// iS < iE means a non-empty selection; e.g. selecting characters 2..5 of "abcdefg"
			// copies "cde".
			if ((iS < iE) && (iE != -1)) {
				final Clipboard clipboard = LGUtil.getClipboard();
				clipboard.setContents(new StringSelection(target.getText().substring(iS, iE)), null);
			}
		}

	}

	/**
	 * Cut action that puts the selection on the clipboard before delegating to the standard cut.
	 * The order matters: after super.actionPerformed the selected text is removed, so reading it
	 * afterwards would give the wrong text.
	 */
	public static class LGCutAction extends DefaultEditorKit.CutAction {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			final javax.swing.text.JTextComponent target = getTextComponent(evt);
			final int iS = target.getSelectionStart();
			final int iE = target.getSelectionEnd();

			if ((iS < iE) && (iE != -1)) {
				final Clipboard clipboard = LGUtil.getClipboard();
				clipboard.setContents(new StringSelection(target.getText().substring(iS, iE)), null);
			}
			super.actionPerformed(evt);
		}
	}

	/**
	 * Paste action that inserts the clipboard's text itself instead of delegating: a selection is
	 * replaced, otherwise the text goes in at the caret. Clipboard contents without a string
	 * flavor raise an exception that is ignored, leaving the text unchanged.
	 */
	public static class LGPasteAction extends DefaultEditorKit.PasteAction {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(final java.awt.event.ActionEvent evt) {
			final javax.swing.text.JTextComponent target = getTextComponent(evt);
			int iS = target.getSelectionStart();
			final int iE = target.getSelectionEnd();
			final Clipboard clipboard = LGUtil.getClipboard();
			String str = null;

			try {
				str = (String) clipboard.getData(DataFlavor.stringFlavor);
			}
			catch (final Exception e) {
			}

			if (str != null) {
				if ((iS < iE) && (iE != -1)) {
					// The whole text is rebuilt: "hello world" with "world" selected (6..11) and
					// "there" on the clipboard becomes "hello there".
					target.setText(target.getText().substring(0, iS) + str + target.getText().substring(iE));
				}
				else {
					// With no selection, iS is taken from the caret and the clipboard text is
					// inserted there; e.g. caret 3 in "abcd" and clipboard "X" gives "abcXd".
					target.setText(target.getText().substring(0, (iS = target.getCaretPosition())) + str + target.getText().substring(iS));
				}
			}
		}
	}
}
