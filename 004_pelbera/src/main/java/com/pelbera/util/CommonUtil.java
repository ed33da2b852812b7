package com.pelbera.util;

import com.pelbera.APropertyModel;
import com.pelbera.PelberaThreadGroup;
import com.pelbera.ProcessReader;
import com.pelbera.ProcessResponse;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

public class CommonUtil {
    private static Double mdDeviceScaleFactor;
    private static Map<String, Object> mmapProp;
    private static PropertyChangeSupport mChangeSupport;
    
    /**
     * Add property change listener (for the "all" property)
     * 
     * @param listener <PropertyChangeListener> listener
     */
    public static synchronized void addPropertyChangeListener( PropertyChangeListener listener ){
        if( listener == null ){
            return;
        }
        if( mChangeSupport == null ){
            // The event source is a plain Object, so listeners cannot tell which caller fired an
            // event from the source alone. The lazy creation is guarded by synchronized so that
            // concurrent first registrations share one support instance.
            mChangeSupport = new PropertyChangeSupport( new Object() );
        }
        mChangeSupport.addPropertyChangeListener( listener );
    }
    
    /**
     * Add property change listener
     * 
     * @param strPropertyName <String> property name
     * @param listener <PropertyChangeListener> listener
     */
    public static synchronized void addPropertyChangeListener( 
        String strPropertyName,
        PropertyChangeListener listener )
    {
        if( listener == null ){
            return;
        }
        // This is the same lazy creation as the unnamed variant. Both overloads share one support
        // instance.
        if( mChangeSupport == null ){
            mChangeSupport = new PropertyChangeSupport( new Object() );
        }
        mChangeSupport.addPropertyChangeListener( strPropertyName, listener );
    }

    /**
     * Check connection to the host
     * 
     * @param strHost <String> host
     * @param iPort <int> port
     * @param iTimeout <int> timeout, in ms
     * @return <void>
     */
    private static void checkConnection( 
        String strHost, 
        int iPort, 
        int iTimeout )
        throws UnknownHostException, 
            IOException
    {
        Socket socket = null;
        try {
            // The name is resolved first, so an unknown host fails with UnknownHostException
            // before a socket is opened.
            InetAddress.getByName( strHost );
            socket = new Socket();
            socket.connect( new InetSocketAddress( strHost, iPort ), iTimeout );
        } finally {
            try {
                socket.close();
            } catch( Exception ex ){
                // Ignore
            }
        }
        socket = null;
    }

    /**
     * Create a string based on UUID
     * 
     * @param iMaxLength <int> max length
     * @return <String> unique ID
     */
    public static String createUUID( int iMaxLength ){
        String strResult = UUID.randomUUID().toString();
        // The length is at least 8, and a UUID string has 36 chars. Example: 4 returns 8 chars, 20
        // returns 20, and 50 returns all 36.
        if( strResult.length() > Math.max( 8, iMaxLength ) ){
            strResult = strResult.substring( 0, Math.max( 8, iMaxLength ) );
        }
        return strResult;
    }
    
    /**
     * Destroy the indicated thread group tree
     * 
     * @param thrgrp <ThreadGroup> thread group
     * @return <void>
     */
    public static void destroyThreadGroup( ThreadGroup thrgrp ){
        if( thrgrp == null ){
            return;
        }
        try {
            // Threads are interrupted before destroy. The exceptions from destroy, such as those
            // thrown for a group that still has live threads, are swallowed.
            thrgrp.interrupt();
        } catch( Exception ignore ){
            // Ignore
        }
        try {
            thrgrp.destroy();
        } catch( Exception ignore ){
            // Ignore
        }
    }
    
    /**
     * Execute <code>command</code>
     * 
     * @param rgstr <String...> string array composed by the command and arguments.
     * @return <String[]> String array composed by three positions: 
     *  position 0 is the command result,
     *  position 1 is the output
     *  position 2 is the error
     */
    public static String[] executeCLI( String... rgstr ){
        String strOut = null;
        String strErr = null;
        Runtime rt = null;
        Process process = null;
        ProcessReader outputReader = null;
        ProcessReader errorReader = null;
        int iProcessOutput = 0;
        String[] rgstrResult = new String[3];
        try {
            rt = Runtime.getRuntime();
            process = rt.exec( rgstr );
            outputReader = new ProcessReader( 
                "Process output reader [" + rgstr[0] + "]", 
                new BufferedReader( new InputStreamReader( process.getInputStream() ) )
            );
            outputReader.start();
            errorReader = new ProcessReader( 
                "Process error reader [" + rgstr[0] + "]", 
                new BufferedReader( new InputStreamReader( process.getErrorStream() ) )
            );
            errorReader.start();
            
            // The readers drain stdout and stderr while the process runs, because a process can
            // block once an unread pipe buffer fills. They are only stopped after waitFor returns.
            iProcessOutput = process.waitFor();
            // If exec or waitFor throws, position 0 stays null. Positions 1 and 2 still carry
            // whatever the readers collected.
            rgstrResult[0] = iProcessOutput + "";
        } catch( Exception ex ){
            System.err.println( "*** Error, could not execute command: " + ex.getMessage() );
            ex.printStackTrace();
        } finally {
            // The readers are interrupted and joined before their text is read, so getString sees
            // all output they gathered.
            if( outputReader != null ){
                interruptAndWait( outputReader );
                strOut = outputReader.getString();
            }
            if( errorReader != null ){
                interruptAndWait( errorReader );
                strErr = errorReader.getString();
            }
        }
        rgstrResult[1] = strOut;
        rgstrResult[2] = strErr;
        strOut = null;
        strErr = null;
        rt = null;
        process = null;
        outputReader = null;
        errorReader = null;
        return rgstrResult;
    }

