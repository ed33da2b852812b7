/*
 * handleItem calls doHandle. doHandle expands macros in the command and in each non-empty
 * parameter, then runs the command without a shell. The process's standard output and error are
 * drained on daemon threads until it exits. The exit code, trimmed output and trimmed error are
 * stored under "<name>-processResult", "-processOutput" and "-processError". The item goes on
 * through "passon" whenever the process started, whatever its exit code.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionCLIModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;

public class ServerActionCLI
  extends ActionCLIModel
  implements ServerAction
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Returns true once exec has returned a process. A ParseException or IOException from macro
   * expansion escapes before any bucket is written.
   */
  private boolean doHandle(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item)
    throws IOException, ParseException
  {
    String strCommand = getCommand();
    List<String> lstParam = new ArrayList<>();
    String[] rgstrParameter = null;
    String strOut = null;
    String strErr = null;
    
    Runtime rt = null;
    Process process = null;
    



    ProcessReader outputReader = null;
    ProcessReader errorReader = null;
    boolean fExecuted = false;
    // Stays 0 if exec or waitFor throws, so the result bucket then reads "0".
    int iProcessOutput = 0;
    
    strCommand = CorbitMacroUtil.parseMacroText(strCommand, null, handler, item);
    handler.log(Level.FINE, new StringBuilder().append("Main command <b>").append(strCommand).append("</b>").toString());
    for (String strParam : getParameters()) {
      // Empty strings are skipped before expansion. A parameter that expands to an empty string is
      // still passed.
      if (!strParam.isEmpty()) {
        lstParam.add(CorbitMacroUtil.parseMacroText(strParam, null, handler, item));
      }
    }
    try
    {
      rt = Runtime.getRuntime();
      // Slot 0 holds the command, and the parameters follow in their configured order.
      rgstrParameter = new String[1 + lstParam.size()];
      rgstrParameter[0] = strCommand;
      for (int i = 1; i < rgstrParameter.length; i++)
      {
        rgstrParameter[i] = lstParam.get(i - 1);
        // Strip surrounding double quotes from the parameter
        if ((rgstrParameter[i].startsWith("\"")) && (rgstrParameter[i].endsWith("\""))) {
          // Removes one pair of surrounding quotes, for example "\"my file.pdf\"" becomes "my
          // file.pdf". Without a shell, exec would otherwise pass the quotes through literally.
          rgstrParameter[i] = rgstrParameter[i].substring(1, rgstrParameter[i].length() - 1);
        }
        handler.log(Level.FINE, new StringBuilder().append("Parameter ").append(i).append(": <b>").append(StringUtil.htmlEscape(rgstrParameter[i])).append("</b>").toString());
      }
      process = rt.exec(rgstrParameter);
      // Set only after exec returns, so a failed launch makes doHandle return false.
      fExecuted = true;
      
      outputReader = new ProcessReader("Process output reader", new BufferedReader(new InputStreamReader(process.getInputStream())));
      outputReader.start();
      errorReader = new ProcessReader("Process error reader", new BufferedReader(new InputStreamReader(process.getErrorStream())));
      errorReader.start();
      iProcessOutput = process.waitFor();
    }
    catch (Exception e)
    {
      log(Level.SEVERE, "Error, could not execute command", e);
    }
    finally
    {
      // Runs even when exec or waitFor threw, so whatever the readers collected is still read.
      if (outputReader != null)
      {
        LUtil.interruptAndWait(outputReader);
        strOut = outputReader.getString();
        // Trimmed output. For example, "done\n" read as the line "done" stays "done".
        strOut = strOut == null ? "" : strOut.trim();
      }
      if (errorReader != null)
      {
        LUtil.interruptAndWait(errorReader);
        strErr = errorReader.getString();
        strErr = strErr == null ? "" : strErr.trim();
      }
    }
    handler.log(Level.FINER, new StringBuilder().append("Sets object bucket key <b>").append(StringUtil.htmlEscape(getName())).append("-processResult").append("</b> with value <b>").append(iProcessOutput).append("</b>").toString());
    // For an action named "Resize", the key is "Resize-processResult".
    handler.setStrongBucketValue(getName() + "-processResult", new BucketString("" + iProcessOutput));
    


    log(Level.FINER, new StringBuilder().append("Sets object bucket key <b>").append(StringUtil.htmlEscape(getName())).append("-processOutput").append("</b> with value <b>").append(StringUtil.htmlEscape(strOut)).append("</b>").toString());
    // strOut is still null when the output reader never started, so an empty string is stored
    // instead.
    handler.setStrongBucketValue(getName() + "-processOutput", new BucketString(strOut == null ? "" : strOut));
    


    log(Level.FINER, new StringBuilder().append("Sets object bucket key <b>").append(StringUtil.htmlEscape(getName())).append("-processError").append("</b> with value <b>").append(StringUtil.htmlEscape(strErr)).append("</b>").toString());
    handler.setStrongBucketValue(getName() + "-processError", new BucketString(strErr == null ? "" : strErr));
    


    rgstrParameter = null;
    strCommand = null;
    strOut = null;
    strErr = null;
    

    rt = null;
    process = null;
    

    outputReader = null;
    errorReader = null;
    
    return fExecuted;
  }
  
  @Override
  protected List<ConnectorItemPair> handleItem(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item)
  {
    List<ConnectorItemPair> lstResult = new ArrayList<>();
    try
    {
      // A started process passes the item on even with a non-zero exit code.
      if (doHandle(handler, fileSource, fileDestination, item)) {
        lstResult.add(new ConnectorItemPair("passon", item));
      }
    }
    catch (IOException|ParseException e)
    {
      handler.log(Level.SEVERE, "Could not create backup", e);
    }
    return lstResult;
  }
  
  /**
   * Daemon reader thread in the application's main thread group. It collects lines joined with
   * "\n", swallows read errors and closes its reader when done.
   */
  public class ProcessReader
    extends Thread
  {
    StringBuffer mstr;
    BufferedReader mreader;
    
    public ProcessReader(String strName, BufferedReader reader)
    {
      super((ThreadGroup) LUtil.get("App.mainThreadGroup"), strName);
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
          mstr.append(fFirst ? "" : "\n").append(strLine);
          fFirst = false;
        }
      }
      catch (Exception ignore) {}finally
      {
        try
        {
          mreader.close();
        }
        catch (Exception ignore) {}
      }
    }
  }
}
