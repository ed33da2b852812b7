/*
 * Supplies a user, both as an object and as a numeric ID.
 */
package se.obmevo.cargo;

import se.obmevo.cargo.system.User;

public interface ICargoMacroInfoHolder
{
	public User getUser();

	public int getUserID();
}