    /**
    * Escapes single quotes for the DB, replaces nbsp characters with spaces and drops
    * control, private-use and undefined characters.
    *
    * @param str <String> property value
    * @param fMySQL <boolean> <code>true</code> if DB is MySQL
    *
    * @return <String> property value filtered
    */
    public static String filterDBValue( 
        String str, 
        boolean fMySQL )
    {
        // The rules apply per char, in this order: the quote escape, then nbsp, then the drop
        // list, then the surrogate handling. An earlier match prevents the later checks for that
        // char.
        boolean fPrintAsString = false;
        // A null input yields an empty string.
        char[] rgch = ( str == null ? new char[0] : str.toCharArray() );
        char[] rgchToFix = { "\'".charAt( 0 ) };
        // MySQL escapes a single quote with a backslash, and other databases double it. Example:
        // O'Neil becomes O\'Neil or O''Neil.
        String[] rgstrFixed = { ( fMySQL ? "\\\'" : "\'\'" ) };
        StringBuffer strResult = new StringBuffer();

        for( int i = 0, iM = rgch.length; i < iM; i++ ){
            boolean fFound = false;
            for( int j = 0, jM = rgchToFix.length; j < jM; j++ ){
                if( rgch[i] == rgchToFix[j] ){
                    strResult.append( rgstrFixed[j] );
                    fFound = true;
                    break;
                }
            }
            // Char 160 (no-break space) becomes a plain space instead of being dropped by the
            // range check below.
            if( ! fFound && ( rgch[i] == (char)160 ) ){
                strResult.append( " " );
                fFound = true;
            }
            // Control characters except tab, line feed and carriage return are dropped
            if( ! fFound 
                && ( 
                    ( ( rgch[i] >= (char)0 ) && ( rgch[i] <= (char)8 ) )
                    || ( rgch[i] == (char)11 )
                    || ( rgch[i] == (char)12 )
                    || ( ( rgch[i] >= (char)14 ) && ( rgch[i] <= (char)31 ) )
                    || ( rgch[i] == (char)127 )
                    || ( ( rgch[i] >= (char)128 ) && ( rgch[i] <= (char)159 ) )
                    || ( ( rgch[i] >= (char)57344 ) && ( rgch[i] <= (char)63743 ) )
                    || ( rgch[i] == (char)0xfdff ) 
                    // Supplementary ranges, never matched by a single char
                    || ( ( rgch[i] >= 983040 ) && ( rgch[i] <= 1048573 ) )
                    || ( ( rgch[i] >= 1048576 ) && ( rgch[i] <= 1114109 ) )
                    || Character.isIdentifierIgnorable( rgch[i] )
                    || ! Character.isDefined( rgch[i] )
                )
            ){
                fFound = true;
                fPrintAsString = false;
            }
            if( fPrintAsString ){
                /* print high and low surrogate */
                strResult.append( rgch[i - 1] ).append( rgch[i] );
                fFound = true;
                fPrintAsString = false;
            }
            if( ! fFound && ( ( rgch[i] >= (char)0xd800 ) && ( rgch[i] <= (char)0xdbff ) ) ){
                fFound = true;
                fPrintAsString = true;
            }
            if( ! fFound ){
                strResult.append( rgch[i] );
            }
        }

        rgch = null;
        rgchToFix = null;
        rgstrFixed = null;

        return strResult.toString();
    }
    
