/*
 * Generic HashMap subclass with no added members; allows one null key and null values.
 */
package se.obmevo.corbit.common.map;

import java.util.HashMap;

public class SourceSetupMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

}
