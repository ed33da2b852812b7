/*
 * A Hashtable with no added behaviour; null keys and values are rejected.
 */
package com.pelbera.database;

import java.util.Hashtable;

public class DatabaseColumnMap<K, V> extends Hashtable<K, V> {
  private static final long serialVersionUID = 1L;
}
