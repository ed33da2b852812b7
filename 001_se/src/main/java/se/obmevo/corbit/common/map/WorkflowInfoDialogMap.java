package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/**
 * Application map for WorkflowInfo dialogs
 */
public class WorkflowInfoDialogMap<K, V> extends Hashtable<K, V> {
	/**
	 * Hashtable base, so null keys and values throw NullPointerException.
	 */
	private static final long serialVersionUID = 1L;
}
