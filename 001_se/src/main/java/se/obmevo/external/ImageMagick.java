package se.obmevo.external;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.ProcessResponse;
import se.obmevo.core.LUtil;

/**
 * <b>Tech Description in File Transfer Documentation</b>
 * <p/>
 * The class provides set of abstract methods for registrable imagemagick:
 * <ul><li>getFormat with IFileItem</li></ul>
 *
 */
public abstract class ImageMagick extends AbstractExternalTool {

	// Constants
	private static final long serialVersionUID = 1L;

	// Final static defaults definitions
	public static final transient String EXTERNAL_TOOL_ID = "imagemagick";

    // Override
    @Override
    public String getExecutableName() {
        return "magick";
    }

    // Override
	@Override
	public String getExternalToolID() {
		return EXTERNAL_TOOL_ID;
	}

    // Override
    @Override
    public String getExternalToolName() {
        return "ImageMagick";
    }

	/**
	 * Returns image size in hash map: [width.px, height.px, width.mm, height.mm, resolution.x, resolution.y]. Crates java
	 * process on: Mac OSX - execute sh script Windows - execute bat script Identify
	 * returns in file format: %w %h %x %y.
	 * @param file File item.
	 * @return Extracted format for file.
	 */
    public Map<String, Float> getFormat(IFileItem file) {
		// Constants
		Map<String, Float> hsTmp = new HashMap<>();
		// Variables
        File fileProcess = null;
        String strFileContent = null;
        ProcessResponse response = null;
		float[] rgdSize = null;
        StringTokenizer token = null;

		// For Windows use below ways to extract format
		if (LUtil.WIN) {
			try {
				fileProcess = LUtil.createTempFile("FTImage", ".bat");
				// A .bat file expands %, so the format codes and every % in the path are doubled
				// to reach identify as single percent signs.
				strFileContent = new StringBuilder("\"").append(getIdentifyPath()).append("\" ")
						.append("-format \"%%w %%h %%x %%y\" ").append(" \"").append(file.getLocalFile().getPath().replace("%", "%%"))
						.append("\"").toString();
				LUtil.writeFileBytes(fileProcess, strFileContent.getBytes("UTF-8"), false);
				if (fileProcess.exists()) {
					// The response stays null if the script is missing or running it throws, and
					// then the result map is returned empty.
					response = LUtil.runCommand(this, fileProcess.getPath());
				}
			}
			catch (Exception e) {
				if (isLogging(Level.SEVERE))
					log(Level.SEVERE, "Could not identify image", e);
			}
			finally {
				// The temp script is deleted on every path, including after a failure.
				LUtil.delete(fileProcess, this);
			}
		}
		// Else if Mac OSX uses below method
		else if (LUtil.OSX) {
			try {
				// First try to create sh script
				fileProcess = LUtil.createTempFile("FTImage", ".sh");
				// Unlike the .bat variant, a tcsh script passes % through literally, so the format
				// string uses single percent signs.
				strFileContent = "#!/bin/tcsh\n\n";
				strFileContent = new StringBuilder(strFileContent).append("\"").append(getIdentifyPath()).append("\" ")
						.append("-format \"%w %h %x %y\" ").append(" ").append(quoteTcshArgument(file.getLocalFile().getPath()))
						.append("\n").toString();
				LUtil.writeFileBytes(fileProcess, strFileContent.getBytes("UTF-8"), false);
				if (fileProcess.exists()) {
					/* Make script executable if file exists */
					LUtil.runCommand(null, new String[] {"chmod", "700", fileProcess.getPath().replaceAll(" ", "\\ ")});
					/* Run command */
					response = LUtil.runCommand(this, fileProcess.getPath());
				}
			}
			catch (Throwable e) {
				/* Retry once with the same script */
				try {
					// The retry rewrites the same temp file. fileProcess is still null if creating
					// it was what failed.
					strFileContent = "#!/bin/tcsh\n\n";
					strFileContent = new StringBuilder(strFileContent).append("\"").append(getIdentifyPath())
							.append("\" ").append("-format \"%w %h %x %y\" ").append(" ")
							.append(quoteTcshArgument(file.getLocalFile().getPath())).append("\n").toString();
					LUtil.writeFileBytes(fileProcess, strFileContent.getBytes("UTF-8"), false);
					if (fileProcess.exists()) {
						/* Make script executable if file exists */
						LUtil.runCommand(null,
								new String[] {"chmod", "700", fileProcess.getPath().replaceAll(" ", "\\ ")});
						/* Run command */
						response = LUtil.runCommand(this, fileProcess.getPath());
					}
				}
				catch (Throwable e2) {
					if (isLogging(Level.SEVERE))
						log(Level.SEVERE, "Could not identify image", e2);
				}
			}
			finally {
				LUtil.delete(fileProcess, this);
			}
		}
		// Else for other systems use sh script
		else {
			try {
				// First try to create sh script
				fileProcess = LUtil.createTempFile("FTImage", ".sh");
				// Non-Windows, non-OSX systems use bash, with quoting that only handles single
				// quotes.
				strFileContent = "#!/bin/bash\n\n";
				strFileContent = new StringBuilder(strFileContent).append("\"").append(getIdentifyPath()).append("\" ")
						.append("-format \"%w %h %x %y\" ").append(" ").append(quoteShArgument(file.getLocalFile().getPath()))
						.append("\n").toString();
				LUtil.writeFileBytes(fileProcess, strFileContent.getBytes("UTF-8"), false);
				if (fileProcess.exists()) {
					/* Make script executable if file exists */
					LUtil.runCommand(null, new String[] {"chmod", "700", fileProcess.getPath().replaceAll(" ", "\\ ")});
					/* Run command */
					response = LUtil.runCommand(this, fileProcess.getPath());
				}
			}
			catch (Exception e) {
				if (isLogging(Level.SEVERE))
					log(Level.SEVERE, "Could not identify image", e);
			}
			finally {
				LUtil.delete(fileProcess, this);
			}
		}
		// Parse the response if the process ran
		if (response != null) {
			if (isLogging(Level.FINER))
				log(Level.FINER, new StringBuilder("Response in identifying image ").append(file)
						.append("<table class=\"table table-sm\"><tr><td>Process result</td><td>")
						.append(response.getProcessResult()).append("</td></tr>").append("<tr><td>Output</td><td>")
						.append(response.getOutput() != null && response.getOutput().length() > 0 ? response.getOutput() : "- no output -")
						.append("</td></tr>").append("<tr><td>Error</td><td>")
						.append(response.getError() != null && response.getError().length() > 0 ? response.getError() : "- no error -")
						.append("</td></tr>").append("</table>").toString());
			// On Windows the output echoes the command, so skip past the quoted file path
            token = new StringTokenizer(LUtil.WIN ? response.getOutput().substring(response.getOutput().indexOf(
                new StringBuilder(" \"").append(file.getLocalFile().getPath()).append("\"").toString()) + new StringBuilder(" \"").append(
                file.getLocalFile().getPath()).append("\"").toString().length()).trim() : response.getOutput());
			// Width and height must be the first two tokens. If either is missing or not a number,
			// the exception propagates out of this method.
			float dW = Float.parseFloat(token.nextToken());
			float dH = Float.parseFloat(token.nextToken());
			// Resolution may be missing; fall back to 72 dpi
            float dXRes;
            float dYRes;
            try {
				// If the x resolution is missing or unparsable, both resolutions become 72. If
				// only y fails, the next token is tried for y.
				dXRes = Float.parseFloat(token.nextToken());
				try {
					dYRes = Float.parseFloat(token.nextToken());
				}
				catch (Exception e) {
					// Skip one unparsable token
					dYRes = Float.parseFloat(token.nextToken());
				}
			}
			catch (Exception e) {
				dXRes = 72;
				dYRes = 72;
			}
			// Fill sizes
			rgdSize = new float[2];
			// Millimetres are inches times 25.4. For example, 720 px at 72 dpi is 10 in, which is
			// 254 mm.
			rgdSize[0] = (dW / dXRes) * 25.4F;
			rgdSize[1] = (dH / dYRes) * 25.4F;
			// Fill parameters
			hsTmp.put("resolution.x", dXRes);
			hsTmp.put("resolution.y", dYRes);
			hsTmp.put("width.px", dW);
			hsTmp.put("height.px", dH);
			hsTmp.put("width.mm", rgdSize[0]);
			hsTmp.put("height.mm", rgdSize[1]);
		}
		else if (isLogging(Level.WARNING))
			log(Level.WARNING, new StringBuilder("No response in identifying image ").append(file).toString());
		// Null processed data
		fileProcess = null;
		strFileContent = null;
		response = null;
		token = null;
		rgdSize = null;
		// Return
		return hsTmp;
	}

