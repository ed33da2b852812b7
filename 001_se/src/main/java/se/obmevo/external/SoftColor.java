/*
 * Describes the SoftColor tool: its identifiers, a version command that runs the quoted executable
 * with no arguments, and a parser that takes the version number after a fixed banner prefix.
 */
package se.obmevo.external;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;

/**
 * Provides the SoftColor external tool.
 *
 */
public abstract class SoftColor extends AbstractExternalTool {

	// Constants
	private static final long serialVersionUID = 1L;

	// Final static definitions 
	public static final transient String EXTERNAL_TOOL_ID = "softcolor";

    // Override
    @Override
    public String getExecutableName() {
        return "softcolor";
    }

    // Override
	@Override
	public String getExternalToolID() {
		return EXTERNAL_TOOL_ID;
	}

    // Override
    @Override
    public String getExternalToolName() {
        return "SoftColor";
    }

    // Override
    @Override
    protected Collection<String> getVersionCommands() throws FileNotFoundException {
        // Returns null when no executable path is known, and ServerExternalToolUtil.updateVersion
        // then skips the run.
        return getExecutablePath().isEmpty() ? null : Arrays.asList(new String[] { new StringBuilder("\"").append(
            getExecutablePath()).append("\"").toString() });
    }

    // Override
    @Override
    protected String parseVersionString(String strVersionOutput) {
        // Works on the raw output without calling super.parseVersionString. For example,
        // "SoftColor Toolbox v.3.2 (c)\n" gives "3.2"; output without the prefix comes back
        // unchanged, and null stays null.
        String strResult = strVersionOutput;
        String strPrefix = "SoftColor Toolbox v.";

        if (strResult != null) {
            int iIndex = strResult.indexOf(strPrefix);

            if (iIndex != -1) {
                strResult = strResult.substring(iIndex + strPrefix.length());

                iIndex = strResult.indexOf(" ");
                if (iIndex != -1)
                    strResult = strResult.substring(0, iIndex);
                
                // Covers a version followed directly by a line break, as in "3.2\nReady", which
                // gives "3.2".
                iIndex = strResult.indexOf("\n");
                if (iIndex != -1)
                	strResult = strResult.substring(0, iIndex);
            }
        }
        
        strPrefix = null;
        return strResult;
    }
}
