package se.obmevo.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.event.EventListenerList;

import se.obmevo.core.ProgressListener;

/**
 * A progress file output stream fires progress events to its listeners while writing data
 * to the file. 
 */
public class ProgressFileOutputStream extends FileOutputStream {
	/** List of listeners. */
	protected transient EventListenerList 	mlistenerList;
	/** The file being written. */
	private File							mfile;
	/** The size (bytes) of the file being written. */
	private long							mlSize;
	/** The amount (bytes) of the file that have been written. */
	private long							mlWritten;

	
	/**
	 * Constructor.
	 * @param file the file to be written.
	 * @param lSize the size (bytes) of the file to write.
	 * @throws FileNotFoundException
	 */
	public ProgressFileOutputStream(File file, long lSize) throws FileNotFoundException {
		super(file);
		mfile = file;
		mlSize = lSize;
		mlWritten = 0;
	}

	/**
	 * Constructor.
	 * @param file the file to be written.
	 * @param lSize the size (bytes) of the file to write.
	 * @param listener the listener of progress events.
	 * @throws FileNotFoundException
	 */
	public ProgressFileOutputStream(File file, long lSize, ProgressListener listener) throws FileNotFoundException {
		this(file, lSize);
		addProgressListener(listener);
	}

	public void addProgressListener(ProgressListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		mlistenerList.add(ProgressListener.class, listener);
	}

	/**
	 * After closing, progress is always reported as complete, even if fewer bytes were written
	 * than the declared size.
	 */
	public void close() throws IOException {
		super.close();

		mlWritten = mlSize;
		fireProgress();
	}

	protected void fireProgress() {
		// The listener array holds pairs of class and listener, so the loop steps by two and stops
		// before the last slot.
		Object						rglistener[] = mlistenerList == null ? null : mlistenerList.getListenerList();
		int							i, iM = rglistener == null ? 0 : rglistener.length - 1;

		for (i = 0; i < iM; i += 2) {
			if (rglistener[i] == ProgressListener.class) {
				// A failing listener is swallowed so that it can neither break the write nor stop
				// the other listeners.
				try {
					((ProgressListener)rglistener[i + 1]).progress(mfile, mlWritten, mlSize);
				}
				catch (Throwable t) {}
			}
		}
		rglistener = null;
	}

	public void removeProgressListener(ProgressListener listener) {
		if (mlistenerList == null) {
			return;
		}
		mlistenerList.remove(ProgressListener.class, listener);
	}

	public void write(byte[] b) throws IOException {
		// Progress is counted and fired before the bytes reach the file, so listeners see the new
		// total even if the write then fails.
		mlWritten += b.length;
		fireProgress();

		super.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		// Only len is counted, not the whole array; the write with an offset reports the bytes
		// actually passed on.
		mlWritten += len;
		fireProgress();

		super.write(b, off, len);
	}
}
