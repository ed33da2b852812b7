/*
 * Runs the server's main lifecycle on its own thread. runImpl checks the license, starts the
 * database, broadcast and web services in that order, initialises the managers and loads setup. It
 * then starts workflows and loops forever, re-checking the license whenever the date changes and
 * autosaving configuration every twelve hours. Any throwable leaves the loop, after which services
 * stop in reverse order and the workflows and managers are shut down. The start time field holds
 * -1 while not running, and uptime is measured from it.
 */
package se.obmevo.corbit.core;

import com.pelbera.util.LogUtil;
import com.imagero.reader.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import se.obmevo.LService;
import se.obmevo.LThread;
import se.obmevo.corbit.core.service.ACorbitService;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;
import se.obmevo.license.LLicenseUtil;

public class CorbitServerThread extends LThread {

    //
    // PUBLIC CONSTRUCTORS

    public CorbitServerThread(int iThreadID, CorbitServer server, String strThreadClass) {

        // getServer casts getThreadIDHolder back to the server type, so it relies on receiving the
        // server passed here.
        super(iThreadID, server, strThreadClass, "server");
    }

    //
    // PUBLIC STATIC

    public static final void checkLicense(boolean fFirstCheck) throws IOException {

        // Only on the first check, a pending init-license preference is applied once. The license
        // file is rewritten from it when the file is missing or the value is non-empty, and then
        // the stored type is read back. Any type other than 2 or 3 resets the demo period to one
        // day. Every call then ends in the file-based check.
        LUtil.log(Level.INFO, "Checks license...");
        
        if (fFirstCheck) {

            String strInitLic = CorbitServer.getPrefManager().getProperty("init-license", null);
            if (strInitLic != null) {

                if (!CorbitServerUtil.LICENSE_FILE_1.exists() || !strInitLic.isEmpty()) {

                    LUtil.log(Level.INFO, "Initiates license");
                    try { LLicenseUtil.updateLicense(CorbitServerUtil.LICENSE_FILE_1, strInitLic, "", "mysse"); } catch (Exception e) {}
                }

                Map<String, String> mapLicenseInfo = null;
                try { mapLicenseInfo = LLicenseUtil.getLicenseInfo(CorbitServerUtil.LICENSE_FILE_1, "mysse");  } catch (Exception e) {}

                // Defaults to 1, so a null map, a missing key or a non-numeric value (all caught
                // below) is treated as needing the demo reset.
                int iLicType = 1;
                try { iLicType = Integer.parseInt(mapLicenseInfo.get("license.type")); } catch (Exception e) {}
                if (3 != iLicType && 2 != iLicType) {
                    // set/reset demo period to 1 day
                    LUtil.log(Level.INFO, "No valid license, sets demo to 1 day");
                    LLicenseUtil.setDemoPeriod(CorbitServerUtil.LICENSE_FILE_1, 1, "mysse");
                }

                // remove init license flag to prevent two initiations
                CorbitServer.getPrefManager().removeProperty("init-license");
            }
        }

        checkLicense(CorbitServerUtil.LICENSE_FILE_1);
    }