    /**
     * Find the file size
     * 
     * @param lSize <long> file size in bytes
     * @return <String[]> a String array composed by the following elements:
     *    - position 0 is the size, converted to correct unit
     *    - position 1 is the unit (b, KB, MB, GB)
     */
    public static String[] fileSize( long lSize ){
        String[] rgstrResult = new String[2];
        double[] rgSize = { 1, Math.pow( 2, 10 ), Math.pow( 2, 20 ), Math.pow( 2, 30 ) };
        String[] rgstrSize = { "b", "KB", "MB", "GB" };
        int iIndex = 0;
        int iIndexTmp = 0;
        
        iIndexTmp = -1;
        for( int iS = 0; iS < rgSize.length; iS++ ){
            if( lSize / rgSize[iS] < 1 ){
                iIndexTmp = iS - 1;
                break;
            }
        }
        // iIndexTmp is -1 in two cases. The first unit already gives a quotient below 1 for zero
        // or negative sizes, or no unit does for sizes of 1 GB and above. Zero maps to "b" and
        // everything else to "GB". Example: 1536 gives 1536 / 1024 = 1.5 and 1536 / 2^20 < 1, so
        // the index is 1 ("KB").
        iIndex = Math.max( iIndex, (iIndexTmp == -1 ? (lSize == 0 ? 0 : rgSize.length - 1 ): iIndexTmp ) );
        // Zero and negative sizes always print "0" with no decimals. A negative size still selects
        // the "GB" unit above.
        if( lSize <= 0 ){
            rgstrResult[0] = "0";
        } else {
            // Example: 1536 bytes gives (153600 / 1024) = 150, then 150 / 100.0 = 1.5, so the text
            // starts as "1.5".
            rgstrResult[0] = 
                // Truncate to two decimals
                (int)( ( lSize * (long)100 ) / rgSize[iIndex] ) 
                    / 100.0 
                    + "";
            // This pads to exactly two decimals. "1.5" gets one "0" to become "1.50", and "2.0"
            // becomes "2.00". A value with no dot gets ".00".
            int iDotIndex = rgstrResult[0].lastIndexOf( "." );
            if( iDotIndex != -1 ){
                while( iDotIndex >= rgstrResult[0].length() - 2 ){
                    rgstrResult[0] += "0";
                    iDotIndex--;
                }
            } else {
                rgstrResult[0] += ".00";
            }
        }
        rgstrResult[rgstrResult.length - 1] = rgstrSize[iIndex];
        rgSize = null;
        rgstrSize = null;
        return rgstrResult;
    }

    /**
     * Fire a property change event
     *
     * @param strPropertyName <String> the property name
     * @param objOld <Object> old value
     * @param objNew <Object> new value
     * @return <void>
     */
    public static void firePropertyChange( 
        String strPropertyName, 
        Object objOld, 
        Object objNew )
    {
        // Events are skipped when no listener was ever registered, and when both values are
        // non-null and equal.
        if( 
            ( mChangeSupport == null ) 
            || ( objOld != null && objNew != null && objOld.equals( objNew ) ) 
        ){
            return;
        }
        mChangeSupport.firePropertyChange( strPropertyName, objOld, objNew );
    }
    
    /**
     * Get a property
     * 
     * @param strKey <String> property key
     * @return <Object> property value
     */
    public static Object get( String strKey ){
        // The map is created lazily on first access, so get never sees a null map.
        if( getAppProperties().containsKey( strKey ) ){
            return getAppProperties().get( strKey );
        }
        return null;
    }

    /**
     * Get all classes in the <code>cls</code> hierarchy
     *
     * @param cls <Class ? extends APropertyModel> class to start from
     * @return <List ?> all classes
     */
    public static List<Class<?>> getAllClasses( Class<? extends APropertyModel> cls ){
        Class<?> clsCurrent = cls;
        List<Class<?>> res = new ArrayList<>();
        Class<?> superClass = null;
        do {
            res.add( clsCurrent );
            superClass = clsCurrent.getSuperclass();
            if( superClass == null ){
                break;
            }
            clsCurrent = superClass;
        } while( ! "java.lang.Object".equals( cls.getCanonicalName() ) );
        return res;
    }

    /**
     * Try to get a list of all IPs for the current host
     * @return <List<String>> all local IPs
     */
    public static List<String> getAllLocalIP(){
        List<String> lstIP = new ArrayList<String>(); 
        InetAddress[] ips;
        try {
            // The canonical host name is resolved again so that every address bound to it is
            // listed. A resolution failure returns an empty list.
            InetAddress inet = InetAddress.getLocalHost();
            ips = InetAddress.getAllByName( inet.getCanonicalHostName() );
            if( ips != null ){
                for (int i = 0; i < ips.length; i++) {
                    lstIP.add( ips[i].getHostAddress() );
                }   
            }
            return lstIP;
        } catch( UnknownHostException ex ){
            // Host cannot be resolved, return empty list
            return lstIP;
        }  
    }

