package se.obmevo.external.pdftoolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.obmevo.LThread;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

public class CallasLoaderThread extends LThread {

	private int					miProfilesLoaded		= 0;
	private int					miProfilesTotalCount	= 0;
	private LogListener			mlogger;

	/**
	 * <p>
	 * <code> CallasLoaderThread</code> is a thread being ran in an asynch mode
	 * seeking for all installed profiles.
	 * </p><p>
	 * This class is also responsible for passing the loaded profiles to a
	 * collection stored under "Callas.profiles".
	 * </p><p>
	 * When this thread is completed, it will set the property 'allProfilesLoaded'
	 * to <code>true</code> in the tool passed.
	 * </p>
	 * 
	 * @param iThreadID
	 *            the thread id
	 * @param tool
	 *            the tool to note on
	 * @param strThreadClass
	 *            the class of the thread
	 * @param logger
	 *            a logger
	 */

	public CallasLoaderThread(int iThreadID, CallasPDFToolbox tool, String strThreadClass, LogListener logger) {
		super(iThreadID, tool, strThreadClass, "callas pdfToolbox loader");
		mlogger = logger;
	}

	// action methods
	public void runImpl() {
		CallasUtil util = null;
		String strPath = null;
		File fileCallas = null;
		List<String> vProfilePath = null;
		CallasProfile profile = null;
		CallasProfileLoaderThread thrProfileData = null;
		List<CallasProfile> vCallasProfile = null;

		// prepare calltime
		vCallasProfile = new ArrayList<CallasProfile>();

		getCallasPDFToolbox().setStatus("...");
		// The shared list is published before any profile is loaded, so readers of
		// "Callas.profiles" see it grow one profile at a time.
		LUtil.remove("Callas.profiles");
		LUtil.put("Callas.profiles", vCallasProfile);

		try {
			strPath = getCallasPDFToolbox().getExecutablePath();
			fileCallas = strPath == null ? null : new File(strPath);

			if (fileCallas != null && fileCallas.exists()) {
				getCallasPDFToolbox().setLoadedProfileString("0");
				util = new CallasUtil(getCallasPDFToolbox());

				vProfilePath = util.checkCallas();
				miProfilesLoaded = 0;
				// checkCallas must not return null here; the null guard further down comes after
				// this size call and cannot catch it.
				miProfilesTotalCount = vProfilePath.size();

				// delay in all cases
				sleepAndCheck(2);

				// copy paths data to the real profile
				int iM = vProfilePath == null ? 0 : vProfilePath.size();

				for (int i = 0; i < iM; i += 1) {
					profile = new CallasProfile();
					profile.setPath(vProfilePath.get(i));

					// The cache counts as valid only when the stored timestamp matches the file's
					// current lastModified.
					if (!getCallasPDFToolbox().isCallasProfileCacheOk(profile)) {
						// not cached or outdated - load the profile data in a separate thread

						thrProfileData = new CallasProfileLoaderThread(profile, mlogger);
						thrProfileData.start();

						// The profile is loaded on its own thread but waited for here, so profiles
						// are still processed strictly one after another.
						while (thrProfileData.isAlive()) {
							sleepAndCheck(10);
						}
					} else {
						// cached and up to date - use the cached setup
						profile.setVariableSetup(getCallasPDFToolbox().getCallasProfileCache(profile));
					}

					// delay every fetch
					sleepAndCheck(5);
					
					vCallasProfile.add(profile);

					miProfilesLoaded += 1;
					getCallasPDFToolbox().setLoadedProfileString(getProfilesLoaded() + "/" + getProfilesTotalCount());
				}

				getCallasPDFToolbox().setStatus("");
				// Set only when the executable exists and every profile passed through; an
				// exception leaves the flag false with the message as status.
				getCallasPDFToolbox().setAllProfilesLoaded(true);
			} else {
				getCallasPDFToolbox().setStatus("");
			}
		} catch (Exception e) {
			getCallasPDFToolbox().setStatus(e.getMessage());
		} finally {
			// Clears the progress text such as "3/7" whatever the outcome.
			getCallasPDFToolbox().setLoadedProfileString("");
		}
				
		util = null;
		strPath = null;
		fileCallas = null;
		vProfilePath = null;
		profile = null;
		thrProfileData = null;
	}

	// properties

	/**
	 * Gets the CallasPDFToolbox tool.
	 * 
	 * @return The tool
	 */
	protected CallasPDFToolbox getCallasPDFToolbox() {
		return (CallasPDFToolbox)getThreadIDHolder();
	}

	/**
	 * Gets the number of profiles loaded.
	 * 
	 * @return number of profiles loaded
	 */
	public int getProfilesLoaded() {
		return miProfilesLoaded;
	}

	/**
	 * Gets the total number of profiles.
	 * 
	 * @return total number of profiles
	 */
	public int getProfilesTotalCount() {
		return miProfilesTotalCount;
	}

	// inner class

	/**
	 * <p>
	 * <code> CallasProfileLoaderThread</code> is a thread retrieving the
	 * setup data of a single profile from Callas.
	 * </p>
	 * 
	 * 
	 */
	public class CallasProfileLoaderThread extends Thread {

		// fields
		private CallasProfile	mprofile;
		private LogListener		mlogger;

		// constructor

		/**
		 * <p>
		 * Creates a daemon thread retrieving the setup data of the given
		 * profile.
		 * </p>
		 * 
		 * @param profile
		 *            the profile to handle
		 * @param logger
		 *            the logger
		 */

		public CallasProfileLoaderThread(CallasProfile profile, LogListener logger) {
			super(LUtil.getMainThreadGroup(), "callas pdfToolbox profile loader");
			setDaemon(true);

			mprofile = profile;
			mlogger = logger;
		}

		// action methods
		public void run() {
			CallasUtil util = null;
			String strPath = null;
			File fileCallas = null;
			Map<String, String> hsProfileSetup = null;

			try {
				strPath = getCallasPDFToolbox().getExecutablePath();
				fileCallas = strPath == null ? null : new File(strPath);

				// Any failure is swallowed, leaving the profile without a variable setup; the
				// outer loop still adds it to the list.
				if (fileCallas != null && fileCallas.exists()) {
					util = new CallasUtil(getCallasPDFToolbox());
					hsProfileSetup = util.checkCallasProfile(mprofile.getPath(), mlogger);

					// Caching a null setup removes the entry, so a failed load is retried on the
					// next reload.
					getCallasPDFToolbox().setCallasProfileCache(mprofile, hsProfileSetup);

					mprofile.setVariableSetup(hsProfileSetup);
				}
			} catch (Exception e) {
			}

			util = null;
			strPath = null;
			fileCallas = null;
			hsProfileSetup = null;
		}
	}

}
