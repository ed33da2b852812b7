/*
 * Names of two locale groups, one for the profile form and one for the saleswatch form, plus an
 * array listing both.
 */
package se.obmevo.cargo.locale;

public class CargoLocaleUtil {
	public static final String LOCALE_GROUP_PROFILE_FORM = "ProfileForm";
	public static final String LOCALE_GROUP_SALESWATCH_FORM = "SaleswatchForm";
	public static final String[] LOCALE_GROUP_LIST = { LOCALE_GROUP_PROFILE_FORM, LOCALE_GROUP_SALESWATCH_FORM };
}
