package se.obmevo;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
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
			// Closing here also closes the previous underlying stream before it is replaced.
			close();
		}
		out = stream;

		try {
			Field fCharOut = PrintStream.class.getDeclaredField("charOut");
			fCharOut.setAccessible(true);
			OutputStreamWriter charOut = ((OutputStreamWriter) fCharOut.get(this));

			Field fTextOut = PrintStream.class.getDeclaredField("textOut");
			fTextOut.setAccessible(true);
			BufferedWriter textOut = (BufferedWriter) fTextOut.get(this);

			// The writers are rebuilt around this stream so text output follows the new target;
			// this relies on the JDK's private field names and fails when they are missing or
			// inaccessible.
			charOut = new OutputStreamWriter(this);
			textOut = new BufferedWriter(charOut);

			fCharOut.set(this, charOut);
			fTextOut.set(this, textOut);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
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
