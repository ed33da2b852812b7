package se.obmevo.corbit.core.util;

import java.util.EventListener;

import se.obmevo.corbit.common.SMTPModel;

/**
 * Listener that is notified when SMTP entries are added, changed or removed.
 */
public interface SMTPManagerListener extends EventListener {
	
	/**
	 * This event is called whenever a smtp is changed.
	 * 
	 * @param smtp smtp that has changed
	 */
	public void smtpChanged(SMTPModel smtp);
	
	/**
	 * This event is called whenever a smtp is added.
	 * 
	 * @param smtp Smtp that was added
	 */
	public void smtpAdded(SMTPModel smtp);
	
	/**
	 * This event is called whenever a smtp is removed.
	 * 
	 * @param smtp Smtp that was removed
	 */
	public void smtpRemoved(SMTPModel smtp);
	
}
