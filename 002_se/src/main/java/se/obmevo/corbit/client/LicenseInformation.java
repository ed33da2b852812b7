/*
 * Holds license state as three lazily created JavaFX properties filled from strings in the
 * constructor. The type defaults to LICENSE_NOT_ACTIVATED, the demo end to 0 and the holder to an
 * empty string. isDemoLicense and isFullLicense compare the type with the constants.
 */
package se.obmevo.corbit.client;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class LicenseInformation {
	public static final int LICENSE_NOT_ACTIVATED = 1;
	public static final int LICENSE_FULL = 2;
	public static final int LICENSE_DEMO = 3;
	
	
	/* Properties */
	private StringProperty mpropLicenseHolder;
	private IntegerProperty mpropLicenseType;
	private LongProperty mpropLicenseDemoEnd;

	public LicenseInformation(String strType, String strHolder, String strDemoEnd) {
		// Any parse failure, including a null or non-numeric string, is swallowed and the default
		// is kept. For example, "abc" leaves the type at 1, which means not activated.
		try {
			licenseTypeProperty().set(Integer.parseInt(strType));
		}
		catch(Exception ex) {}
		try {
			// The demo end is read as a long. LicenseNotificationPane subtracts
			// System.currentTimeMillis() from it, treating it as epoch milliseconds.
			licenseDemoEndProperty().set(Long.parseLong(strDemoEnd));
		}
		catch(Exception ex) {}
		// The holder is stored exactly as given, without a check for null.
		licenseHolderProperty().set(strHolder);
	}
	
	public boolean isDemoLicense() {
		if (licenseTypeProperty().get() == LICENSE_DEMO) {
			return true;
		}
		
		return false;
	}
	
	public boolean isFullLicense() {
		if (licenseTypeProperty().get() == LICENSE_FULL) {
			return true;
		}
		
		return false;
	}
	
	public LongProperty licenseDemoEndProperty() {
		if (mpropLicenseDemoEnd == null) {
			mpropLicenseDemoEnd = new SimpleLongProperty(this, "license demo end", 0);
		}
		return mpropLicenseDemoEnd;
	}
	public StringProperty licenseHolderProperty() {
		if (mpropLicenseHolder == null) {
			mpropLicenseHolder = new SimpleStringProperty(this, "license holder", "");
		}
		return mpropLicenseHolder;
	}
	public IntegerProperty licenseTypeProperty() {
		if (mpropLicenseType == null) {
			mpropLicenseType = new SimpleIntegerProperty(this, "license type", LICENSE_NOT_ACTIVATED);
		}
		return mpropLicenseType;
	}
	
	@Override
	public String toString() {
		// Prints the numeric type code rather than a name, for example "License: 3, holder=…, demo
		// ends: …".
		return new StringBuilder("License: ")
		.append(licenseTypeProperty().get())
		.append(", holder=").append(licenseHolderProperty().get())
		.append(", demo ends: ").append(licenseDemoEndProperty().get())
		.toString();
	}
}