    /**
     * Checks if an string has a minimum number of characters in alphabet as indicated by <code>iStopAtCount</code>
     * @param str <String> the value to verify
     * @param iStopAtCount <int> minimum number of alphabet chars to check
     * @return <int> the count of alphabet chars in <code>str</code> (up to a maximum of <code>iStopAtCount</code>)
     */
    public static int getAlphaCharacterCount( String str, int iStopAtCount ){
        int iAlpha = 0;
        char cha = 'a';
        char chz = 'z';
        char chA = 'A';
        char chZ = 'Z';
        // A null string counts as empty and returns 0.
        String strTest = (str == null ? "": str);
        for( int i = 0, iM = strTest.length(); i < iM; i++ ){
            char chTmp = strTest.charAt( i );
            if( 
                (chTmp >= cha && chTmp <= chz)
                || (chTmp >= chA && chTmp <= chZ)
            ){
                iAlpha++;
                // Only ASCII letters count. A stop count of zero or less still returns 1 as soon
                // as the first letter is found.
                if( iAlpha >= iStopAtCount ){
                    break;
                }
            }
        }
        return iAlpha;
    }
    
    /**
     * Get the properties of the application
     * 
     * @return <Map<String, Object>> a map with all properties
     */
    private static Map<String, Object> getAppProperties(){
        // This map is not synchronized, and concurrent put and get from several threads are not
        // coordinated here.
        if( mmapProp == null ){
            mmapProp = new HashMap<String, Object>();
        }
        return mmapProp;
    }
    
    /**
     * Get current device scale factor for monitor
     *
     * @return <double> scale factor of the default screen, 1 if it cannot be read
     */
    public static double getDeviceScaleFactor(){
        // The result is cached after the first call, including the fallback of 1, so later screen
        // changes are not picked up.
        if( mdDeviceScaleFactor == null ){
            mdDeviceScaleFactor = new Double( 1 );
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice device = env.getDefaultScreenDevice();
            try {
                // The value is read by reflection from a field named "scale" on the platform's
                // device class. Any failure, such as a missing field or denied access, leaves the
                // factor at 1.
                Field field = device.getClass().getDeclaredField( "scale" );
                if( field != null ){
                    field.setAccessible( true );
                    Object scale = field.get( device );
                    if( scale != null ){
                        mdDeviceScaleFactor = Double.parseDouble( scale.toString() );
                    }
                }
            } catch( Exception ignore ){
                // Ignore
            }
        }
        return mdDeviceScaleFactor;
    }
    
    /**
     * Get geo location information for the current IP, from server
     *
     * @return <String> the server response (first 2048 characters at most), 
     *   or <code>null</code> if it's not possible to find
     */
    public static String getGeoLocation(){
        URL urlTmp = null;
        char[] rgch = new char[ 2048 ];
        BufferedReader in = null;
        String strResult = null;
        try {
            urlTmp = new URL( "http://geoip.nekudo.com/api" );
            in = new BufferedReader( new InputStreamReader( urlTmp.openStream() ) );
            // A single read takes at most 2048 chars, and anything beyond them is not read. Any
            // failure returns null.
            int iRead = in.read( rgch );
            strResult = new String( rgch, 0, iRead );
            in.close();
        } catch( Exception ignore ){
            // Ignore
        }
        return strResult;
    }
    
    /**
     * Get the default thread group
     * 
     * @return <PelberaThreadGroup> thread group
     */
    public static PelberaThreadGroup getMainThreadGroup(){
        // The cast requires that only a PelberaThreadGroup, or null, is stored under
        // "App.mainThreadGroup". setMainThreadGroup keeps that rule.
        return (PelberaThreadGroup)CommonUtil.get( "App.mainThreadGroup" );
    }
    
    /**
     * Get preferences for defined class
     * 
     * @param cls <Class<?>> class
     * @return <Preferences> preferences
     */
    public static Preferences getPreferences( Class<?> cls ){
        // The preferences node follows the package of cls, so all classes in one package share a
        // node.
        return Preferences.userNodeForPackage( cls );
    }
    
    /**
     * Find all threads using the indicated thread group
     * @param thrgrp <ThreadGroup> thread group
     * @return <String> logging for all threads
     */
    public static final String getThreadGroupLog( ThreadGroup thrgrp ){
        if( thrgrp == null ){
            return "";
        }
        int iActive = 0;

        // activeCount is only an estimate, and enumerate silently drops entries that do not fit
        // the array. The 100 extra slots leave room for threads or groups created in between.
        ThreadGroup[] rgThreadGroup = new ThreadGroup[thrgrp.activeCount() + 100];
        Thread[] rgThread = new Thread[ rgThreadGroup.length ];
        StringBuffer str = new StringBuffer();
        String strColor = null;

        // This enumeration is non-recursive. Each child group is rendered by a recursive call,
        // which yields nested tables for the whole tree.
        iActive = thrgrp.enumerate( rgThreadGroup, false );
        for( int i = 0, iM = iActive; i < iM; i++ ){
            str.append( "<tr><td colspan=2>" ).append( getThreadGroupLog( rgThreadGroup[i] ) ).append( "</td></tr>" );
        }
        iActive = thrgrp.enumerate( rgThread, false );
        for( int i = 0, iM = iActive; i < iM; i++ ){
            // Slots past the enumerated count stay null, so the loop bound is iActive and nulls
            // are still skipped.
            if( rgThread[i] != null ){
                strColor = getThreadStateColor( rgThread[i].getState() );
                str.append( "<tr><td style=\"color:" )
                    .append( strColor )
                    .append( "\"><b>" )
                    .append( rgThread[i].getName() )
                    .append( "</b></td><td style=\"color:" )
                    .append( strColor )
                    .append( "\">" )
                    .append( getThreadStateName( rgThread[i].getState() ) )
                    .append( "</td></tr>" )
                ;
            }
        }
        // A group with no threads and no subgroups yields an empty string rather than an empty
        // table.
        if( str.length() > 0 ){
            str.insert( 0, "<table cellpadding=3 cellspacing=3 border=0>" );
            str.append( "</table>" );
        }
        rgThreadGroup = null;
        rgThread = null;
        strColor = null;
        return str.toString();
    }
    
