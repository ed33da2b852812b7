package se.obmevo.ui;

import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;

/**
 * This flavour of a formatted text field is handling the
 * deletion of the last character in positive numeric formats.
 * <br>This is a poor work around and a better solution would
 * have this handled by the formatt.
 * 
 */ 
public class LFormattedTextField extends JFormattedTextField {

	private static final long serialVersionUID = 1L;
    
    protected boolean mfDeletePressed; 
	 
    @Override
    public void processKeyEvent(KeyEvent evt) {

        // Handle one backspace in a positive numeric
        boolean fSkip = mfDeletePressed
                            && evt.getID() == KeyEvent.KEY_TYPED
                            && evt.getKeyCode() == KeyEvent.VK_UNDEFINED;
        // A backspace press sets the flag, so the KEY_TYPED event that follows it (key code
        // VK_UNDEFINED) is swallowed before the superclass sees it. Any other key clears the flag
        // on its next pass.
        if ( fSkip ) {
            evt.consume();
            return;
        }
        
        // Handle all other keys real usual
        super.processKeyEvent(evt);

        // Only a KEY_PRESSED backspace arms the skip; any later event that reaches here resets it
        // to false.
        mfDeletePressed = (evt.getID() == KeyEvent.KEY_PRESSED)
                            && evt.getKeyCode() == KeyEvent.VK_BACK_SPACE;
    }

}
