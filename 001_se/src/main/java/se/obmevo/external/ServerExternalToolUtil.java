/*
 * Shared helpers that let server-side tools find their executable and version by running shell
 * commands. Each helper joins its command into one line, runs it through LUtil.runCommandInFile
 * and passes the output of a zero-exit run to the tool's own parse method. The process result,
 * output and error are logged as an HTML table at FINER. If the command cannot be run, a warning
 * is logged, the path comes back null and the version comes back as the "[]" marker.
 */
package se.obmevo.external;

import com.pelbera.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.ProcessResponse;
import se.obmevo.core.LUtil;

public class ServerExternalToolUtil {
	
	/**
	 * Looks the tool up with where on Windows or which elsewhere, for example "which magick", and
	 * returns null unless that lookup ran and exited with 0.
	 */
	public static String updateSystemExecutablePath(final AbstractExternalTool externalTool) {
		// Variables
		ProcessResponse response = null;
		String strExecutablePath = null;
		List<String> lstCmd = new ArrayList<>();
		
		// Determine command
		if (LUtil.WIN)
			lstCmd.add("where");
		else
			lstCmd.add("which");
		
		// Executable
		lstCmd.add(externalTool.getExecutableName());
		
		try {
			response = LUtil.runCommandInFile(externalTool.getLogger(), Arrays.asList(new String[] { StringUtil.join(lstCmd, " ")}), true, null, true);
		}
		catch (IOException | InterruptedException ex) {
			externalTool.log(Level.WARNING, new StringBuilder("Could not check external tool with <b>").append(StringUtil.join(lstCmd, " ")).append("</b>").toString());
		}
		
		// A non-zero exit, such as which finding nothing, leaves the path null; otherwise the raw
		// output goes to the tool's parseSystemExecutablePath to become the path.
		if (response != null && response.getProcessResult() == 0) {
			
			// Get output
			strExecutablePath = response.getOutput();
			
			// Parse
			strExecutablePath = externalTool.parseSystemExecutablePath(strExecutablePath);
		}
		
		if (response != null)
			externalTool.log(Level.FINER, new StringBuilder("Executable path tested with <b>").append(StringUtil.join(lstCmd, " ")).append("</b>")
				.append("<table class=\"table table-sm\"><tr><td>Process result</td><td>")
				.append(response.getProcessResult()).append("</td></tr>")
				.append("<tr><td>Output</td><td>").append(response.getOutput() != null && response.getOutput().length() > 0 ? response.getOutput() : "- no output -").append("</td></tr>")
				.append("<tr><td>Error</td><td>").append(response.getError() != null && response.getError().length() > 0 ? response.getError() : "- no error -").append("</td></tr>")
				.append("</table>").toString());
		
		lstCmd = null;
		response = null;
		
		// Return
		return strExecutablePath;
	}
	
	/**
	 * Runs the tool's version command and parses its output. The status reads "..." while this
	 * runs and is reset to empty in the finally block, even when the command fails.
	 */
	public static String updateVersion(final AbstractExternalTool externalTool) {
		// Variables
		Collection<String> rgstrCommand = null;
		ProcessResponse response = null;
		String strVersion = null;
		
		// Set status
		externalTool.setStatus("...");
		
		try {
			// Get version command
			rgstrCommand = externalTool.getVersionCommands();
			
			// A null command list skips the run, so the result falls back to "[]"; ImageMagick and
			// SoftColor return null when their executable path is empty.
			if (rgstrCommand != null) {
				externalTool.log(Level.FINER, "Updates version information...");
				
				try {
					response = LUtil.runCommandInFile(externalTool.getLogger(), Arrays.asList(new String[] { StringUtil.join(rgstrCommand, " ") }), true, null, true);
				}
				catch (IOException|InterruptedException ex) {
					externalTool.log(Level.WARNING, new StringBuilder("Could not check external tool with <b>").append(LUtil.join(rgstrCommand, " ")).append("</b>").toString(), ex);
				}
				
				// Only the output of a zero-exit run is parsed, so a failed run leaves strVersion
				// null.
				if (response != null && response.getProcessResult() == 0) {
					
					// Get output
					strVersion = externalTool.parseVersionString(response.getOutput());
				}
				
				if (response != null)
					externalTool.log(Level.FINER, new StringBuilder("Version tested with <b>").append(LUtil.join(rgstrCommand, " ")).append("</b>")
						.append("<table class=\"table table-sm\"><tr><td>Process result</td><td>")
						.append(response.getProcessResult()).append("</td></tr>")
						.append("<tr><td>Output</td><td>").append(response.getOutput() != null && response.getOutput().length() > 0 ? response.getOutput() : "- no output -").append("</td></tr>")
						.append("<tr><td>Error</td><td>").append(response.getError() != null && response.getError().length() > 0 ? response.getError() : "- no error -").append("</td></tr>")
						.append("</table>").toString());
			}
		}
		catch (FileNotFoundException ex) {
			// Do nothing
		}
		finally {
			
			// Set status
			externalTool.setStatus("");
		}
		
		// If NULL
		if (strVersion == null)
			strVersion = "[]"; /* [] = No version */
		
		rgstrCommand = null;
		response = null;
		
		// Return
		return strVersion;
	}
}