	private static String quoteShArgument(String strArg) {
		// The argument is wrapped in single quotes, and each embedded quote becomes '\''. For
		// example, a'b becomes 'a'\''b'.
		return "'" + strArg.replace("'", "'\\''") + "'";
	}

	private static String quoteTcshArgument(String strArg) {
		// Same as sh quoting, but a newline is also backslash-escaped for tcsh.
		return "'" + strArg.replace("'", "'\\''").replace("\n", "\\\n") + "'";
	}

	public final String getIdentifyPath() throws FileNotFoundException {
		// Constants
		String str = getExecutablePath();
		// The last occurrence is replaced, so /opt/magick/bin/magick becomes
		// /opt/magick/bin/identify. If neither magick nor convert occurs, the path is returned
		// unchanged.
		int iIndex = str.lastIndexOf(getExecutableName());

		// Replace the executable name with identify
		if (iIndex != -1) {
			str = str.substring(0, iIndex) + "identify";
		}
		else {
			iIndex = str.lastIndexOf("convert");

			if (iIndex != -1)
				str = str.substring(0, iIndex) + "identify";
		}

		// Return
		return str;
	}
	
	// Override
	@Override
	protected String parseVersionString(String strVersionOutput) {
		// Constants
		String strResult = super.parseVersionString(strVersionOutput);
		String strPrefix = "ImageMagick ";
		
		// If exists
		if (strResult != null) {
			int iIndex = strResult.indexOf(strPrefix);
			
			// If containing prefix
			if (iIndex != -1) {
				// Keeps the text after the prefix up to the first space, so "ImageMagick 1.2.3
				// Q16" gives "1.2.3". Output without the prefix is returned as the superclass
				// parsed it.
				strResult = strResult.substring(iIndex + strPrefix.length());
				
				// Cut at first space
				iIndex = strResult.indexOf(" ");
				
				if (iIndex != -1)
					strResult = strResult.substring(0, iIndex);
			}
		}
		
		strPrefix = null;
		// Return
		return strResult;
	}
	
	// Override
	@Override
	protected Collection<String> getVersionCommands() throws FileNotFoundException {
		// Return commands
		return getExecutablePath().isEmpty() ? null : Arrays.asList(new String[] { new StringBuilder("\"").append(getExecutablePath()).append("\"").toString(), "-version" });
	}
}
