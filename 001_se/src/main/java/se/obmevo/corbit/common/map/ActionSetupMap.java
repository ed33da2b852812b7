package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for ActionType, ActionSettings
 */
public class ActionSetupMap<K, V> extends Hashtable<K, V> {
	/**
	 * Hashtable locks on every call and rejects null keys and values, so callers must not store
	 * null here.
	 */
	private static final long serialVersionUID = 1L;
}
