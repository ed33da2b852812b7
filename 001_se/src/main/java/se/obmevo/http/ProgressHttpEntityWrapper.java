package se.obmevo.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.event.EventListenerList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import se.obmevo.core.ProgressListener;

/**
 * Progress of an HTTP upload
 */
public class ProgressHttpEntityWrapper extends HttpEntityWrapper
{
  public ProgressHttpEntityWrapper( final HttpEntity entity )
  {
    super( entity );
  }


  /**
   * Adds a listener to the progress monitor of this upload
   * @param listener Progress listener
   */
  public void addProgressListener( ProgressListener listener )
  {
    // The list can be null after deserialization because the field is transient, so it is created
    // on demand.
    if( mlistenerList == null )
    {
      mlistenerList = new EventListenerList();
    }
    mlistenerList.add( ProgressListener.class, listener );
  }


  /**
   * Triggers a progress event
   * 
   * @param lSent Amount of bytes sent
   */
  protected void fireProgress( final long lSent )
  {
    // EventListenerList stores pairs of class and listener, hence the step of two and the type
    // check on the even entry.
    Object[] rglistener = mlistenerList.getListenerList();

    for( int i = 0; i < rglistener.length - 1; i += 2 )
    {
      if( rglistener[ i ] == ProgressListener.class )
      {
        ((ProgressListener) rglistener[ i + 1 ]).progress( this, lSent, getContentLength() );
      }
    }
    rglistener = null;
  }


  /**
   * Remove a listener to the progress monitor of this upload
   * @param listener Progress listener
   */
  public void removeProgressListener( ProgressListener listener )
  {
    // Creating the list here only avoids a null list; nothing is removed from a new list.
    if( mlistenerList == null )
    {
      mlistenerList = new EventListenerList();
    }
    mlistenerList.remove( ProgressListener.class, listener );
  }


  /**
   * Signals progress 
   * @param lSent Amount of bytes sent
   */
  public void sent( long lSent )
  {
    fireProgress( lSent );
  }


  /**
   * Counting output stream for upload
   */
  public static class CountingOutputStream extends FilterOutputStream
  {
    /**
     * Counts bytes passed on to the wrapped stream and reports the running total after every
     * write.
     */
    private final ProgressHttpEntityWrapper mlistener;
    private               long             mlSent;

    /**
     * Creates a new counting output stream
     * 
     * @param out Stream where output is counted
     * @param listener Progress listener to monitor count
     * @param lTotal Max length 
     */
    public CountingOutputStream( final OutputStream out, final ProgressHttpEntityWrapper listener, long lTotal )
    {
      // lTotal is not stored; the total is read from the entity when progress is fired.
      super( out );
      mlistener = listener;
      mlSent    = 0;
    }

    @Override
    public void write( byte[] b, int off, int len ) throws IOException
    {
      out.write( b, off, len );
      mlSent += len;
      mlistener.sent( mlSent );
    }

    @Override
    public void write( int b ) throws IOException
    {
      out.write( b );
      mlSent++;
      mlistener.sent( mlSent );
    }
  }


  @Override
  public void writeTo( final OutputStream out ) throws IOException
  {
    // A stream that already counts is used as it is, so the same bytes are not counted twice.
    wrappedEntity.writeTo( out instanceof CountingOutputStream ? out : new CountingOutputStream( out, this, getContentLength() ));
  }
  

  /**
   * List of progress listeners
   */
  protected transient  EventListenerList mlistenerList = new EventListenerList();
}
