/*
 * Expands macros in the configured script, writes the result to a temporary file and runs it with
 * osascript. The process's standard output and error are drained on daemon threads. The exit code
 * and the collected output are stored as object bucket values, and the item goes on through
 * "passon". Any exception is logged and an empty list is returned, so the item is not routed. The
 * script file is deleted afterwards, whether or not the run succeeded.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionAppleScriptModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;

public class ServerActionAppleScript
  extends ActionAppleScriptModel
  implements ServerAction
{
  private static final long serialVersionUID = 1L;
  
  @Override
  public List<ConnectorItemPair> handleObject(HandlingModel handler, IItemWrapper item)
  {
    List<ConnectorItemPair> lstResult = new ArrayList<>();
    String[] rgstrParameter = null;
    File fileScript = null;
    
    Runtime rt = null;
    Process process = null;
    



    ProcessReader outputReader = null;
    String strRes = null;
    int iProcessOutput = -1;
    try
    {
      rt = Runtime.getRuntime();
      
      // The file name comes from the millisecond clock, and the path is relative, so the file
      // lands in the process working directory.
      fileScript = new File(System.currentTimeMillis() + ".ascpt");
      // Macros are expanded against the handler and item before writing. A ParseException from
      // this call ends up in the catch below.
      LUtil.writeFile(fileScript, CorbitMacroUtil.parseMacroText(getScript(), null, handler, item), null, false);
      
      rgstrParameter = new String[2];
      rgstrParameter[0] = "osascript";
      rgstrParameter[1] = fileScript.getPath();
      
      // Passing an array means no shell is involved, so the script path stays a single argument
      // even if it contains spaces.
      process = rt.exec(rgstrParameter);
      
      // Standard output is read on its own thread so the child process cannot stall on a full pipe
      // while waitFor blocks.
      outputReader = new ProcessReader("Process output reader", new BufferedReader(new InputStreamReader(process.getInputStream())));
      outputReader.start();
      // The error stream is drained, but its text is never kept.
      new ProcessReader("Process error reader", new BufferedReader(new InputStreamReader(process.getErrorStream()))).start();
      
      iProcessOutput = process.waitFor();
      if (outputReader != null)
      {
        // The collected output is read only after this call returns.
        LUtil.interruptAndWait(outputReader);
        
        strRes = outputReader.getString();
      }
      // For an action named "Conv" that exits normally, this sets "ScriptProcessResult-Conv" to
      // "0".
      handler.setStrongBucketValue("ScriptProcessResult-" + getName(), new BucketString("" + iProcessOutput));
      handler.setStrongBucketValue("ScriptResult-" + getName(), new BucketString(strRes));
      
      // Reached only when no step above has thrown.
      lstResult.add(new ConnectorItemPair("passon", item));
    }
    catch (Exception e)
    {
      log(Level.SEVERE, "Could not execute script", e);
    }
    // Runs after both success and failure.
    if (fileScript != null) {
      LUtil.delete(fileScript, null);
    }
    rgstrParameter = null;
    fileScript = null;
    
    rt = null;
    process = null;
    

    outputReader = null;
    strRes = null;
    return lstResult;
  }
  
  /**
   * Daemon thread in the application's main thread group. It appends each line of its reader to a
   * StringBuffer, whose methods are synchronized, so another thread can call getString. Read
   * errors end the loop silently, and the reader is closed in every case.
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
          // Lines are joined with "\n" and no trailing newline. For example, "a" and "b" give
          // "a\nb", and no output gives "".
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
