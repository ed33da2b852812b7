package se.obmevo.corbit.common;

import java.util.Objects;
import java.util.UUID;

import javax.mail.Message;

/**
 * An object (file, FTP file, e-mail, asset) a source has detected and that waits to be handled.
 * It may be handled once its safety interval has passed since it was detected (unchanged).
 * Two items are the same when they hold equal objects; e-mails, which are new objects at each
 * scan, are the same when they have the same message ID (name) in the same folder.
 */
public class SourceDetectedItem {
	private final String mstrUID = UUID.randomUUID().toString();
	private Object mobj;
	private String mstrName;
	private String mstrRootFolder;
	private String mstrChecksum;
	private long mlModificationTime;
	private long mlSafetyInterval;
	private long mlDetectedTime;
	private boolean mfReported;
	private boolean mfHandled;
	private boolean mfSourceRemoved;

	/**
	 * @param obj The detected object
	 * @param strName The name of the object
	 * @param strRootFolder The root folder the object was found in
	 * @param strChecksum The checksum of the object when detected
	 * @param lModificationTime The modification time of the object
	 * @param lSafetyInterval The time (ms) the object must stay unchanged before it is handled
	 */
	public SourceDetectedItem(Object obj, String strName, String strRootFolder, String strChecksum, long lModificationTime,
			long lSafetyInterval) {
		mobj = obj;
		mstrName = strName;
		mstrRootFolder = strRootFolder;
		mstrChecksum = strChecksum;
		mlModificationTime = lModificationTime;
		mlSafetyInterval = lSafetyInterval;
		mlDetectedTime = System.currentTimeMillis();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SourceDetectedItem)) {
			return false;
		}
		SourceDetectedItem item = (SourceDetectedItem) obj;
		if (getObject() instanceof Message && item.getObject() instanceof Message) {
			return Objects.equals(getName(), item.getName()) && Objects.equals(getRootFolder(), item.getRootFolder());
		}
		return Objects.equals(getObject(), item.getObject());
	}

	public String getChecksum() {
		return mstrChecksum;
	}

	public long getDetectedTime() {
		return mlDetectedTime;
	}

	/**
	 * @return The time from which the item may be handled
	 */
	public long getHandleTime() {
		return getDetectedTime() + mlSafetyInterval;
	}

	public long getModificationTime() {
		return mlModificationTime;
	}

	public String getName() {
		return mstrName;
	}

	public Object getObject() {
		return mobj;
	}

	public String getRootFolder() {
		return mstrRootFolder;
	}

	public String getUID() {
		return mstrUID;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getName());
	}

	public boolean isHandled() {
		return mfHandled;
	}

	public boolean isReported() {
		return mfReported;
	}

	public boolean isSourceRemoved() {
		return mfSourceRemoved;
	}

	public void setChecksum(String strChecksum) {
		mstrChecksum = strChecksum;
	}

	public void setDetectedTime(long lTime) {
		mlDetectedTime = lTime;
	}

	public void setModificationTime(long lTime) {
		mlModificationTime = lTime;
	}

	public void setReported(boolean fReported) {
		mfReported = fReported;
	}

	public void setSafetyInterval(long lInterval) {
		mlSafetyInterval = lInterval;
	}

	@Override
	public String toString() {
		return String.valueOf(getName());
	}
}
