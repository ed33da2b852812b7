/*
 * Marker listener with no methods, accepted by IFileItem's add and remove listener calls.
 */
package se.obmevo;

import java.util.EventListener;

public interface FileItemLocalListener extends EventListener
{

}
