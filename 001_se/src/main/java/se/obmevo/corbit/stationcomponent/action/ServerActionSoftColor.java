/*
 * Server-side soft colour action whose own logic is ProcessReader, a daemon thread that drains a
 * BufferedReader into a text buffer. A caller starts the thread and, once it has ended (for
 * example after join), reads the collected text with getString. Calls made earlier see only the
 * lines read so far.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.io.BufferedReader;

import se.obmevo.corbit.common.wcomponent.action.ActionSoftColorModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;

public class ServerActionSoftColor
extends ActionSoftColorModel
implements ServerAction
{
    private static final long serialVersionUID = 1L;


    // *************
    // * INTERNALS *
    // *************

    /**
     * A process reader threadwrapper
     */
    public static class ProcessReader
    extends Thread
    {
        StringBuffer mstr;
        BufferedReader mreader;

        public ProcessReader(String strName, BufferedReader reader)
        {
            super((ThreadGroup)LUtil.get("App.mainThreadGroup"), strName);
            // The thread is a daemon, so a reader blocked on a stream that never closes does not
            // keep the JVM running.
            setDaemon(true);
            mstr = new StringBuffer();
            mreader = reader;
        }

        public String getString()
        {
            return mstr.toString();
        }

        @Override
        public void run()
        {
            String strLine = null;
            boolean fFirst = true;
            try
            {
                while ((strLine = mreader.readLine()) != null)
                {
                    // A newline goes before every line except the first, so lines "a" and "b" give
                    // "a\nb" with no trailing newline.
                    mstr.append(fFirst ? "" : "\n").append(strLine);
                    fFirst = false;
                }
            }
            catch (Exception e){}
            finally
            {
                try
                {
                    // Read errors end the loop silently and keep the text read so far; the reader
                    // is closed in either case.
                    mreader.close();
                }
                catch (Exception e)
                {
                    /**
                     * Tried to close, failed
                     */
                }
            }
        }
    }

}
