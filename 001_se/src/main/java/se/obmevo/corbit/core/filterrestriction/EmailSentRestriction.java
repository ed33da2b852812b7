/*
 * Passes when the handler's email was sent within a configured time span before now. The setup
 * gives an amount and a unit. The amount is converted to milliseconds and added to the sent time.
 * The sum is compared with the current clock. The log shows the sent date beside the earliest sent
 * time that still passes.
 */
package se.obmevo.corbit.core.filterrestriction;

import com.pelbera.util.CommonUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.RestrictionTimeUnit;
import se.obmevo.corbit.common.FTCommonUtil;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.core.AServerFilterRestriction;
import se.obmevo.core.email.LEmailData;

/**
 * 
 * Test sent date of email
 *
 */
public class EmailSentRestriction extends AServerFilterRestriction {

	@Override
	public String getRestrictionID() {
		return "emailSent";
	}

	@Override
	public boolean filterImpl(HandlingModel handler, FilterRestrictionModel mod, StringBuffer strLog) {
		Map<String, String> mapSetup = null;
		LEmailData email = (handler.getEmail() == null) ? null : handler.getEmail();
		boolean fPass = false;
		long lTimeToCheck = 0;
		try {
			mapSetup = FTCommonUtil.parseRestrictionTimeSetup(mod);
			// A non-numeric value throws NumberFormatException, caught as
			// IllegalArgumentException, and the restriction fails.
			lTimeToCheck = Long.parseLong(mapSetup.get("value"));
			// Any unit outside the four cases leaves the value as already given, so it is taken as
			// milliseconds.
			switch (RestrictionTimeUnit.getUnit(mapSetup.get("unit"))) {
			case SECOND:
				lTimeToCheck *= 1000;
				break;
			case MINUTE:
				lTimeToCheck *= (60 * 1000);
				break;
			case HOUR:
				lTimeToCheck *= (60 * 60 * 1000);
				break;
			case DAY:
				// lTimeToCheck is a long, so the product is computed in long; the int factor
				// 86,400,000 itself fits in an int.
				lTimeToCheck *= (24 * 60 * 60 * 1000);
				break;
			}

			// Passes if the email was sent within the given time span
			fPass = (email.getSentDate().getTime() + lTimeToCheck - System.currentTimeMillis()) > 0;
			// The second timestamp is now minus the span, i.e. the cutoff the sent date must be
			// later than.
			strLog.append("Tests email sent date <b>" + CommonUtil.getTime(email.getSentDate(), "yyyy-MM-dd HH:mm:ss") + "</b>" + " with " + "<b>" + CommonUtil.getTime(System.currentTimeMillis() - lTimeToCheck, "yyyy-MM-dd HH:mm:ss") + "</b>" + "; Result: " + fPass);

		} catch (IllegalArgumentException | XPathExpressionException | IOException e) {
			handler.log(Level.SEVERE, "Error filtering email sent" + StringUtil.mapToHTMLTable(mapSetup), e);
		}
		mapSetup = null;
		email = null;
		return fPass;
	}

}
