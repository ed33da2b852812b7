package se.obmevo.corbit.core.util;

import java.util.EventListener;

import se.obmevo.corbit.common.IPTCModel;

/**
 * Listener that is notified when customized IPTC entries are added, changed or removed.
 */
public interface CustomIPTCManagerListener extends EventListener {

	/**
	 * This event is called whenever an IPTC is changed.
	 * 
	 * @param iptc IPTC that has changed
	 */
	public void customizedIPTCChanged(IPTCModel iptc);

	/**
	 * This event is called whenever a IPTC is added.
	 * 
	 * @param iptc IPTC that was added
	 */
	public void customizedIPTCAdded(IPTCModel iptc);

	/**
	 * This event is called whenever an IPTC is removed.
	 * 
	 * @param iptc IPTC that was removed
	 */
	public void customizedIPTCRemoved(IPTCModel iptc);
}
