package se.obmevo.external;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;

/**
 * This object acts as a verifier its primary function is verifying presence of
 * correct <i>FFmpeg</i>, call <code>FFmpeg</code> whenever
 * <code>getVersion()</code> returns <code>String</code> with length - 1 > 0.
 */
public abstract class FFmpeg extends AbstractExternalTool {
	private static final long serialVersionUID = 1L;
	public final static transient String EXTERNAL_TOOL_ID = "ffmpeg";

	@Override
	public String getExecutableName() {
		return getExternalToolName().toLowerCase();
	}

	@Override
	public String getExternalToolID() {
		return EXTERNAL_TOOL_ID;
	}

	@Override
	public String getExternalToolName() {
		return "FFmpeg";
	}

	@Override
	protected Collection<String> getVersionCommands() throws FileNotFoundException {
		// Returns null when no executable path is chosen, which parseVersionString does not
		// handle.
		return (getExecutablePath().isEmpty() ? null
				: Arrays.asList(new String[] { "\"" + getExecutablePath() + "\"", "-version" }));
	}

	@Override
	protected String parseVersionString(String strVersionOutput) {
		String strResult = strVersionOutput;

		// Convert it to be useful
		strResult = this.fixOutput(strResult, "version", "Copyright");

		return strResult;
	}
}
