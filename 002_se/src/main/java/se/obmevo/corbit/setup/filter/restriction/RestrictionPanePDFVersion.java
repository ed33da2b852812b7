/*
 * Supplies a count-type restriction pane with the PDF version display text and identifier
 * "PDFVersion"; its constructor adds nothing.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

public class RestrictionPanePDFVersion extends ARestrictionPaneCount {

	public RestrictionPanePDFVersion() {


	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionPDFVersion");

	}

	@Override
	public String getRestrictionID() {

		return "PDFVersion";

	}

}
