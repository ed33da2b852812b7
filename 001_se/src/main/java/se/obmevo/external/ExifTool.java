package se.obmevo.external;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;

/**
 * This object acts as a verifier its primary function is verifying presence of
 * correct <i>ExifTool</i>, call <code>ExifTool</code> whenever
 * <code>getVersion()</code> returns <code>String</code> with length - 1 > 0.
 * <p>
 * The version is checked by running:
 * <p>
 * <code>
 * $ exiftool -ver
 * </code>
 */
public abstract class ExifTool extends AbstractExternalTool {
	private static final long serialVersionUID = 1L;
	public final static transient String EXTERNAL_TOOL_ID = "exiftool";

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
		return "ExifTool";
	}

	@Override
	protected Collection<String> getVersionCommands() throws FileNotFoundException {
		// Returns null when no path is chosen. The path is wrapped in quotes so that paths with
		// spaces stay one argument.
		return (getExecutablePath().isEmpty() ? null
				: Arrays.asList(
						new String[] { "\"" + getExecutablePath() + "\"", "-ver" }));
	}
}
