/*
 * Contract for an item that holds children of type T and exposes them as a List.
 */
package se.obmevo;

import java.util.List;

public interface HasChildren<T>
{
	void addChild(T item);

	int getChildCount();

	List<T> getChildren();

	void removeChild(T child);
}
