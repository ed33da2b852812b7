/*
 * Generic Hashtable subclass adding nothing; synchronized methods, and null keys or values throw.
 */
package se.obmevo.corbit.common.map;

import java.util.Hashtable;

public class WorkflowHistoryDialogMap<K, V> extends Hashtable<K, V> {
	private static final long serialVersionUID = 1L;
}
