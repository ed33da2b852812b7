/*
 * Exposes a single string value through getCopyValue.
 */
package se.obmevo;

public interface ICopyable
{
	public String getCopyValue();

}
