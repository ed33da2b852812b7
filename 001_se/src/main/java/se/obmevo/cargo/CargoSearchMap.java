package se.obmevo.cargo;

import java.util.HashMap;

/**
 * Map to be used when creating search query.
 */
public class CargoSearchMap<K, V> extends HashMap<K, V>
{
  /**
   * This adds nothing to HashMap, and the type only marks maps meant for search queries.
   */
  private static final long serialVersionUID = 1L;
} // CargoSearchMap
