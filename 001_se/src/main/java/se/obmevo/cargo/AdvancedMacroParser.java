package se.obmevo.cargo;

import java.io.IOException;
import java.util.Map;

import se.obmevo.LogListener;
import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;
import se.obmevo.cargo.system.User;

/**
 * Interface that allows for parsing macros outside any remake
 * 
 * 
 */
public interface AdvancedMacroParser {

	/**
	 * Parse macros in XML-string
	 * 
	 * @param strText
	 *            Text containing macros
	 * @return
	 * @throws java.io.IOException
	 */
	String parseMacroText(LogListener ll, String strText,
			ICargoFileItem mapRules, Map<String, Object> mapVariable,
			Map<String, String> mapProperties, Job job, CargoFile file,
			User user)
			throws IOException;

}
