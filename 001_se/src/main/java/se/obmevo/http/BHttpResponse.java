package se.obmevo.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.Charsets;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import se.obmevo.core.LUtil;

/**
 * Response from HTTP request with format helpers
 */
public class BHttpResponse
{
  private CloseableHttpResponse mresponse;


  /**
   * Creates a Obmevo HTTP response instance from Apache response
   * @param response Apache response
   */
  public BHttpResponse( CloseableHttpResponse response )
  {
    mresponse = response;
  }


  /**
   * Closes this HTTP response
   */
  public void close()
  {
    // Close errors are ignored, so close can be called on a missing or already closed response.
    try{ if( getRawResponse() != null ){ getRawResponse().close(); }} catch( Exception e ){}
  }


  /**
   * Gets a JSON object construction from an HTTP response.
   * 
   * @return JSON object.
   * @throws IOException See Apache HTTP for causes.
   */
  public JSONObject getJSON() throws IOException
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    JSONObject            json   = null;

    // Reads the whole entity into memory; a non-repeatable entity can be read only once, so call
    // only one of the reading methods.
    mresponse.getEntity().writeTo( output );

    // The body is always decoded as UTF-8, whatever charset the response declares.
    json = new JSONObject( output.toString( "UTF-8" ));

    return( json );
  }


  /**
   * Gets a JSON array construction from an HTTP response.
   * 
   * @return JSON array.
   * @throws IOException See Apache HTTP for causes.
   */
  public JSONArray getJSONArray() throws IOException
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    JSONArray             json   = null;

    mresponse.getEntity().writeTo( output );

    json = new JSONArray( output.toString( "UTF-8" ));

    return( json );
  }


  /**
   * Gets the Apache response.
   * 
   * @return Apache response.
   */
  public CloseableHttpResponse getRawResponse()
  {
    return( mresponse );
  }


  /**
   * Gets the text in the response.
   * 
   * @return Response text.
   * @throws IOException See Apache HTTP for causes.
   */
  public String getRawText() throws IOException
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    mresponse.getEntity().writeTo( output );
    return( output.toString( "UTF-8" ));
  }


  /**
   * Gets a XMLDocument object from the HTTP response.
   * 
   * @return XMLDocument object.
   * @throws IOException See Apache HTTP for causes.
   */
  public Document getXMLDocument() throws IOException
  {
    File    fileTmp         = null;
    Document doc             = null;
    String strFile;

    // The body is written to a temporary file first, so each charset below can reread the same
    // bytes.
    fileTmp = LUtil.createTempFile("Obmevo-HTTP", ".xml");
    fileTmp.deleteOnExit();

    writeToFile( fileTmp );

    // Charsets are tried in this order and the first that gives a document wins. ISO-8859-1
    // decodes any byte sequence, so later entries are reached only when parsing fails.
    List<Charset> lstCharset = Arrays.asList( Charsets.UTF_8, Charsets.UTF_16LE, Charsets.UTF_16BE, Charsets.UTF_16, Charsets.ISO_8859_1, Charsets.US_ASCII, Charset.defaultCharset() );

    for( Charset charset : lstCharset )
    {
      try{ strFile = LUtil.readFile( fileTmp, charset.name());
        doc = LUtil.getXMLDocument( strFile, charset.name() );
      } catch( Exception e ){
        e.printStackTrace();
      }
      
      if( doc != null )
      {
        break;
      }
    }

    // The temporary file is removed here; deleteOnExit only covers an exit before this point.
    if( fileTmp != null )
    {
      LUtil.delete( fileTmp, null );
    }

    fileTmp         = null;
    lstCharset = null;
    strFile     = null;

    return( doc );
  }


  /**
   * Writes contents of response to a file.
   * 
   * @return This.
   * @throws IOException See Apache HTTP for causes.
   */
  public BHttpResponse writeToFile( String strFilePath ) throws IOException
  {
    return( writeToFile( new File( strFilePath )));
  }


  /**
   * Writes contents of response to a file.
   * 
   * @return This.
   * @throws IOException See Apache HTTP for causes.
   */
  public BHttpResponse writeToFile( File file ) throws IOException
  {
    // The stream is not closed if writing throws.
    FileOutputStream out = new FileOutputStream( file );

    mresponse.getEntity().writeTo( out );
    out.close();
    return( this );
  }
}