    /**
     * A missing or empty file throws at once. Type 1 is replaced by a fresh one-day demo license
     * and re-read. Type 3 fails when its expiry is already past, and type 2 throws unless its
     * license number passes the check. The type, licensee, number and expiry are published through
     * LUtil.put before an expired license throws.
     */
    public static final void checkLicense(File fileLic) throws IOException {

        Map<String, String> mapLicenseInfo = null;
        boolean fRun = true;
        Date dateNow = Calendar.getInstance().getTime();
        Date dateExpire = null;
        String strTmp = null;

        int iLicType = -1;

        if (!fileLic.exists() || fileLic.length()<1) {

            LUtil.log(Level.FINER, "License control failure, license file is missing");
            throw new IOException("License file missing");
        }

        mapLicenseInfo = LLicenseUtil.getLicenseInfo(fileLic, "mysse");

        LUtil.log(Level.FINER, "License information:<br />"+LUtil.mapToHTMLTable(mapLicenseInfo));

        try { iLicType = Integer.parseInt(mapLicenseInfo.get("license.type")); } catch (Exception e) {}

        if (1 == iLicType) {

            LLicenseUtil.updateLicense(fileLic, LLicenseUtil.createDemoLicense(1, "mysse"), "", "mysse");

            mapLicenseInfo = LLicenseUtil.getLicenseInfo(fileLic, "mysse");
            try { iLicType = Integer.parseInt(mapLicenseInfo.get("license.type")); } catch (Exception e) {}
        }
        else if (3 == iLicType) {

            // check expire date
            dateExpire = new Date(Long.parseLong(mapLicenseInfo.get("license.expireDate")));
            // A negative difference means expiry has passed: an expiry 1000 ms before now gives
            // -1000, so the run is refused.
            if (dateExpire == null || ((dateExpire.getTime() - dateNow.getTime() < 0))) {
                fRun = false;
            }
        }

        // This is not an else branch, so a type 1 file that comes back as type 2 after being
        // rewritten is checked here too.
        if (2 == iLicType) {

            strTmp = mapLicenseInfo.get("license.number");

            // check number
            if (!LLicenseUtil.checkLicenseNumber(strTmp, "mysse")) throw new IOException("Not a valid license");
        }

        LUtil.put("App.license.type", ""+iLicType);
        LUtil.put("App.license.licensee", mapLicenseInfo.get("license.name"));
        LUtil.put("App.license.number", mapLicenseInfo.get("license.number"));
        LUtil.put("App.license.expireDate", mapLicenseInfo.get("license.expireDate"));
        LUtil.put("App.license.changed", "1", true);

        if (!fRun) {

            // license expired - not OK, throw exception
            throw new IOException("No valid license found");
        }

        mapLicenseInfo = null;
        dateNow = null;
        dateExpire = null;
        strTmp = null;
    }

    //
    // PUBLIC

    public CorbitServer getServer() {
        return (CorbitServer)getThreadIDHolder();
    }

    public long getServerStartTime() {
        return mlStartTime;
    }

    public long getServerUptime() {
        // Uptime is zero while the start time is -1, that is before startup completes or after
        // shutdown. Otherwise it is now minus the start time, in milliseconds.
        return mlStartTime == -1 ? 0 : Calendar.getInstance().getTime().getTime() - mlStartTime;
    }

    //
    // FROM LThread

    protected void handleService(LService service, int iCommand) {

        service.serviceCommand(iCommand);
    }

    //
    // RUN IMPL

