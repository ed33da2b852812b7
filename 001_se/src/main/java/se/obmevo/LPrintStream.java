package se.obmevo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * Print stream whose target can be swapped to a file at runtime.
 */
public class LPrintStream extends PrintStream {
	public LPrintStream() {
		super(new ByteArrayOutputStream(), true);
	}

	public void setStream(FileOutputStream stream) {
		if (out != null) {
			flush();
			// Closing here also closes the previous underlying stream before it is replaced. Only
			// that stream is closed: this print stream's own writers write through to the new one.
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		out = stream;
	}

	private void write(String strText) {
		try {
			// Calls the private write(String) of PrintStream through reflection.
			Method mWrite = PrintStream.class.getDeclaredMethod("write", String.class);
			mWrite.setAccessible(true);
			mWrite.invoke(this, strText);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
