package se.obmevo.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import se.obmevo.core.LUtil;

/**
 * A Swing dialog.
 */
public class LDialog extends javax.swing.JDialog {
	/**
	 * Serial version uid.
	 */
	private static final long serialVersionUID = 1;
	
	private Rectangle mrectStart;
	private Component mcmpRelative;
	
	/**
	 * Constructor.
	 */
	public LDialog(Dialog dlg, boolean fModal) {
		// The flag maps to document-modal or modeless, never application-modal.
		this(dlg, "", fModal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
	}
	
	/**
	 * Constructor.
	 */
	public LDialog(Frame frm, boolean fModal) {
		this(frm, "", fModal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
	}
	
	/**
	 * Constructor.
	 */
	public LDialog(java.awt.Window owner, String title, Dialog.ModalityType modalityType) {
		super(owner, title, modalityType);
		
		// Init window.
		this.initWindow();
	}
	
	/**
	 * Close the window.
	 */
	public void closeWindow() {
		// Hide.
		this.setVisible(false);
	}

	/**
	 * Save bounds.
	 */
	protected boolean getSaveBounds() {
		// Subclasses return true to store and restore their bounds. Doing so also needs a name
		// set, because the name forms the preference keys.
		return false;
	}
	
	/**
	 * Init the window.
	 */
	protected void initWindow() {
		javax.swing.Icon icon = null;
		
		// Create a default listener.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Save location etc.
				LDialog.this.savePreferences();
				
				// Close the window.
				LDialog.this.closeWindow();
			}
			
			// Bounds are also saved when focus leaves, not only on close.
			public void windowDeactivated(WindowEvent evt) {
				// Save location etc.
				LDialog.this.savePreferences();
			}
		});
		
		// Get app frame icon.
		try {
			icon = LGUtil.getIcon("App.frameIcon");
			if (this.getOwner() != null)
				((Frame)this.getOwner()).setIconImage(icon != null ? ((ImageIcon)icon).getImage() : null);
		} catch (Exception exc) {
			// Nothing to do. The icon is not vital.
		}
		
		// Create escape listener.
	    this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapePressed");
	    this.getRootPane().getActionMap().put("escapePressed", new EscapeListener());
	    
		this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);

		this.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);

		icon = null;
	}
	
	/**
	 * Save preferences.
	 */
	private void savePreferences() {
		Preferences pref = null;
		Rectangle rect = this.getBounds();
		String strName = this.getName();

		// Only save if different.
		if (rect != null && this.getSaveBounds() == true && this.mrectStart != null && (this.mrectStart.x != rect.x || this.mrectStart.y != rect.y || this.mrectStart.width != rect.width || this.mrectStart.height != rect.height)) {
			// Get.
			try {
				pref = Preferences.userNodeForPackage(this.getClass());

				// Save.
				pref.putInt(new StringBuilder("LWindow.").append(strName).append(".x").toString(), rect.x);
				pref.putInt(new StringBuilder("LWindow.").append(strName).append(".y").toString(), rect.y);
				pref.putInt(new StringBuilder("LWindow.").append(strName).append(".width").toString(), rect.width);
				pref.putInt(new StringBuilder("LWindow.").append(strName).append(".height").toString(), rect.height);

				// Flush.
				pref.flush();
			} catch (Throwable t) {
				LUtil.log(Level.WARNING, new StringBuilder("Could not save windows location to core preferences: ").append(t.getMessage()).toString());
			}
		}
		
		// Invalidate.
		pref = null;
		rect = null;
		strName = null;
	}
	
	/**
	 * Set location relative to.
	 */
	public void setLocationRelativeTo(Component cmp) {
		// Set.
		super.setLocationRelativeTo(cmp);
		
		// Store.
		this.mcmpRelative = cmp;
	}
	
	/**
	 * Set visible.
	 */
	public void setVisible(boolean fValue) {
		// Packing and centering run first, so restored bounds take precedence.
		boolean fWasVisible = this.isVisible();
		if (fValue == true) {
			// Set relative, whenever property is set.
			this.pack();
			this.setLocationRelativeTo(this.getOwner());
		}
		
		// Restores saved bounds only on a hidden-to-visible change, and not when the system
		// property LRememberFrameLocation is "false".
		if (fValue == true && this.getSaveBounds() == true && !"false".equals(System.getProperty("LRememberFrameLocation")) && fWasVisible == false) {
			// Load location and other stuff.
			try {
				Preferences pref = Preferences.userNodeForPackage(this.getClass());
				String strName = this.getName();
				
				// Only load if name exist.
				if (strName.length() > 0) {
					// Get.
					int iX = pref.getInt(new StringBuilder("LWindow.").append(strName).append(".x").toString(), 0);
					int iY = pref.getInt(new StringBuilder("LWindow.").append(strName).append(".y").toString(), 0);
					int iW = pref.getInt(new StringBuilder("LWindow.").append(strName).append(".width").toString(), 0);
					int iH = pref.getInt(new StringBuilder("LWindow.").append(strName).append(".height").toString(), 0);
					Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
					
					// Verify values.
					if (iW > 0 && iH > 0) {
						// Verify x and y.
						if (iX >= dimScreen.width) iX = 0;
						if (iY >= dimScreen.height) iY = 0;
						// A window that sits left of or above the screen is reset to 0 only if
						// less than 100 px of it would remain visible.
						if (iX < 0 && iX + iW < 100) iX = 0;
						if (iY < 0 && iY + iH < 100) iY = 0;
						
						// Set.
						this.setBounds(new Rectangle(iX, iY, iW, iH));
					}
					
					dimScreen = null;
				}
				
				pref = null;
				strName = null;
			} catch (Throwable t) {
	    		LUtil.log(Level.SEVERE, "Could not get window location in core preferences", t);
			}
			
			// Save initial rectangle in order to check if different.
			this.mrectStart = this.getBounds();
		}
		
		// Set.
		super.setVisible(fValue);
	}
	
	/**
	 * Escape listener.
	 */
	private class EscapeListener extends AbstractAction {
		private static final long serialVersionUID = 1;
		
		public void actionPerformed(ActionEvent evt) {
			// Close the window.
			LDialog.this.closeWindow();
		}
	}
}