    /**
     * Find the color for the thread state
     * 
     * @param state <Thread.State> thread state
     * @return <String> color to use
     */
    public static String getThreadStateColor( Thread.State state ){
        String strResult = "";
            if( Thread.State.BLOCKED.equals( state ) ){
                strResult = "#93648D";
            } else if( Thread.State.NEW.equals( state ) ){
                strResult = "#B5AC5F";
            } else if( Thread.State.RUNNABLE.equals( state ) ){
                strResult = "#7BC8A4";
            } else if( Thread.State.TERMINATED.equals( state ) ){
                strResult = "#7BC8A4";
            } else if( Thread.State.TIMED_WAITING.equals( state ) ){
                strResult = "#FFC65D";
            } else if( Thread.State.WAITING.equals( state ) ){
                strResult = "#FFC65D";
            }
            return strResult;
    }
    
    /**
     * Find the text for the thread state
     * 
     * @param state <Thread.State> thread state
     * @return <String> human readable string
     */
    public static String getThreadStateName( Thread.State state ){
        String strResult = "";
            if( Thread.State.BLOCKED.equals( state ) ){
                strResult = "blocked";
            } else if( Thread.State.NEW.equals( state ) ){
                strResult = "new";
            } else if( Thread.State.RUNNABLE.equals( state ) ){
                strResult = "runnable";
            } else if( Thread.State.TERMINATED.equals( state ) ){
                strResult = "terminated";
            } else if( Thread.State.TIMED_WAITING.equals( state ) ){
                strResult = "timed waiting";
            } else if( Thread.State.WAITING.equals( state ) ){
                strResult = "waiting";
            }
            return strResult;
    }
    
    /**
     * Get the time (now) on format "HH:mm:ss"
     * 
     * @return <String> the time
     */
    public static String getTime(){
        return getTime( "HH:mm:ss" );
    }
    
    /**
     * Get the time (now) on the indicated format
     * 
     * @param strFormat <String> format
     * @return <String> the time
     */
    public static String getTime( String strFormat ){
        Date date = Calendar.getInstance().getTime();
        String str = getTime( date, strFormat );
        date = null;
        return str;
    }
    
    /**
     * Get the indicated time on the indicated format
     * 
     * @param lTime <long> in ms
     * @param strFormat <String> format
     * @return <String> the time
     */
    public static String getTime( long lTime, String strFormat ){
        Date date = Calendar.getInstance().getTime();
        String str = null;
        // The Calendar date is only a container, and its time is replaced by lTime before
        // formatting.
        date.setTime( lTime );
        str = getTime( date, strFormat );
        date = null;
        return str;
    }
    
    /**
     * Get the indicated date on the indicated format
     * 
     * @param date <Date> date to format
     * @param strFormat <String> format
     * @return <String> the date
     */
    public static String getTime( Date date, String strFormat ){
        SimpleDateFormat df = null;
        String str = "";
        // An invalid pattern or null date returns an empty string instead of throwing.
        try {
            df = new SimpleDateFormat( strFormat );
            str = df.format( date );
        } catch( Exception ex ){
            // Ignore
        }
        df = null;
        return str;
    }
    
    /**
     * Interrupt the indicated thread and wait until it is dead
     * 
     * @param thr <Thread> thread
     * @return <void>
     */
    public static void interruptAndWait( Thread thr ){
        if( thr == null ){
            return;
        }
        try {
            thr.interrupt();
        } catch( Exception ignore ){
            // Ignore
        }
        // The wait has no timeout. It polls every 10 ms until the thread ends, so a thread that
        // ignores interruption blocks the caller indefinitely.
        while( thr.isAlive() ){
            try {
                Thread.sleep( 10 );
            } catch( Exception ex ){
                // Ignore
            }
        }
    }
    
