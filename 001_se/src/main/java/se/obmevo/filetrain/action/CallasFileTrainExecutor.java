/*
 * Runs a Callas toolbox command for a file item and then sorts the files that the run leaves in a
 * result folder. The public postHandle lists the folder's non-hidden files and passes each one,
 * with its index and the total count, to the private postHandle. That method picks a target in the
 * configured store and then moves the file there, records it in the shared result data, or deletes
 * it. It adds the target path to the response in every case. mmod, mhandling and mlog are read
 * here but not declared in this class, and log messages are dropped when mlog is null.
 */
package se.obmevo.filetrain.action;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.external.pdftoolbox.CallasException;
import se.obmevo.external.pdftoolbox.CallasExecutor;
import se.obmevo.external.pdftoolbox.CallasPDFToolbox;
import se.obmevo.external.pdftoolbox.CallasResponse;
import se.obmevo.external.pdftoolbox.CallasResultFile;
import se.obmevo.util.LFileUtil;

import unnamed.ActionModel;
import unnamed.HandlingModel;

public abstract class CallasFileTrainExecutor extends CallasExecutor implements LogListener
{
  /**
   * Delegates the run to executeC with the action's command and a macro parser built from the item
   * and the handling model; this object fills two of the argument slots.
   */
  public CallasResponse execute( CallasPDFToolbox cpt, IFileItem item, ActionModel am, HandlingModel hm ) throws IOException, CallasException
  {
    return( cpt.executeC( cpt, this, item, am.getMCommand(), ActionUtil.getMacroParser( item, hm, false ), this ));
  }


  /**
   * Returns the first name in the target's folder that does not exist yet, splitting at the last
   * dot so the counter goes before the extension. The counter starts at 2: with prefix _version_,
   * an existing report.pdf leads to report_version_2.pdf, then report_version_3.pdf. A null prefix
   * gives report2.pdf, and a target that does not exist is returned unchanged.
   */
  protected File getUniqueFile( File fileTarget, String strDuplicatePrefix )
  {
    File fileResult = fileTarget;

    String strFileName = fileResult.getName();
    int iIndex = strFileName.lastIndexOf( "." );
    String strStem     = iIndex == -1 ? strFileName : strFileName.substring( 0, iIndex );
    String strSuffix   = ((iIndex == -1) ? "" : strFileName.substring( iIndex ));
    int iVersion      = 1;

    log( Level.FINER, "Post handle gets unique file name for " + fileResult.getName() );

    while( fileResult.exists())
    {
      fileResult  = new File( fileResult.getParentFile(), strStem + (strDuplicatePrefix == null ? "" : strDuplicatePrefix) + (++iVersion) + strSuffix );
    }

    log( Level.FINER, "Post handle unique file name for " + strFileName + " is "  + fileResult.getName());

    strFileName = null;
    strStem     = null;
    strSuffix   = null;

    return( fileResult );
  }


  @Override
  public boolean isLogging( Level lvl )
  {
    return( mlog != null && mlog.isLogging( lvl ));
  }


  @Override
  public void log( Level lvl, String strMessage )
  {
    log( lvl, strMessage, null );
  }


  @Override
  public void log( Level lvl, String strMessage, Throwable throwable )
  {
    if( mlog != null )
    {
      mlog.log( this, lvl, strMessage, throwable );
    }
  }


  /**
   * Any exception from the move becomes a CallasException with code 203 and the target path.
   */
  protected void moveFile( File fileSource, IFileItem fileResult ) throws CallasException
  {
    log( Level.FINER, "Post handle moving temporary result to final result: " + fileSource.getPath() + " to " + fileResult.getFilePath());

    try
    {
      LFileUtil.move(new FileItem(fileSource), fileResult, false, this);
    }
    catch( Exception e )
    {
      throw new CallasException( 203, fileResult.getFilePath());
    }
    log( Level.FINER, "Post handle moved file: " + fileResult.getFilePath() + ", size: " +  fileResult.fileSize());
  }


