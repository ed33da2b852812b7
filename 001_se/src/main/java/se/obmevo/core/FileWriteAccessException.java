package se.obmevo.core;

import java.io.File;
import java.io.IOException;

public class FileWriteAccessException extends IOException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Instantiates a new file write access exception.
	 *
	 * @param file the file
	 */
	public FileWriteAccessException(File file) {
		// A null file gives the message "-".
		super(file == null
				? "-"
				: file.getPath());
	}
	
	/**
	 * Instantiates a new file write access exception.
	 *
	 * @param strPath the str path
	 */
	public FileWriteAccessException(String strPath) {
		super(strPath);
	}
}
