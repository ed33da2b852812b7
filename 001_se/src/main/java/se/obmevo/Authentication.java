package se.obmevo;

/**
 * Instances of the authentication class contain information about
 * how to authenticate a user.
 * This class does not check the validity of the authentication
 * credentials.
 */
public final class Authentication {

    /**
     * The property key used to specify the login type.
     */
    public static final String LOGIN_TYPE = "Auth.loginType";

    /**
     * The property key used to store the user name to authenticate.
     */
    public static final String USER = "Auth.login";

    /**
     * The property key used to store the password to authenticate.
     */
    public static final String PASSWORD = "Auth.password";

    /**
     * The property key used to specify the Windows domain.
     */
    public static final String WINDOWS_DOMAIN = "Auth.windowsDomain";

    /**
     * Login type for Integrated Windows Authentication.
     */
    public static final String LOGIN_IWA = "IWA";

    /**
     * Login type for authentication with user name and password.
     */
    public static final String LOGIN_REGULAR = "regular";

    /**
     * The type of the login to use in the authentication process.
     */
    private final String mstrLoginType;

    /**
     * The user name.
     */
    private final String mstrUser;

    /**
     * The password.
     */
    private final String mstrPassword;

    /**
     * The Windows domain.
     */
    private final String mstrWindowsDomain;

    /**
     * Create a new authentication instance with the supplied values.
     *
     * @param strLoginType The type of the login to create.
     *
     * @param strUser The user name to set.
     *
     * @param strPassword The password to set.
     *
     * @param strWindowsDomain The name of the Windows domain to use for
     *            authentication.
     */
    public Authentication(String strLoginType, String strUser, String strPassword, String strWindowsDomain) {
        // No value is checked; nulls are stored as given and the getters turn them into empty
        // strings.
        mstrLoginType = strLoginType;
        mstrUser = strUser;
        mstrPassword = strPassword;
        mstrWindowsDomain = strWindowsDomain;
    }

    /**
     * Get the login name.
     *
     * @return login name used to login, or an empty string.
     */
    public String getLoginName() {
        // Never null, so callers can build credentials without null checks.
        return mstrUser == null ? "" : mstrUser;
    }

    /**
     * Get the login password. This is not encrypted.
     *
     * @return password text used to login with, or an empty string.
     */
    public String getLoginPassword() {
        return mstrPassword == null ? "" : mstrPassword;
    }

    /**
     * Get the name of the Windows domain to use for authentication.
     *
     * @return name of the Windows domain, or an empty string.
     */
    public String getWindowsDomain() {
        return mstrWindowsDomain == null ? "" : mstrWindowsDomain;
    }

    /**
     * This method returns true if the authentication instance uses
     * the Integrated Windows Authentication method to authenticate
     * the user.
     *
     * @return true If the auth. uses IWA.
     */
    public boolean isIWALogin() {
        // Only the exact, case-sensitive "IWA" counts; any other type, null included, is treated
        // as not IWA.
        return LOGIN_IWA.equals(mstrLoginType);
    }
}