    @Override
    public void runImpl() {

        long lSleep = (1000 * 60); // 60 secs      
        // By its arithmetic this is 86,400,000 / 2 = 43,200,000 ms, twelve hours; lSleep above is
        // 60,000 ms.
        long lIntervalForAutoBackup = (1000 * 60 * 60 * 24)/2; // = 12 hours
        long lTimeToAutoSave = 0;
        String strDate = "";

        // Any throwable, including a failed license check or an interrupted service start, ends
        // the loop, and the finally block and the shutdown steps after it then run.
        try {
          
            // check for a valid license
            checkLicense(true);

            // Each service is started in turn, and the code waits until each one's thread reports
            // running before the managers below are initialised.
            LUtil.log(Level.INFO, "Starts Corbit internal services...");
            
            // start services
            setServicesRunning(true);
            
            LUtil.log(Level.INFO, "All internal services are running");

            // pause a bit 
            //
            sleepAndCheck(3);
            
            // seed real services
            CorbitServer.getExternalToolManager().init();
            CorbitServer.getCustomXMPManager().init();
            CorbitServer.getCustomIPTCManager().init();
            CorbitServer.getFilterUtil().init();
            CorbitServer.getActionUtil().init();
            CorbitServer.getSMTPManager().init();
            CorbitServer.getSystemBucketManager().init();
            CorbitServer.getUserManager().init();
            CorbitServer.getWComponentManager().init();

            // install the Imagero reader license
            //
            LicenseManager.install(new ImageroLic());

            // pause a bit 
            //
            sleepAndCheck(3);
            
            // load setup
            //
            loadSetup();

            // register this Corbit service as started
            //
            CorbitServer.getDBServer().getHandlerSession().setRunning(true);

            // force setup version to 7
            CorbitServer.getDBServer().getHandlerConfig().setConfigValue("version", "7");
            // loadSetup, called earlier, reads the major version before these values are written
            // on every start.
            CorbitServer.getDBServer().getHandlerConfig().setConfigValue("versionName", "7.0");

            LogUtil.log(Level.INFO, "Corbit server is running");

            // pause a bit 
            //
            sleepAndCheck(3);
            
            // finally, start!
            CorbitServer.getWorkflowManager().init();

            // The start time is set only after workflows are initialised, so uptime stays zero
            // throughout startup.
            mlStartTime = Calendar.getInstance().getTime().getTime();
            getServer().serverUptimeChange();
            getServer().serverChange();

            // The date is compared on each pass. Crossing midnight changes yyyy-MM-dd and triggers
            // a non-first license check, which ends the loop by throwing if the license is no
            // longer valid.
            strDate = LUtil.getTime("yyyy-MM-dd");
            lTimeToAutoSave = System.currentTimeMillis() + lIntervalForAutoBackup;
            
            do {
              
                sleepAndCheck(5 * 1000);

                if (getServer().isStartingUp()) getServer().setStartingUp(false);

                // handle new day; check license
                //
                if (!strDate.equals(LUtil.getTime("yyyy-MM-dd"))) {

                    strDate = LUtil.getTime("yyyy-MM-dd");
                    checkLicense(false);
                }

                sleepAndCheck(lSleep);

                // check every half day
                if (System.currentTimeMillis() >= lTimeToAutoSave) {
                    
                    LogUtil.log(Level.INFO, "Autosaving configuration");
                    
                    // A failed autosave is only logged and does not stop the loop.
                    try {
                        CorbitServerUtil.getServer().autoSaveConfiguration();
                    }
                    catch (Exception e) {
                        LogUtil.log(Level.WARNING, "Could not autosave backup", e);
                    }
                    
                    // The next deadline counts from after this attempt, so even a failed save
                    // waits a full twelve hours before the next try.
                    lTimeToAutoSave = System.currentTimeMillis() + lIntervalForAutoBackup;
                }
                
                getServer().serverUptimeChange();

            } while(true);
        }
        catch (Throwable e) {

            LUtil.log(Level.WARNING, "Corbit server interrupted", e);
        }
        finally {

            // Stopping uses the reverse order: broadcast and web first, database last.
            LUtil.log(Level.INFO, "Sets this Corbit service to not running");
            
            // register this Corbit service as stopped
            CorbitServer.getDBServer().getHandlerSession().setRunning(false);

            setServicesRunning(false);
        }
        
        // Reset outside the finally block, so from here on getServerUptime returns zero.
        mlStartTime = -1;
        
        // stop workflows
        //
        LUtil.log(Level.INFO, "Stops all workflows");
        getServer().stopAllWorkflows();
        
        // stop corbit services
        //
        CorbitServer.getFilterUtil().shutdown();
        CorbitServer.getActionUtil().shutdown();
        CorbitServer.getSMTPManager().shutdown();
        CorbitServer.getSystemBucketManager().shutdown();
        CorbitServer.getUserManager().shutdown();
        CorbitServer.getWComponentManager().shutdown();
        
        // update Corbit server uptime value; the server is stopped
        //
        getServer().serverUptimeChange();

        LUtil.log(Level.INFO, "Corbit server stopped");

        strDate = null;
    }

    //
    // SETUP REMOTE HANDLERS

