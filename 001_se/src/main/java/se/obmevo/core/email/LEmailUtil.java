package se.obmevo.core.email;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import se.obmevo.core.LUtil;

/**
 * Serializes access to mail folders across threads. A lock is keyed by host and locker ID, not by
 * folder, so one locker holds at most one folder per host at a time.
 */
public class LEmailUtil {

	/**
	 * Holds the lockers waiting for or holding a lock on folders in an e-mail servers account.
	 */
	private static List<HostLocker> mvHostLocker = new ArrayList<HostLocker>();
	/**
	 * Holds the locks on the mail server.
	 * <br />
	 * The keys are host and locker ID, the value is always 1.
	 */
	private static Map<EmailLockKey, Integer> mhsLocked = new HashMap<EmailLockKey, Integer>();

	/**
	 * Adds the lock to the internal HS.
	 * <br />
	 * <b>Note:</b> This method does not lock, it only marks a key as 'locked' in our application.
	 * @param key
	 * @return
	 */
	public static final boolean addLocked(EmailLockKey key)
	{
		// Returns true only for the caller that inserted the key; a second caller with an equal
		// key gets false and has to wait.
		boolean fLock = false;

		synchronized ( mhsLocked ) {
			if ( !mhsLocked.containsKey(key) ) {
				mhsLocked.put(key, 1);
				fLock = true;
			}
		}

		return fLock;
	}

	/**
	 * Resets the seen flag on an e-mail.
	 * @param strMessageID
	 * @param fSeenFlagWanted
	 * @param strLockID
	 * @throws MessagingException
	 * @throws InterruptedException
	 */
	public static final void resetSeenFlag(EmailLocker objLocker, Folder folder, String strMessageID, boolean fSeenFlagWanted, String strLockID) throws MessagingException, InterruptedException
	{
		Message msg = null;
		HostLocker locker = null;
		boolean fSeen = false;

		try {
			// Blocks until this host and locker pair is free, then opens the folder read-write so
			// the flag change can be stored.
			locker = lockFolder(objLocker, Folder.READ_WRITE, strLockID, folder);

			msg = getRealMessage(folder, strMessageID);

			if ( msg != null ) {
				fSeen = msg.isSet( Flags.Flag.SEEN );
				if ( objLocker != null ) objLocker.log(Level.FINE, "Current seen flag is " + fSeen + " for email: " + getMessageInfo(msg));

				msg.setFlag(Flags.Flag.SEEN, fSeenFlagWanted);
				if ( objLocker != null ) objLocker.log(Level.FINE, "Reset seen flag to " + fSeenFlagWanted + " for email: " + getMessageInfo(msg));
			}
		} finally {
			if ( locker != null ) {
				try {
					// Closing with expunge also removes any messages already marked deleted in
					// this folder.
					locker.unlock(true);
				} catch (MessagingException ee) {
					if ( objLocker != null ) objLocker.log(Level.SEVERE, "Could not close the folder lock", ee);
				}
			}
		}

		// Nulling the locals has no effect on locking; the lock was already released in the
		// finally block.
		msg = null;
		locker = null;
	}

	/**
	 * Copies an e-mail from the source folder to the destination folder on an e-mail server.
	 * @param folderSource
	 * @param folderDestination
	 * @param strMessageID
	 * @param strLockID
	 * @throws MessagingException
	 * @throws InterruptedException
	 */
	public static final void copyMessage(EmailLocker objLocker, Folder folderSource, Folder folderDestination, String strMessageID, String strLockID) throws MessagingException, InterruptedException
	{
		Message msg = null;
		HostLocker lockerSource = null;

		try {
			// Make sure the destination exists.
			if ( !folderDestination.exists() ) {
				if ( objLocker != null ) objLocker.log(Level.INFO, "Email destination folder '" + folderDestination.getFullName() + "' does not exists, creating it.");
				folderDestination.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS);
			}
			
			lockerSource = lockFolder(objLocker, Folder.READ_WRITE, strLockID, folderSource);
			if ( objLocker != null ) objLocker.log(
					Level.FINER,
					"Source folder holds " + folderSource.getMessageCount() + " messages"
					+ "<br />Destination folder holds " + folderDestination.getMessageCount() + " messages"
			);

			// If the ID is not found, msg is null and the copy below is given a null message.
			msg = getRealMessage(folderSource, strMessageID);
			
			if ( objLocker != null ) objLocker.log(Level.FINER, "About to copy " + getMessageInfo(msg));

			// Copy the message from source to destination.
			folderSource.copyMessages(new Message[] { msg }, folderDestination);
			if ( objLocker != null ) objLocker.log(Level.FINER, "Copy is done");
		} finally {
			if ( lockerSource != null ) {
				try {
					lockerSource.unlock( true );
				} catch (MessagingException ee) {
					if ( objLocker != null ) objLocker.log(Level.SEVERE, "Could not close the source folder lock", ee);
				}
			}
		}
		