    /**
     * Check if can connect the indicated address and port
     * 
     * @param strAddress <String> address
     * @param iPort <int> port
     * @param iTimeout <int> timeout in ms
     * @return <boolean> <code>true</code> if can connect to the address, <code>false</code> otherwise
     */
    public static boolean isConnectionOk( 
        String strAddress,
        int iPort,
        int iTimeout )
    {
        // Any failure to resolve or connect within iTimeout ms, including an unknown host, gives
        // false.
        boolean fSuccess = false;
        try {
            checkConnection( strAddress, iPort, iTimeout );
            fSuccess = true;
        } catch( Exception ex ){
            // Ignore
        }
        return fSuccess;
    }
    
    /**
     * Print the array of bytes as in hexa string
     * @param rgb <byte[]> the array to print
     * @return <String> hexa representation of <code>rgb</code>
     */
    public static String printBytes( byte[] rgb ){
        StringBuffer str = new StringBuffer();
        for( int i = 0, iM = ( rgb == null ? 0 : rgb.length ); i < iM; i++ ){
            // Each byte prints as two uppercase hex digits followed by a space, with ", " between
            // bytes. Example: {1, -1} gives "01 , FF ". A null array gives "".
            str.append( (i == 0 ? "" : ", " ) ).append( String.format( "%02X ", rgb[i] ) );
        }
        return str.toString();
    }
    
    /**
     * Format a file size with its unit (b, KB, MB, GB) as text
     * 
     * @param lSize <long> file size in bytes
     * @return <String> formatted size
     */
    public static String printFileSize( long lSize ){
        // Example: 1536 gives "1.50 KB".
        String[] rgstr = fileSize( lSize );
        return rgstr[0] + " " + rgstr[1];
    }
    
    /**
     * Set a new property
     * 
     * @param strKey <String> property key
     * @param objValue <Object> property value
     * @return <void>
     */
    public static void put( 
        String strKey,
        Object objValue )
    {
        put( strKey, objValue, false );
    }
    
    /**
     * Set a new property
     * 
     * @param strKey <String> property key
     * @param objValue <Object> property value
     * @param fForceNewValue <boolean> force new value (is the same as old value, but something was changed)
     * @return <void>
     */
    public static void put( 
        String strKey,
        Object objValue,
        boolean fForceNewValue )
    {
        put( strKey, objValue, fForceNewValue, true );
    }
    
    /**
     * Set a new property
     * 
     * @param strKey <String> property key
     * @param objValue <Object> property value
     * @param fForceNewValue <boolean> force new value (is the same as old value, but something was changed)
     * @param fFireChangeEvent <boolean> indicate if should fire a change event or not
     * @return <void>
     */
    public static void put( 
        String strKey,
        Object objValue,
        boolean fForceNewValue,
        boolean fFireChangeEvent )
    {
        // The old value is read before the map changes so the event can report it.
        Object objOld = CommonUtil.get( strKey );
        // Storing null removes the key, so get() returns null for both removed and never-set keys.
        if( objValue == null ){
            getAppProperties().remove( strKey );
            if( fFireChangeEvent ){
                // With fForceNewValue the old value sent is null, or "" when the new value is
                // null. This makes old and new differ, so listeners are notified even when the
                // stored value did not change.
                firePropertyChange( strKey, ( fForceNewValue ? ( objValue == null ? "" : null ) : objOld ), objValue );
            }
        } else {
            getAppProperties().put( strKey, objValue );
            if( fFireChangeEvent ){
                firePropertyChange( strKey, ( fForceNewValue ? ( objValue == null ? "" : null ) : objOld ), objValue );
            }            
        }
        objOld = null;
    }
    
    /**
     * Remove a property change listener
     * 
     * @param listener <PropertyChangeListener> listener
     */
    public static void removePropertyChangeListener( PropertyChangeListener listener ){
        if( 
            ( listener == null )
            || ( mChangeSupport == null )
        ){
            return;
        }
        mChangeSupport.removePropertyChangeListener( listener );
    }
    
    /**
     * Remove property change listener
     * 
     * @param strPropertyName <String> property name
     * @param listener <PropertyChangeListener> listener
     */
    public static void removePropertyChangeListener( 
        String strPropertyName,
        PropertyChangeListener listener )
    {
        if( 
            ( listener == null )
            || ( mChangeSupport == null )
        ){
            return;
        }
        mChangeSupport.removePropertyChangeListener( strPropertyName, listener );
    }
    
