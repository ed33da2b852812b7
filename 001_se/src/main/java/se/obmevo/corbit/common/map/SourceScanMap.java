/*
 * Plain generic HashMap subclass; not synchronized, so shared use needs external locking.
 */
package se.obmevo.corbit.common.map;

import java.util.HashMap;

public class SourceScanMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

}
