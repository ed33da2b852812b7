/*
 * Contract for objects that get, set and reset a string UID.
 */
package se.obmevo;

/**
 * UIDData
 */
public interface UIDData
{
	public abstract String getUID();
	public abstract String resetUID();
	public abstract void setUID(String strUID);
}
