package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * A text file action data model.
 *
 */
public class ActionTextFileModel extends AWorkflowActionModel {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The default format. */
	public static final String DEFAULT_FORMAT = "UTF-8";

	/** The key of the property holding the text. */
	public static final String P_TEXT = "content";

	/** The key of the property holding the text encoding. */
	public static final String P_ENCODING = "encoding";

	/** The key of the property indicating whether the contents should be appended to any existing file. */
	public static final String P_APPEND = "append";

	/**
	 * Each old property is moved to its new key only when it is non-empty, and then removed. This
	 * means running the check a second time changes nothing.
	 */
	@Override
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();

		String strOld = null;

		/* Move any source to new property. */
		strOld = getModelProperty("appendText", "");

		if (strOld.length() > 0) {
			// Only the exact text "true" turns appending on. Any other non-empty value stores
			// false.
			setAppendText("true".equals(strOld));

			removeModelProperty("appendText");
		}

		/* Move any source to new property. */
		strOld = getModelProperty(".format", "");

		if (strOld.length() > 0) {
			// The old format value is copied over exactly as it is, with no check that the
			// encoding is valid.
			setTextEncoding(strOld);

			removeModelProperty(".format");
		}

		/* Move any source to new property. */
		strOld = getModelProperty(".text", "");

		if (strOld.length() > 0) {
			// An old text that is empty is neither moved nor removed.
			setTextContent(strOld);

			removeModelProperty(".text");
		}

		strOld = null;
	}

	/**
	 * This ID must be unique among the action models.
	 */
	@Override
	public String getClassID() {
		return "system.action.textFile";
	}

	/**
	 * Gets the text contents.
	 *
	 * @return The contents
	 */
	public String getTextContent() {
		return getModelProperty(P_TEXT, "");
	}

	/**
	 * Gets the text encoding.
	 *
	 * @return The encoding, defaults to {@link #DEFAULT_FORMAT}
	 */
	public String getTextEncoding() {
		// When no encoding is stored, UTF-8 is used.
		return getModelProperty(P_ENCODING, DEFAULT_FORMAT);
	}

	/**
	 * Indicates if any pre-existing file should be appended or replaced.
	 *
	 * @return {@code true} to append, {@code false} to replace
	 */
	public boolean isAppendText() {
		// Only the exact text "true" counts as appending. A missing value or any other text means
		// the file is replaced.
		return "true".equals(getModelProperty(P_APPEND, "false"));
	}

	/**
	 * Sets whether any pre-existing file should be appended or replaced.
	 *
	 * @param append {@code true} to append, {@code false} to replace
	 */
	public void setAppendText(boolean append) {
		// The flag is stored as "true" or "false", the two values isAppendText compares against.
		setModelProperty(P_APPEND, append ? "true" : "false");
	}

	/**
	 * Sets the text contents.
	 *
	 * @param content The content text
	 */
	public void setTextContent(String content) {
		setModelProperty(P_TEXT, content);
	}

	/**
	 * Sets the text encoding.
	 *
	 * @param encoding The encoding to set
	 */
	public void setTextEncoding(String encoding) {
		setModelProperty(P_ENCODING, encoding);
	}

	/**
	 * This action leaves the original item in place.
	 */
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