  @Override
  public void postHandle( IFileItem fileSource, File fileResultFolder, CallasResponse response, LogListener log ) throws CallasException
  {
    // File.list returns null when the folder is not a directory or cannot be read, and the loop
    // then handles zero files.
    String[] rgstrResult           = fileResultFolder.list();
    // One result setup is parsed and shared by all files, so model changes made for one file are
    // seen by later files and serialized with them.
    CallasResultFile resultdata    = CallasResultFile.formatFromXML( mmod.getProp( "actionResultSetup" ));
    List<File>                 vFileToHandle = new ArrayList<File>();
    File                       fileTmp     = null;

    log( Level.FINE, "Post handle: " + fileResultFolder.getPath());

    for( int i = 0, iLength = rgstrResult == null ? 0 : rgstrResult.length; i < iLength; i++ )
    {
      fileTmp = new File( fileResultFolder, rgstrResult[ i ] );
      // Hidden files are neither handled nor counted in the total passed on.
      if( fileTmp.isHidden() == false )
      {
        vFileToHandle.add( fileTmp );
      }
    }

    // File.list gives no fixed order, so which file gets index 0 and keeps its plain name is not
    // fixed either.
    for( int i = 0, iFileCount = vFileToHandle.size(); i < iFileCount; i++ )
    {
      postHandle( fileSource, vFileToHandle.get( i ), resultdata, i, iFileCount, response );
    }

    rgstrResult = null;
    resultdata  = null;
    vFileToHandle = null;
    fileTmp     = null;
  }



