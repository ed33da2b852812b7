/*
 * Serializable user record with email, numeric ID, login, name, password and UID; login, name and
 * password can be set, and toLogString gives a form for logs.
 */
package se.obmevo;

import java.io.Serializable;

public interface IUserModel extends Serializable
{
	public String getEmail();

	public int getID();

	public String getLogin();

	public String getName();

	public String getPassword();

	public String getUID();

	public void setLogin(String strLogin);

	public void setName(String strName);

	public void setPassword(String strPassword);

	public String toLogString();
}
