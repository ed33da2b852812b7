package se.obmevo.core.email;

/**
 * The key uniquely describes a host and a locker ID.
 * <br />
 *
 */
public class EmailLockKey {

	private String mstrHost;
	private String mstrLockID;
	private String mstrKey;
	
	public EmailLockKey(String strHost, String strLockID) {
		mstrHost = strHost;
		mstrLockID = strLockID;
		
		// Equality and hashing rest on this string alone, so a null host or locker ID becomes the
		// text "null", and a host containing ':' can produce the same key as a different host and
		// ID pair.
		mstrKey = mstrHost + ":" + mstrLockID;
	}
	
	public boolean equals(Object o) {
		// Anything that is not an EmailLockKey is compared against an empty string, so it is equal
		// only to a key whose combined text is empty.
		return getKey().equals(o == null || !(o instanceof EmailLockKey) ? "" : ((EmailLockKey)o).getKey());
	}
	
	/**
	 * Consistent with equals, so keys work in hash based collections.
	 * @return
	 */
	public int hashCode() {
		return getKey().hashCode();
	}
	
	public String getKey() {
		return mstrKey;
	}
	
	public String toString() {
		return "Host: " + mstrHost + ", ID: " + mstrLockID;
	}

}
