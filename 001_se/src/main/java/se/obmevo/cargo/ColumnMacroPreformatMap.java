package se.obmevo.cargo;

import java.util.HashMap;

/**
 * A hash table for pre-formatted column macros.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class ColumnMacroPreformatMap<K, V> extends HashMap<K, V> {
    
    // Private constant: serialization id.
    private static final long serialVersionUID = 1L;
}