    /**
     * Execute <code>command</code>
     * 
     * @param command <String[]> string array composed by the command and arguments
     * @return <ProcessResponse> process response
     */
    public static ProcessResponse runCommand( Logger logger, String... command ){
        return runCommand( logger, Arrays.asList( command ) );
    }
    /**
     * Execute <code>command</code>
     * 
     * @param rgstr <Collection<String>> string array composed by the command and arguments.
     * @return <ProcessResponse> process response
     */
    public static ProcessResponse runCommand( 
        Logger logger,
        Collection<String> rgstr )
    {
        Runtime rt = null;
        String[] rgstrCommand = null;
        Process process = null;
        ProcessReader outputReader = null;
        ProcessReader errorReader = null;
        // -1 is returned as the exit code when the command could not be started or waiting failed.
        int iProcessOutput = -1;
        String strOut = null;
        String strErr = null;
        ProcessResponse response = null;
        try {
            rgstrCommand = rgstr.toArray( new String[0] );
            // The command is HTML-escaped for the log only, and the arguments passed to exec are
            // unchanged.
            LogUtil.log( logger, Level.FINER, "Command to run<br /><b>", StringUtil.htmlEscape( StringUtil.join( rgstr, " " ) ), "</b>" );
            rt = Runtime.getRuntime();
            process = rt.exec( rgstrCommand );
            outputReader = new ProcessReader( 
                "Process output reader", 
                new BufferedReader( new InputStreamReader( process.getInputStream() ) )
            );
            outputReader.start();
            errorReader = new ProcessReader( 
                "Process error reader", 
                new BufferedReader( new InputStreamReader( process.getErrorStream() ) )
            );
            errorReader.start();
            
            iProcessOutput = process.waitFor();
            if( outputReader != null ){
                interruptAndWait( outputReader );
                strOut = outputReader.getString();
            }
            if( errorReader != null ){
                interruptAndWait( errorReader );
                strErr = errorReader.getString();
            }
            LogUtil.log( logger, Level.FINER, 
                "Command result: ", iProcessOutput, 
                "<br />Output: ", ( strOut == null || strOut.length() < 1 ? "-no output-" : strOut ), 
                "<br />Error: ", ( strErr == null || strErr.length() < 1 ? "-no error-" : strErr )
            );
        } catch( Exception ex ){
            LogUtil.log( logger, Level.SEVERE, "Error executing command", ex );
            ex.printStackTrace();
        }
        rt = null;
        rgstrCommand = null;
        process = null;
        outputReader = null;
        errorReader = null;
        response = new ProcessResponse( iProcessOutput, strOut, strErr );
        return response;
    }
    
    /**
     * Run <code>command<code> using a temp file
     *
     * @param command <String[]> command to execute
     * @return <ProcessResponse> the execution result
     * @throws IOException
     * @throws InterruptedException
     */
    public static ProcessResponse runCommandInFile( 
        Logger logger,
        String... command )
        throws IOException, 
            InterruptedException
    {
        return runCommandInFile( logger, Arrays.asList( command ), true );
    }
    
    /**
     * Run <code>command<code> using a temp file
     *
     * @param command <String> command to execute
     * @return <ProcessResponse> the execution result
     * @throws IOException
     * @throws InterruptedException
     */
    public static ProcessResponse runCommandInFile( 
        Logger logger,
        Collection<String> command )
        throws IOException, 
            InterruptedException
    {
        return runCommandInFile( logger, command, true );
    }
    
    /**
     * Run <code>command<code> using a temp file
     *
     * @param command <String> command to execute
     * @param fWaitForProcess <boolean> if should wait for command or not
     * @return <ProcessResponse> the execution result
     * @throws IOException
     * @throws InterruptedException
     */
    public static ProcessResponse runCommandInFile( 
        Logger logger,
        Collection<String> command,
        boolean fWaitForProcess )
        throws IOException, 
            InterruptedException
    {
        // The file created here is handed on, but the callee writes and runs its own temp file.
        // That file is deleted there unless "KeepProcessFiles" is true.
        File fileCommand = FileUtil.createTempFile( "Pelbera-exec-", ( OSUtil.isWindows() ? ".bat" : ".sh" ) );
        ProcessResponse response = runCommandInFile( 
            logger,
            command, 
            fWaitForProcess,
            fileCommand
        );
        // A true "KeepProcessFiles" property leaves the script on disk for inspection; any other
        // value, including absence, deletes it.
        if( ! Boolean.TRUE.equals( CommonUtil.get( "KeepProcessFiles" ) ) ){
            FileUtil.delete( fileCommand );
        }
        return response;
    }
    
