/*
 * Reads EXIF image file directories from a local file through the imagero reader library. It
 * extracts single values from them by calling a getter method whose name is given at run time.
 * readExif opens and closes its input itself, and getExif works on the array that readExif
 * returns.
 */
package se.obmevo;

import com.imagero.reader.IOParameterBlock;
import com.imagero.reader.ImageProcOptions;
import com.imagero.reader.MetadataUtils;
import com.imagero.reader.tiff.IFDGetter;
import com.imagero.reader.tiff.ImageFileDirectory;
import com.imagero.reader.tools.IOUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ExifUtil
{
	/**
	 * Each resource is closed inside its own try, so one failure does not stop the rest. readExif
	 * passes null options, so only the parameter block is closed.
	 */
	private static void close(IOParameterBlock iopb, ImageProcOptions options)
	{
		try { if (options != null && options.getImageFile() != null && options.getImageFile().getInput() != null) options.getImageFile().getInput().close(); } catch (Exception ex) {}
		try { if (options != null && options.getImageFile() != null) options.getImageFile().close(); } catch (Exception ex) {}
		try { if (options != null && options.getImageReader() != null) options.getImageReader().close(); } catch (Exception ex) {}
		try { IOUtils.closeStream(iopb); } catch (Exception ex) {}
	}
	
	public static String getExif(ImageFileDirectory [] rgifd, String strGetMethod) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException
	{
		String strResult = null;
		IFDGetter getter = null;
		Method mth = null;
		Object objResult = null;

		// Every directory is queried, and each non-null result overwrites the previous one, so the
		// last directory with a value wins. A null array returns null, and a getter lacking the
		// named public method throws NoSuchMethodException.
		int iLength = rgifd == null ? 0 : rgifd.length;
		for (int i=0; i < iLength; i++)
		{
			getter = rgifd[i].get;
			mth = getter.getClass().getMethod(strGetMethod);
			objResult = mth.invoke(getter);
			if (objResult != null)
			{
				if (objResult instanceof Object[])
					strResult = Arrays.deepToString((Object[]) objResult);
				else if (objResult.getClass().isArray())
				{
					// A primitive array is wrapped so that deepToString can format it, then the
					// outer brackets are cut off. Example: int[]{1, 2} gives "[[1, 2]]" and then
					// "[1, 2]".
					String strWrapped = Arrays.deepToString(new Object[] { objResult });
					strResult = strWrapped.substring(1, strWrapped.length() - 1);
				}
				else
					strResult = objResult.toString();
			}
		}
		
		getter = null;
		mth = null;
		objResult = null;
		
		return strResult;
	}
	
	public static ImageFileDirectory [] readExif(IFileItem file) throws IOException
	{
		IOParameterBlock iopb = null;
		ImageFileDirectory [] rgifd = null;
		
		try
		{
			iopb = new IOParameterBlock(file.getLocalFile());
			rgifd = MetadataUtils.getExif(iopb);
		}
		catch (IOException ex)
		{
			throw ex;
		}
		finally
		{
			try { close(iopb, null); } catch (Exception ex) {}
		}
		
		iopb = null;
		
		return rgifd;
	}
}