    private void loadSetup() {

        File fileSetup = null;

        // A major version below 7 means the setup is loaded from the version 6 setup file named in
        // the preferences. If no such file is found, loading is skipped silently.
        int iVersionDB = CorbitServer.getDBServer().getHandlerConfig().getMajorVersion();

        if (LUtil.isLogging(Level.INFO)) {
            
            LUtil.log(Level.INFO, "Loading setup (db version: "+iVersionDB+")...");
        }

        if (iVersionDB < 7) {

            // non 7 => must load old setup file
            if (LUtil.isLogging(Level.INFO)) {
                
                LUtil.log(Level.INFO, "No setup stored in database, loading from old setup file");
            }
            
            fileSetup = CorbitServer.getPrefManager().getFTSetupFileVersion6();
            if (fileSetup != null) {
               
                if (LUtil.isLogging(Level.INFO)) {

                    LUtil.log(Level.INFO, "Loads server setup from <b>"+fileSetup+"</b>");
                }

                getServer().loadServerSetupFromFile(fileSetup, false, true);
            }
        }
        else {

            // 7+ => no setup loading needed, individual services keep their own setups
            if (LUtil.isLogging(Level.INFO)) {
                
                LUtil.log(Level.INFO, "Setup exists in database, loaded from individual services");
            }
        }

        fileSetup = null;
    }

    private static final void notifyLicenseServer() {
    }
    
    //
    // PRIVATE
    
    private void setServicesRunning(boolean fRun) {

        // Builds the list in start order (database, broadcast, web) or stop order (broadcast, web,
        // database), then sends START or STOP to each in turn.
        List<ACorbitService> lstService = new ArrayList<ACorbitService>();

        //
        // start and stop services in proper order
        
        if (fRun) {
            
            lstService.add(CorbitServer.getDBServer());
            
            lstService.add(CorbitServer.getBroadcastServer());
            lstService.add(CorbitServer.getWebServer());
        }
        else {
        
            lstService.add(CorbitServer.getBroadcastServer());
            lstService.add(CorbitServer.getWebServer());
            
            lstService.add(CorbitServer.getDBServer());
        }
        
        //
        // iterate and handle services

        for (ACorbitService service : lstService) {
            
            handleService(service, fRun ? LService.START : LService.STOP);

            // On start, the service thread is polled every 5 ms until it reports running before
            // the next service is started. Stopping does not wait.
            if (fRun && !service.getThread().isRunning()) {
                
                if (LUtil.isLogging(Level.INFO)) {
                    
                    LUtil.log(Level.INFO, "Waiting for "+service.getThread()+" to be fully running...");
                }

                do {

                    // An interrupt ends the wait and aborts startup.
                    try { Thread.sleep(5); } catch (InterruptedException ie) {
                        // Restores the interrupt flag before throwing, so callers still see the
                        // interrupt; the exception ends runImpl's loop and triggers shutdown.
                        Thread.currentThread().interrupt();
                        throw new IllegalStateException("Interrupted while waiting for "+service.getThread(), ie);
                    }
                } while (!service.getThread().isRunning());

                if (LUtil.isLogging(Level.FINE)) {

                    LUtil.log(Level.FINE, "Service thread "+service.getThread()+" is running");
                }
            }
        }

        lstService = null;
    }

    //
    // STATIC CLASS IMAGERO LICENSE

    public static final class ImageroLic {

        /**
         * Returns a new array with the same entries, so callers cannot replace the stored ones.
         */
        public final String[] get() {

            String[] s = new String[res.length];
            for (int i = 0; i < s.length; i++) {

                s[i] = res[i];
            }
            return s;
        }

        private final String[] res = new String[]{

                "rO0ABXVyAAJbQqzzF/gGCFTgAgAAeHAAAAC8rO0ABXQAA0tFWXQABDEuMTB0AA9K",
                "b2FraW0gTHVuZGJlcmd0ABVMYWlkYmFjayBTb2x1dGlvbnMgQUJ0AAB0AARtZXRh",
                "cQB+AAR0AAJub3EAfgAEdAAINGJhNzFhMjR0AAg3MTI0YzIyNHQABDMuNTB0AAE2",
                "dAACMTV0AD94aHJTSjVOR0cyVEF2VWUrUjRDQXVBZkg5RGJncW1rVk5BSGo1cGFB",
                "VDNiQnhiVUJOQUZLTlpGNlZkWEk2QkF1cQB+AAAAAAAuMCwCFARKkjQg9kK+PQkn",
                "6ue1h2RHmCbRAhQJ29uyNpvDqj36wOXbik67F64/ZA=="

        };
    }

    //
    // MEMBERS

    private long mlStartTime = -1;
}