		lockerSource = null;
		try {
			// This second lock only serves to log message counts after the copy. Its failures are
			// swallowed, so the copy already done is never reported as failed.
			lockerSource = lockFolder(objLocker, Folder.READ_WRITE, strLockID, folderSource);
			if ( objLocker != null ) objLocker.log(
					Level.FINER,
					"After copy: Source folder holds " + folderSource.getMessageCount() + " messages"
					+ "<br />After copy: Destination folder holds " + folderDestination.getMessageCount() + " messages"
			);
		} catch (InterruptedException ee) {
			// ignore, not crucial
		} catch (MessagingException ee) {
			// ignore, not crucial
		} finally {
			if ( lockerSource != null ) {
				try {
					lockerSource.unlock( true );
				} catch (MessagingException ee) {
					if ( objLocker != null ) objLocker.log(Level.SEVERE, "Could not close the source folder lock", ee);
				}
			}
		}

		msg = null;
		lockerSource = null;
	}

	/**
	 * Marks an e-mail for deletion on an e-mail server.
	 * @param folder
	 * @param strMessageID
	 * @param strLockID
	 * @throws MessagingException
	 * @throws InterruptedException
	 */
	public static final void deleteMessage(EmailLocker objLocker, Folder folder, String strMessageID, String strLockID) throws MessagingException, InterruptedException
	{
		Message msg = null;
		HostLocker locker = null;

		try {
			locker = lockFolder(objLocker, Folder.READ_WRITE, strLockID, folder);

			msg = getRealMessage(folder, strMessageID);
			
			if ( objLocker != null ) objLocker.log(
					Level.FINER,
					"About to delete " + getMessageInfo(msg)
					+ "<br />Folder information<br/>"
					+ "Total: " + folder.getMessageCount()
					+ "<br />New: " + folder.getNewMessageCount()
					+ "<br />Unread: " + folder.getUnreadMessageCount()
					+ "<br />Deleted: " + folder.getDeletedMessageCount()
			);

			if ( msg != null ) {
				// This only sets the DELETED flag. The message is removed when unlock(true) closes
				// the folder with expunge.
				folder.setFlags(new Message[] { msg }, new Flags(Flags.Flag.DELETED), true);
				if ( objLocker != null ) objLocker.log(Level.FINER, "Message is set for deletion " + getMessageInfo(msg));
			}
		} finally {
			if ( locker != null ) {
				try {
					locker.unlock(true);
				} catch (MessagingException ee) {
					if ( objLocker != null ) objLocker.log(Level.SEVERE, "Could not close the folder lock", ee);
				}
			}
		}

		locker = null;
		try {
			// Opened read-only, so closing it with expunge has nothing more to remove; it exists
			// only for logging.
			locker = lockFolder(objLocker, Folder.READ_ONLY, strLockID, folder);

			if ( objLocker != null ) objLocker.log(
					Level.FINER,
					"Folder information after deletion"
					+ "<br/>"
					+ "Total: " + folder.getMessageCount()
					+ "<br />New: " + folder.getNewMessageCount()
					+ "<br />Unread: " + folder.getUnreadMessageCount()
					+ "<br />Deleted: " + folder.getDeletedMessageCount()
			);
		} catch (Exception ee) {
			// Ignore, this is just log output.
		} finally {
			if ( locker != null ) {
				try {
					locker.unlock(true);
				} catch (MessagingException ee) {
					if ( objLocker != null ) objLocker.log(Level.SEVERE, "Could not close the folder lock", ee);
				}
			}
		}

		msg = null;
		locker = null;
	}
	
	/**
	 * Returns data about the message.
	 * @param msg
	 * @return
	 */
	public static final String getMessageInfo(Message msg) {
		StringBuffer sb = new StringBuffer();
		// Must stay index-aligned with rgstrFlag, because each flag's label is looked up by the
		// same index.
		Flags.Flag[] rgflag = new Flags.Flag[] {
				Flags.Flag.ANSWERED,
				Flags.Flag.DELETED,
				Flags.Flag.DRAFT,
				Flags.Flag.FLAGGED,
				Flags.Flag.RECENT,
				Flags.Flag.SEEN,
				Flags.Flag.USER
		};
		String[] rgstrFlag = new String[] {
				"Answered",
				"Deleted",
				"Draft",
				"Flagged",
				"Recent",
				"Seen",
				"User"
		};
		int iM;
		
		if ( msg != null ) {
			try {
				sb.append("#").append( msg.getMessageNumber() );
				// A message with no From address gets an empty sender.
				sb.append(", from: ").append( msg.getFrom() == null || msg.getFrom().length == 0 ? "" : msg.getFrom()[0].toString() );
				sb.append(", subject: ").append( msg.getSubject() );
				sb.append(";");
	
				// A MessagingException partway through leaves the partial text built so far, which
				// is still returned.
				iM = rgflag == null ? 0 : rgflag.length;
				for ( int i = 0; i < iM; i++ ) {
					sb.append("<br />&nbsp;&nbsp;&nbsp;").append( rgstrFlag[i] ).append(": ").append( msg.isSet( rgflag[i] ) );
				}
			} catch (MessagingException ee) {
				// ignore, this still shall complete.
			}
		}

		rgflag = null;
		rgstrFlag = null;

		return sb.toString();
	}

	/**
	 * Fetches an email message from the folder.
	 * @param folder
	 * @param strMessageID
	 * @return
	 * @throws MessagingException
	 */
	public static final Message getRealMessage(Folder folder, String strMessageID) throws MessagingException
	{		
		Message msg = null;
		// Message numbers run from 1 to the count, so the index is shifted by one. This is a
		// linear scan that needs the folder to be open, and it returns null when no message
		// matches.
		int iM = folder.getMessageCount();

		for ( int i = 0; i < iM; i++ ) {
			msg = folder.getMessage(i + 1);
			if ( strMessageID.equals( LEmailData.getEmailID( msg ) ) ) break;
			msg = null;
		}
		
		return msg;
	}
	
	/**
	 * Locks a folder in the e-mail system, waiting until the lock is available.
	 * @param iOpenType
	 * @param strLockID
	 * @param folder
	 * @return
	 * @throws InterruptedException
	 * @throws MessagingException
	 */
	public static HostLocker lockFolder(EmailLocker objLocker, int iOpenType, String strLockID, Folder folder) throws InterruptedException, MessagingException
    {
        // Queued first, then granted by updateFolderLocks, which tries every waiting locker, not
        // only this one.
        HostLocker locker = new HostLocker(folder, objLocker, iOpenType, strLockID);
        long lTimeToLog = 0;
        long lStart = 0;
        // Polls every 15 ms and logs the wait about every 10 seconds. There is no timeout, so it
        // waits until interrupted.
        long lSleep = 15;
        
        synchronized(mvHostLocker) {
        	mvHostLocker.add(locker);
        }
        boolean fDone = false;
        try {
        // If lock() fails for this locker, it has already removed itself from the queue through
        // unlock(false), and the error is thrown from the loop below.
        updateFolderLocks();
        
        lStart = System.currentTimeMillis();
        
        while ( !locker.hasLock() ) {
            if ( locker.mexOpen != null ) throw locker.mexOpen;
            if ( lTimeToLog <= 0 ) {
                log(locker, Level.FINER, "Waiting for lock... " + (System.currentTimeMillis() - lStart) / 1000 + " seconds and counting...");
                lTimeToLog = 10000;
            }

            Thread.sleep(lSleep);
            lTimeToLog -= lSleep;
            
            updateFolderLocks();
        }
        
        fDone = true;
        } finally {
            if ( !fDone ) {
                // Leaves the queue, releasing the key if this locker was already granted it.
                synchronized(mvHostLocker) {
                    if ( locker.hasLock() ) locker.unlock(false); else removeLocker(locker);
                }
            }
        }

        return locker;
    }

	/**
	 * Tracks locking of folders for a specific e-mail account.
	 * <br />
	 *
	 */
	public static final class HostLocker
	{

		/**
		 * Internal ID for the locker.
		 */
		private final String mstrID;
		/**
		 * Identifier of the locker, host and locker ID.
		 */
		private final EmailLockKey mkey;
		/**
		 * Folder to lock.
		 */
		private final Folder mfolder;
		/**
		 * The object that is locking.
		 */
		private EmailLocker mobjLocker;
		/**
		 * Opening type, Folder.READ_ONLY or Folder.READ_WRITE
		 */
		private final int miOpenType;
		/**
		 * <code>TRUE</code> if we have a lock, <code>FALSE</code> if not.
		 */
		private boolean mfHasLock;
		/**
		 * Unique ID that the locker uses.
		 */
		private final String mstrLockID;
		/**
		 * Error from a failed open, kept for the thread that owns this locker.
		 */
		private volatile MessagingException mexOpen;

		public HostLocker(Folder folder, EmailLocker objLocker, int iOpenType, String strLockID)
		{
			super();

			mfolder = folder;
			// A null locker gives a null locker ID, so all null-locker calls on a host share one
			// key and run one at a time.
			mkey = new EmailLockKey(
				folder.getStore().getURLName().getHost(),
				objLocker == null ? null : objLocker.getEmailLockerID()
			);
			mobjLocker = objLocker;
			miOpenType = iOpenType;
			mstrID = UUID.randomUUID().toString();
			mstrLockID = strLockID;
		}

		/**
		 * Returns the internal ID for the locker.
		 * @return
		 */
		public String getID()
		{
		    return mstrID;
		}

		/**
		 * Returns the folder to lock on.
		 * @return
		 */
		public Folder getFolder()
		{
		    return mfolder;
		}

		/**
		 * Returns the key for what we are locking on.
		 * @return
		 */
		public EmailLockKey getKey() {
			return mkey;
		}

		/**
		 * Returns the object that is locking this.
		 * @return
		 */
		public EmailLocker getLocker() {
			return mobjLocker;
		}

		/**
		 * Returns the ID the locker had.
		 * @return
		 */
		public String getLockID() {
			return mstrLockID;
		}

		/**
		 * Returns the opening type.
		 * @return
		 */
		public int getOpenType()
		{
		    return miOpenType;
		}
		

		/**
		 * Returns <code>TRUE</code> if we have a lock or <code>FALSE</code> if not.
		 * @return
		 */
		public boolean hasLock()
		{
		    return mfHasLock;
		}

		/**
		 * Locks the folder according to settings.
		 * @throws MessagingException
		 */
		public void lock() throws MessagingException
		{
            log(this, Level.FINER, "<font color=#662222>Locking</font>");
            // If the key is already taken, nothing happens and hasLock stays false; the caller
            // keeps polling.
            if ( LEmailUtil.addLocked( mkey ) ) {
            	// Listed under the map's lock: a key added or removed meanwhile threw, and left a key
            	// taken or a folder open that nobody released
            	synchronized ( mhsLocked ) {
            		log(this, Level.FINE, "Added lock to " + mkey + "<br />Current locks: " + LUtil.mapToHTMLTable(mhsLocked));
            	}
	            try {
	            	mfolder.open(miOpenType);
	                mfHasLock = true;
	            } catch (MessagingException e) {
	            	log(this, Level.WARNING, "Could not open folder", e);
	            	mexOpen = e;
	                // Releases the key and dequeues this locker so that others are not blocked by
	                // a folder that failed to open.
	                unlock(false);
	                
	                throw e;
	            }
            }
		}

		/**
		 * Unlocks the folder that the locker object locks.
		 * @param fExpunge
		 * @throws MessagingException
		 */
		public void unlock(boolean fExpunge) throws MessagingException
		{
            try {
                log(this, Level.FINER, "<font color=#226622>Unlocking</font>");
                // The locker leaves the queue before its key is released, so no other thread's
                // updateFolderLocks can lock it again. The key is released before the folder is
                // closed, so a waiting locker may be granted the key while the close is still running.
                LEmailUtil.removeLocker(this);
                LEmailUtil.removeLocked( mkey );
                // Listed under the map's lock, as in lock()
                synchronized ( mhsLocked ) {
                	log(this, Level.FINE, "Removed lock from " + mkey + "<br />Current locks: " + LUtil.mapToHTMLTable(mhsLocked));
                }
                mfolder.close(fExpunge);
            } finally {
                // Runs even if close fails, so the locker is always marked as unlocked.
                mfHasLock = false;
            }
		}

	}

	/**
	 * Logs locking and pushes it out in the same way.
	 * @param objLocker
	 * @param level
	 * @param strMessage
	 */
	private static final void log(HostLocker objLocker, Level level, String strMessage) {
		log(objLocker, level, strMessage, null);
	}

	/**
	 * Logs locking through the locking object, tagged with the key and lock ID.
	 * @param objLocker
	 * @param level
	 * @param strMessage
	 * @param e
	 */
	private static final void log(HostLocker objLocker, Level level, String strMessage, Throwable e) {
		// Output is written only through the EmailLocker; with no locker, messages are dropped.
		if ( objLocker != null && objLocker.getLocker() != null ) {
			objLocker.getLocker().log(
					level,
					"<font color=\"#776644\">[" + objLocker.getKey() + "]</font> "
					+ "<font color=\"#994422\">[" + objLocker.getLockID() + "]</font> "
					+ "<font color=\"#442299\">" + strMessage + "</font>",
					e
			);
		}
	}

	/**
	 * Removes the lock from internal HS.
	 * @param key
	 */
	public static final void removeLocked(EmailLockKey key)
	{

		synchronized ( mhsLocked ) {
			mhsLocked.remove(key);
		}
		
	}

	private static void removeLocker(HostLocker locker) {
	    boolean fRemoved = false;
	    synchronized(mvHostLocker) {
	        for ( int i = 0, iM = mvHostLocker == null ? 0 : mvHostLocker.size(); i < iM; i++ ) {
	            if ( mvHostLocker.get(i).getID().equals( locker.getID() ) ) {
	                // Matched by the internal UUID, not by key, so only this exact instance is
	                // removed.
	                mvHostLocker.remove(i);
	                fRemoved = true;
	                break;
	            }
	        }
	 
	        if ( fRemoved ) {
	        	if ( mvHostLocker != null && mvHostLocker.size() > 0 ) log(locker, Level.FINER, "Unlocking, items waiting in queue: " + mvHostLocker.size());
	        } else {
	        	log(locker, Level.FINER, "Could not unlock since the locker could not be found in the queue, items waiting in queue: " + ( mvHostLocker == null ? "-" : "" + mvHostLocker.size() ));
	        }
	    }
	}

    private static void updateFolderLocks() throws MessagingException {
        synchronized(mvHostLocker) {
            // Holds the queue lock while opening folders, so enqueueing and dequeueing wait for
            // the opens to finish.
            for ( int i = 0, iM = mvHostLocker == null ? 0 : mvHostLocker.size(); i < iM; i++ ) {
                if ( !mvHostLocker.get(i).hasLock() ) {
                    // lock() can call unlock, which removes an entry from this list during the
                    // loop. The upper bound iM is taken before the loop starts, so it is not
                    // updated after a removal.
                    try {
                        mvHostLocker.get(i).lock();
                    } catch (MessagingException e) {
                        // The failed locker has left the queue and keeps the error for its owner.
                        break;
                    }
                }
            }
        }
    }

	
}
