/*
 * Lists the clipping path names stored in an image's Photoshop resources by running exiftool with
 * a temporary config file. The config is written to disk, exiftool's output is parsed line by
 * line, and the config is deleted whatever happens. Any failure is printed and yields the names
 * collected so far, possibly none.
 */
package se.obmevo.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.ProcessResponse;
import se.obmevo.core.LUtil;

public class LImageUtil {
	public static List<String> getClippingPaths (IFileItem fileTmp, LogListener logger) {
		List<String> lstClippingPath = new ArrayList<String> ();
		
		List<String> lstCommand = new ArrayList<String> ();
		ProcessResponse response = null;
		String strOut = null;
		String strTmp = null;
		File fileConfig = null;
		
		
		try {
			strTmp = "%Image::ExifTool::Shortcuts::UserDefined = (\n" +
			"PhotoshopPaths => [\n" + 
			"map {\n" + 
			"sprintf \"Path%x\", $_\n" + 
			"} (0x7d0 .. 0xbb5)\n" + 
			"]\n" + 
			");\n" + 
			"\n" + 
			"\n" + 
			"%Image::ExifTool::UserDefined = (\n" + 
			"'Image::ExifTool::Photoshop::Main' => {\n" + 
			"map {\n" + 
			"$_ => {\n" + 
			"Name => sprintf(\"Path%x\", $_),\n" + 
			"Flags => [ qw( Writable\n" + 
			"Protected\n" + 
			"SetResourceName) ],\n" + 
			"ValueConv => '$val =~ m{/#(.*?)#/$}s ? $1 : \"<none>\"'\n" + 
			"}\n" + 
			"} (0x7d0 .. 0xbb5)\n" + 
			"}\n" + 
			");";
			
			fileConfig = LUtil.createTempFile("LS-image-", ".cfg");
			LUtil.writeFile(fileConfig, strTmp, "UTF-8", false);

			lstCommand.clear ();
			// Built as one command string with the executable and both paths quoted, so paths
			// containing spaces stay single arguments.
			lstCommand.add (
					new StringBuilder("\"")
					.append (LUtil.getExternalToolManager().getExternalTool("exiftool").getExecutablePath())
				    .append ("\" ")
					.append (" -config \"")
					.append (fileConfig.getPath())
					.append ("\"")
				    .append (" -PhotoshopPaths")
				    .append (" \"").append (fileTmp.getFilePath()).append ("\"").toString());
			
			response = LUtil.runCommandInFile(logger, lstCommand);
			
			strOut = response.getOutput();
			
			// Each pass takes the value after the next " : " up to the end of its line. Output
			// "Path7d0 : Outline\nPath7d1 : Mask" gives "Outline", then "Mask", after which no " :
			// " is left.
			while (strOut.indexOf(" : ") != -1) {
				strTmp = strOut.substring(strOut.indexOf(" : ") + 3).trim();
				strOut = strTmp;
				strTmp = strOut.substring(0, (strOut.indexOf ("\n") == -1 ? strOut.length() : strOut.indexOf ("\n")));
				lstClippingPath.add (strTmp);
				// With no newline left, strOut remains the last value, so the loop ends unless
				// that value itself contains " : ".
				if (strOut.indexOf ("\n") != -1) {
					strOut = strOut.substring(strOut.indexOf ("\n")).trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace ();
		} finally {
			// Runs on success and failure alike, so the temporary config is removed even when
			// exiftool fails.
			if (fileConfig != null) {
				LUtil.delete (fileConfig, logger);
			}
		}
		
		lstCommand = null;
		response = null;
		strOut = null;
		strTmp = null;
		fileConfig = null;
		
		return lstClippingPath;
	}

}
