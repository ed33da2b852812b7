package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;
import com.pelbera.IComparableSetupModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * This is the Corbit User Model implementation.
 *
 */
public class CorbitUserModel extends AVersionModel implements IFTDatabaseModel
  {
  /** The serial version UID (long) */
  private static final long
    serialVersionUID = 1L;

  /** The type of comparison on name only */
  public static final String
    COMPARE_NAME = "name";

  /** The type of comparison on user account only */
  public static final String
    COMPARE_USER_ACCOUNT = "user.account";

  /** The type of comparison on email only */
  public static final String
    COMPARE_EMAIL = "user.email";

  /** The type of comparison on role only */
  public static final String
    COMPARE_USER_ROLE = "user.role";

  /** The role property */
  private transient ObjectProperty<CorbitUserRole>
    mpropRole;

  /** The property for the database deleted (String) */
  public static final String
    P_DATABASE_DELETED = "databaseDeleted";

  /** The property for the database id (int) */
  public static final String
    P_DATABASE_ID = "databaseID";

  /** The property for the login (String) */
  public static final String
    P_LOGIN = "login";

  /** The property for the password  (String) */
  public static final String
    P_PASSWORD = "pw-login";

  /** The property for the role  (String) */
  public static final String
    P_ROLE = "role";

  /** The property for the email  (String) */
  public static final String
    P_EMAIL = "email";

  /***************************************************************************/
  /** Compare function with a particular type of model
   * @param strCompareID IN  - The type of comparison we want to do
   * @param mod          IN  - The model we want to compare with
   * @return int - the comparison
   */
  @Override
  public int compare(final String strCompareID, final IComparableSetupModel<?> mod)
    {
    // Each comparison casts the other model to CorbitUserModel, so it must be one; a null model
    // always sorts first with -1.
    switch (strCompareID) {
      // COMPARE_NAME
      case COMPARE_NAME:
        // The argument is compared against this model, not the reverse, so the order runs opposite
        // to a plain this-versus-other comparison.
        return mod == null ? -1 : ((CorbitUserModel) mod).getName().compareTo(getName());

      // COMPARE_USER_LOGIN
      case COMPARE_USER_ACCOUNT:
        return mod == null ? -1 : ((CorbitUserModel) mod).getLogin().compareTo(getLogin());

      // COMPARE_USER_EMAIL
      case COMPARE_EMAIL:
        return mod == null ? -1 : ((CorbitUserModel) mod).getEmail().compareTo(getEmail());

      // COMPARE_USER_ROLE
      case COMPARE_USER_ROLE:
        // Compares the role values rather than the role objects; a role of null on either side
        // would fail here.
        return mod == null ? -1 : ((CorbitUserModel) mod).getRole().getValue().compareTo(getRole().getValue());

      default:
      }

    // Comparison ids not handled above, including ones the base class knows, fall through to the
    // base class.
    return super.compare(strCompareID, mod);
    }

  /** Gets the database ID
   * @return the the database ID, -1 if the object doesn't exist in the database yet.
   */
  @Override
  public int getDatabaseID()
    {
    // A missing id gives -1, meaning not stored yet; a stored value that is not a number makes
    // parseInt throw.
    return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
    }

  /** Gets the email address of this user
    * @return the email address of this user
   */
  public String getEmail()
    {
    return getModelProperty(P_EMAIL, "");
    }

  /** Gets the login of this user
   * @return the login of this user
   */
  public String getLogin()
    {
    return getModelProperty(P_LOGIN, "");
    }

  /** Gets the password of this user
   * @return the password of this user
   */
  public String getPassword()
    {
    return getModelProperty(P_PASSWORD, "");
    }

  /** Gets the role this user has
   * @return the role this user has
   */
  public CorbitUserRole getRole()
    {
    return roleProperty().get();
    }

  /** Gets whether the user has been deleted in the database.
   * @return <b>true</b> if the object has been deleted, <b>false</b> if it hasn't, or it doesn't exist in the database yet
   */
  @Override
  public boolean isDatabaseDeleted()
    {
    // Only the exact text "true" counts as deleted; any other stored value reads as not deleted.
    return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
    }

  /** Intercepts this call to intercept changes to the Corbit properties
   * @param strKey IN  - The key of the model property that was set (set already)
   * @param strValue IN  - The new value that we set (set already)
   */
  @Override
  protected void modelPropertySet(final String strKey, final String strValue)
    {
    // Do the base behavior
    super.modelPropertySet(strKey, strValue);

    // Keeps the typed role property in step when the role string is set directly as a model
    // property.
    if (P_ROLE.equals(strKey)) {
      // An unparseable role string is dropped, so the property keeps its previous role.
      try {
        // Setting the role fires the property listener, which writes the same key back; this only
        // ends if the model does not report a set whose value is unchanged.
        setRole(CorbitUserRole.parse(strValue));
        }
      catch (Exception ex) {
        // Ignore
        }
      }
    }

  /** Gets the role property
   * @return the roleproperty
   */
  public ObjectProperty<CorbitUserRole> roleProperty()
    {
    // Is the property null?
    if (mpropRole == null) {
      // Create the property
      mpropRole = new SimpleObjectProperty<CorbitUserRole>(this, P_ROLE, CorbitUserRole.READ);

      // Add the listener
      mpropRole.addListener((ChangeListener<CorbitUserRole>)(observable, oldValue, newValue) -> {
        // Set the model property
        setModelProperty(P_ROLE, newValue.getValue());
        });
      }

    // Created lazily because the field is transient and is null again after deserialization; it
    // starts at READ, and that default is not written to the model until the role changes.
    return mpropRole;
    }

  /** Sets whether the object as been deleted
   * @param fDeleted IN  - <b>true</b> if it has been deleted, <b>false</b> if it hasn't
   */
  @Override
  public void setDatabaseDeleted(final boolean fDeleted)
    {
    setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");
    }

  /** Sets the database ID
   * @param iID IN  - The database ID
   */
  @Override
  public void setDatabaseID(final int iID)
    {
    // A negative id clears the stored value, so getDatabaseID returns -1 again.
    setModelProperty(P_DATABASE_ID, iID < 0 ? null : "" + iID);
    }

  /** Sets the email to use
   * @param email IN  - the email to use
   */
  public void setEmail(final String email)
    {
    setModelProperty(P_EMAIL, email);
    }

  /** Sets the login to use
   * @param login IN  - the login to use
   */
  public void setLogin(final String login)
    {
    setModelProperty(P_LOGIN, login);
    }

  /** Sets the password to use
    * @param strPassword IN  - The password to use
    */
  public void setPassword(final String strPassword)
    {
    setModelProperty(P_PASSWORD, strPassword);
    }

  /** Sets the role to use
   * @param role IN  - the role to use
   */
  public void setRole(final CorbitUserRole role)
    {
    roleProperty().set(role);
    }
  }