  private void postHandle( IFileItem fileSource, File fileTemporary, CallasResultFile resultdata, int iIndex, int iTotalCount, CallasResponse response ) throws CallasException
  {
    StStoreFolder     storeFolder = ActionSetupUtil.getResultStore( mmod.getAction(), mhandling.getStoreParent(), mlog );
    FileItem fileResult  = null;
    String           strFileName = fileTemporary.getName();
    int              iDotIndex   = strFileName.lastIndexOf( "." );

    String strStem     = iDotIndex == -1 ? strFileName : strFileName.substring( 0, iDotIndex );
    String strSuffix   = ((iDotIndex == -1) ? "" : strFileName.substring( iDotIndex ));

    log( Level.FINE, "Post handle temporary file: " + fileTemporary.getPath() + ", size: " + fileTemporary.length());

    // The result counts as kept when the setup has no action result, flags keep-all, or the
    // always-postprocess setting is "true" in any case; otherwise the response gets
    // ERROR_NO_RESULT.
    if((resultdata.getActionResult() == null || resultdata.getActionResult().isFlagged( CallasResultFile.FLAG_RESULT_KEEP_ALL ) || "true".equalsIgnoreCase((String)mmod.getProperty( ActionSetupMap.PROPERTY_SETTING_ALWAYS_POSTPROCESS ))) == false )
    {
      response.setResultCode( CallasToolbox.ERROR_NO_RESULT, "All results were removed by callas setup. Please verify results." );
    }

    // Any error, including the one set just above, ends up with ERROR_NO_RESULT and this message.
    if( response.hasError())
    {
      response.setResultCode( CallasToolbox.ERROR_NO_RESULT, "Callas did not return a result file." );
    }

    if( response.hasError() && storeFolder.isErrorStore())
    {
      fileResult  = new FTFile((FTFile)storeFolder.getStorePath(), strStem + strSuffix );

      // Only the first file of a multi-file result keeps its plain name; later ones get a
      // _version_ counter that skips existing names.
      if( iTotalCount > 1 && iIndex > 0 )
      {
        fileResult = new FileItem( getUniqueFile( fileResult, "_version_" ));
      }

      moveFile( fileTemporary, fileResult );
      mlog.log( this, Level.WARNING, "Moved " + fileTemporary.getPath() + " to " + fileResult.getFilePath() + " (" + fileResult.fileSize() + ")" );
    }
    else
    if( response.hasError() == false && storeFolder.isResultStore())
    {
      fileResult  = new FTFile((FTFile)storeFolder.getStorePath(), strStem + strSuffix );

      if( iTotalCount > 1 && iIndex > 0 )
      {
        fileResult  = new FileItem( getUniqueFile( fileResult, "_version_" ));
      }

      addTempResult( fileTemporary, fileResult );
      moveFile( fileTemporary, fileResult );
      mlog.log( this, Level.FINE, "Moved " + fileTemporary.getPath() + " to " + fileResult.getFilePath() + " (" + fileResult.fileSize() + ")" );
    }
    else
    {
      // Reached on an error without an error store, or on no error without a result store.
      fileResult  = new FTFile((FTFile)storeFolder.getStorePath(), strStem + strSuffix );

      if( resultdata != null )
      {
        CallasResultFile.FileModel model = resultdata.getFileModel( strFileName );

        // Same keep test as above; when it holds, the file is only recorded in its model as kept,
        // with its temporary location, and is not moved.
        if( resultdata.getActionResult() == null || resultdata.getActionResult().isFlagged( CallasResultFile.FLAG_RESULT_KEEP_ALL ) || "true".equalsIgnoreCase((String)mmod.getProperty( ActionSetupMap.PROPERTY_SETTING_ALWAYS_POSTPROCESS )))
        {
          if( model == null )
          {
            model = resultdata.addFileModel( strFileName, false, fileResult.getFilePath(), null, null, null, null );
          }
          model.setFileResult( fileTemporary );
          model.setKeep( true );
          model.setResultName( fileResult.getFilePath());
        }
        else
        if( model == null )
        {
          // A file without a model is recorded with keep false and stays where it is.
          model = resultdata.addFileModel( strFileName, false, fileResult.getFilePath(), null, null, null, null );
          model.setResultName( fileResult.getFilePath());
        }
        else
        if( model != null && model.getFlag( CallasResultFile.FLAG_RESULT_KEEP ))
        {
          // This counter comes from the index rather than from existing files: index 2 gives
          // name_version_3.pdf. If FTFile throws ParseException, the plain name stays.
          if( iTotalCount > 1 && iIndex > 0 )
          {
            try{ fileResult  = new FTFile( fileResult.getParent(), strStem + "_version_" + (iIndex+1) + strSuffix ); } catch( ParseException pe ){}
          }
          model.setResultName( fileResult.getFilePath());
          model.setKeep( true );
          model.setFileResult( fileTemporary );
          addTempResult( fileTemporary, fileResult );
          moveFile( fileTemporary, fileResult );
        }
        else
        {
          // A deletion failure is only logged, and the target path is still added to the response
          // below.
          if( fileTemporary != null && fileTemporary.exists())
          {
            try
            {
              LFileUtil.delete( fileTemporary, null );
              mlog.log( this, Level.FINEST, "Action removed temporary folder " + fileTemporary.getPath() + "." );
              fileTemporary = null;
            }
            catch( Exception e )
            {
              mlog.log( this, Level.WARNING, "Action post handler could not delete temporary file " + fileTemporary.getPath() + ".", e );
            }
          }
        }

        // After each file, the whole result data is written to LOCATION_FILENAME in the store
        // path; the log line follows only a non-null return.
        if( resultdata.serializeTo( new File( storeFolder.getStorePath().getFilePath(), CallasResultFile.LOCATION_FILENAME )) != null )
        {
          mlog.log( this, Level.FINE, "Serialized post handle result status in: " + new File( storeFolder.getStorePath().getFilePath(), CallasResultFile.LOCATION_FILENAME ));
        }
      }
    }

    response.addResultFilePath( fileResult );

    strFileName = null;
    strStem     = null;
    strSuffix   = null;
  }
}