    /**
     * Run <code>command<code> using a temp file
     *
     * @param command <String> command to execute
     * @param fWaitForProcess <boolean> if should wait for command or not
     * @param fileCmd <File> file passed by the caller (a new temp file is used instead)
     * @return <ProcessResponse> the execution result
     * @throws IOException
     * @throws InterruptedException
     */
    public static ProcessResponse runCommandInFile( 
        final Logger logger,
        Collection<String> command,
        boolean fWaitForProcess,
        final File fileCmd )
        throws IOException, 
            InterruptedException
    {
        StringBuffer str = new StringBuffer();
        ProcessReader outputReader = null;
        ProcessReader errorReader = null;
        int iProcessOutput = -1;
        String strOut = null;
        String strErr = null;
        ProcessResponse response = null;
        // Each element of the command becomes one line of the script, so the lines run in order,
        // as the shell or batch interpreter reads them.
        str.append( StringUtil.join( command, "\n" ) );
        LogUtil.log( logger, Level.FINER, "Command to run<br /><b>", StringUtil.htmlEscape( str.toString() ), "</b>" );
        
        // Generate command
        File fileCommand = FileUtil.createTempFile(
            "Pelbera-exec", 
            (OSUtil.isWindows() ? ".bat" : ".sh")
        );
        FileUtil.writeFileBytes( fileCommand, str.toString().getBytes( "UTF-8" ), false );
        
        // Make the script executable
        if( ! OSUtil.isWindows() ){
            try {
                runCommand( null, 
                    "chmod",
                    "u+x",
                    fileCommand.getPath().replaceAll( " ", "\\ " )
                );
            } catch( Exception ex ){
                LogUtil.log( logger, Level.WARNING, "Could not run chmod on ", fileCommand.getPath(), ex );
            }
        }

        Process process = new ProcessBuilder( 
            fileCommand.getPath(),
            (!fWaitForProcess && !OSUtil.isWindows() ? "&" : "")
        ).start();
        outputReader = new ProcessReader( 
            "Process output reader", 
            new BufferedReader( new InputStreamReader( process.getInputStream() ) )
        );
        outputReader.start();
        errorReader = new ProcessReader( 
            "Process error reader", 
            new BufferedReader( new InputStreamReader( process.getErrorStream() ) )
        );
        errorReader.start();
        // Only the waiting branch fills iProcessOutput with the exit code and deletes the script
        // at once.
        if( fWaitForProcess ){
            iProcessOutput = process.waitFor();
            
            if( ! Boolean.TRUE.equals( CommonUtil.get( "KeepProcessFiles" ) ) ){
                FileUtil.delete( fileCommand );
            }
            
        } else {
            // Create a thread and delete the file when the process ends
            if( ! Boolean.TRUE.equals( CommonUtil.get( "KeepProcessFiles" ) ) ){
                // Without waiting, the script is deleted by a separate thread once the process
                // ends, so the caller can return while the script is still running.
                new Thread( () -> {
                    try {
                        process.waitFor();
                    } catch( InterruptedException e ) {
                        // Ignore
                    } finally {
                        FileUtil.delete( fileCommand );
                    }
                }).start();
            }
        }
        
        // In the non-waiting branch the readers are interrupted right after start, so strOut and
        // strErr hold only what was read up to that moment, and iProcessOutput stays -1.
        if( outputReader != null ){
            interruptAndWait( outputReader );
            strOut = outputReader.getString();
        }
        if( errorReader != null ){
            interruptAndWait( errorReader );
            strErr = errorReader.getString();
        }
        LogUtil.log( logger, Level.FINER, 
            ( fWaitForProcess
                ? "Command result: "
                : "Command is started, not waiting for end" ), ( fWaitForProcess ? iProcessOutput + "" : "" ), 
            "<br />Output: ", ( strOut == null || strOut.length() < 1 ? "-no output-" : strOut ), 
            "<br />Error: ", ( strErr == null || strErr.length() < 1 ? "-no error-" : strErr )
        );        
        str = null;
        outputReader = null;
        errorReader = null;
        response = new ProcessResponse( iProcessOutput, strOut, strErr );
        return response;
    }
    
    /**
     * Select the preferred IP among IPs
     * 
     * @param lstIP <List<String>> IP list
     * @param logger <Logger> logger
     * @return <String> preferred IP
     */
    public static String selectPreferredPublicIP( 
        List<String> lstIP,
        Logger logger )
    {
        // The first IP is the fallback when none passes the filters. An empty or null list returns
        // "".
        String strIP = ( lstIP == null || lstIP.size() < 1 ? "" : lstIP.get( 0 ) );
        LogUtil.log( logger, Level.FINER, "Selecting preferred fallback broadcast host" );
        if( lstIP != null ){
            for( String strIPTmp: lstIP ){
                LogUtil.log( logger, Level.FINER, "Analyzing IP <b>" + strIPTmp + "</b>" );
                // IPv6 not accepted
                if( strIPTmp.indexOf( ":" ) > 0 ){
                    continue;
                }
                // Loopback, private and link-local IPs not accepted
                if(
                    strIPTmp.startsWith( "127" )
                    || strIPTmp.startsWith( "192.168" )
                    || strIPTmp.startsWith( "169.254" )
                ){
                    continue;
                }
                // The last IP that passes the filters wins, not the first.
                strIP = strIPTmp;
            }
        }
        LogUtil.log( logger, Level.FINER, "Preferred fallback broadcast host is <b>" + strIP + "</b>" );
        return strIP;
    }
    
    /**
     * Set the default thread group
     * 
     * @param thrgrp <ThreadGroup> current thread group
     * @return <void>
     */
    public static void setMainThreadGroup( PelberaThreadGroup thrgrp ){
        CommonUtil.put( "App.mainThreadGroup", thrgrp );
    }
}
