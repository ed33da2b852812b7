/*
 * Converts images for handled items by writing batch or shell scripts that call exiftool and
 * ImageMagick on temporary copies of the source file. handleItem reads the portrait or landscape
 * settings, measures the image with getImageDimension when it needs to, and turns the min/max
 * limits into width and height scale factors. It passes those factors to convertImage as
 * percentages. convertImage builds an exiftool line that sets the resolution tags and asks
 * writeIMConfig for the ImageMagick arguments, which may call getClippingGeometry to get a crop.
 * It then runs the scripts, with ProcessReader threads draining their output, and getResultFiles
 * moves the single or page-numbered temp output to the real destination.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.FileSizeUnit;
import com.pelbera.util.LogUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.apache.batik.parser.AWTPathProducer;
import org.apache.batik.parser.PathParser;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.ProcessResponse;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;
import se.obmevo.external.ImageMagick;

/**
 * The settings all come from ActionImageMagickModel getters. handleItem is the entry point, and it
 * returns either one passon pair or an empty list.
 */
public class ServerActionImageMagick
	extends ActionImageMagickModel
	implements ServerAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * Holds a number from 0 to 2999 as text, set at the start of each convertImage call and used
	 * in temp file prefixes. getImageDimension reads it too, so before any conversion its prefix
	 * holds the text null.
	 */
	private String mstrTempID;


	public ServerActionImageMagick() {
	}


	/**
	 * Converts an image.
	 */
	public Object[] convertImage(HandlingModel handler, File fileSource, File fileDestination, IItemWrapper item, double dWScale, double dHScale, int iResolution, boolean fResample, boolean fChangePhotoshopResolution)
		throws IOException, ParseException, InterruptedException
	{
		Process proc = null;
		ProcessReader outputReader = null, errorReader = null;
		String strOut = null, strErr = null;
		File fileProcess = null, fileProcess2 = null;
		String strFileContent = null, strResolution = "";
		File fileTmpSource = null, fileTmpDestination = null;

		double[] rgdCurrentRes = null;
		String strIMConf = null;
		List<File> vfileResult = new ArrayList<File>();
		Object[] rgobjResult = null;

		// (int)(Math.random()*3000) yields 0 to 2999, which only tags the temp file names of this
		// call.
		mstrTempID = (int)(Math.random()*3000)+"";

		// Run the process on copies of source and destination
		// and move them over afterwards
		fileTmpSource = LUtil.createTempFile("L-img-"+mstrTempID, LUtil.string2safeFileName(fileSource.getName()));
		// Both temp names keep the original file names, made file-safe, so their suffixes survive;
		// writeIMConfig compares these suffixes, and ImageMagick picks the output format from the
		// destination suffix.
		fileTmpDestination = LUtil.createTempFile("L-img2-"+mstrTempID, LUtil.string2safeFileName(fileDestination.getName()));

		handler.log(Level.FINER, "Copies "+fileSource.getPath()+" ("+fileSource.length()+" bytes) to temp file "+fileTmpSource.getPath());

		// Copies file to temp source
		LUtil.copy(fileSource, fileTmpSource);

		try {
			strResolution = "";
			// The current resolution is read first because an iResolution of -1 means keep it, and
			// the Photoshop tags are then rewritten with the values read.
			if (fChangePhotoshopResolution) {
				// Exiftool changes the file, so it runs as a separate step
				rgdCurrentRes = getCurrentResolution(handler, fileTmpSource);
				// getCurrentResolution returns null when either axis is not positive.
				if (rgdCurrentRes == null) {
					handler.log(Level.SEVERE, "Could not get current resolution");
					throw new IOException("Could not get resolution");
				}

				handler.log(Level.FINE, "Current resolution: "+rgdCurrentRes[0]+" x "+rgdCurrentRes[1]);

				// Builds one exiftool command line. The Photoshop tags get iResolution, or the
				// current value when it is -1. The JFIF and EXIF tags are set only when a
				// resolution is given and both scales are -1. For example, iResolution 300 with no
				// scaling sets all three tag pairs to 300, while iResolution -1 writes only the
				// Photoshop pair, for example 72 x 72 as read from the file. The trailing newline
				// lets another command follow in the same script.
				strResolution = CorbitServer.getExternalToolManager().getExternalTool("exiftool").getExecutablePath()+" "+
						((fChangePhotoshopResolution
							? // Photoshop resolution
								" -Photoshop:XResolution="+(iResolution == -1 ? rgdCurrentRes[0] : iResolution)+
											" -Photoshop:YResolution="+(iResolution == -1 ? rgdCurrentRes[1] : iResolution)+
											" "
							: "")+

						// JPEG resolution
						(
							(iResolution != -1
								&& dWScale == -1
								&& dHScale == -1)
							? " -jfif:XResolution="+iResolution+" -jfif:YResolution="+iResolution
							: "")
						+
						// EXIF resolution
						(
							(iResolution != -1
								&& dWScale == -1
								&& dHScale == -1)
							? " -XResolution="+iResolution+" -YResolution="+iResolution
							: "")
						)+" "+
						'"'+fileTmpSource.getPath()+'"'+"\n";
			}

			// An empty result skips the ImageMagick step; otherwise the arguments already hold the
			// quoted source, the options and the quoted destination with a newline.
			strIMConf = writeIMConfig(handler, fileTmpSource, fileTmpDestination, item, dWScale, dHScale, iResolution, fResample);

			// On Windows both tools run from one batch file with the exiftool line first, so
			// ImageMagick reads the temp source after it has been retagged.
			if (LUtil.WIN) {
				fileProcess = LUtil.createTempFile("L-img-"+mstrTempID, LUtil.string2safeFileName(fileSource.getName())+".bat");

				strFileContent = strResolution;
				if (strIMConf.length() > 0) {
					strFileContent += '"'+CorbitServer.getExternalToolManager().getExternalTool("imagemagick").getExecutablePath()+'"'+" "+strIMConf;
				}
				// An empty script means neither tool has work, and the temp source is then moved
				// unchanged to the temp destination.
				if (strFileContent.length() > 0) {
					LUtil.writeFile(fileProcess, strFileContent, "UTF-8", false);

					handler.log(Level.FINER, "Runs script<br /><i>"+strFileContent+"</i>");

					proc = Runtime.getRuntime().exec(new String[]{fileProcess.getPath()});

					// Output and error are read on their own threads, so a full pipe cannot stall
					// the child before waitFor returns.
					outputReader = new ProcessReader("output", new BufferedReader(new InputStreamReader(proc.getInputStream())));
					errorReader = new ProcessReader("error", new BufferedReader(new InputStreamReader(proc.getErrorStream())));
					outputReader.start();
					errorReader.start();

					// The exit code is only logged and a non-zero value does not stop the flow; a
					// missing output shows up later as an empty result list, which handleItem
					// turns into an error.
					int iProcessOutput = proc.waitFor(); // Indicates termination
					handler.log(Level.FINER, "Script done: "+iProcessOutput);

					if (strIMConf.length() <= 0) {
						// If no ImageMagick config specified we only run exiftool and
						// need to move result from input to output location, otherwise
						// image magick will do this as destination file is specified
						// in the config.
						LUtil.move(fileTmpSource, fileTmpDestination);

						handler.log(Level.FINE, "File only processed in exiftool, destination: "+fileTmpDestination.length()+" bytes");
					}
				}
				else {
					// No imagemagick or exiftool, just move source to destination
					LUtil.move(fileTmpSource, fileTmpDestination);

					handler.log(Level.FINE, "File moved to output, no process setup, destination: "+fileTmpDestination.length()+" bytes");
				}
			}
			else {
				// On other systems the ImageMagick script name is reserved here, and exiftool and
				// ImageMagick run as two separate scripts, exiftool first.
				fileProcess = LUtil.createTempFile("L-img-"+mstrTempID, LUtil.string2safeFileName(fileSource.getName())+".sh");

					// Exiftool will change attributes in file
				if (strResolution.length() > 0) {
					// exiftool gets its own bash script, which runs to completion here before
					// ImageMagick reads the retagged temp source.
					fileProcess2 = LUtil.createTempFile("L-img2-"+mstrTempID, LUtil.string2safeFileName(fileSource.getName())+".sh");

					strFileContent = "#!/bin/bash\n\n";
					strFileContent += strResolution;
					LUtil.writeFile(fileProcess2, strFileContent, "UTF-8", false);

					handler.log(Level.FINER, "Changes execution mode on shell script"+fileProcess2.getPath());

					proc = Runtime.getRuntime().exec(new String[] {"chmod", "a+x", fileProcess2.getPath().replaceAll(" ", "\\ ")});
					// waitFor makes sure chmod a+x has finished before the script is started
					// directly by its path, where the shebang line picks the shell.
					int iProcessOutput = proc.waitFor();

					handler.log(Level.FINER, "Runs shell script for image<br ><i>"+strFileContent+"</i>");

					proc = new ProcessBuilder(fileProcess2.getPath()).start();

					outputReader = new ProcessReader("output", new BufferedReader(new InputStreamReader(proc.getInputStream())));
					errorReader = new ProcessReader("error", new BufferedReader(new InputStreamReader(proc.getErrorStream())));
					outputReader.start();
					errorReader.start();

					iProcessOutput = proc.waitFor(); // Indicates termination

					// The readers are drained now because the same variables are reassigned for
					// the ImageMagick run below, and this output would otherwise be lost.
					if (outputReader != null) {
						LUtil.interruptAndWait(outputReader);
						strOut = outputReader.getString();
					}
					if (errorReader != null) {
						LUtil.interruptAndWait(errorReader);
						strErr = errorReader.getString();
					}
					handler.log(Level.FINER, "Shell script for resolution change done: "+iProcessOutput);
					handler.log(Level.FINER, "Resolution process output: "+strOut);

					if (strErr != null && !strErr.isEmpty()) {
						handler.log(Level.FINER, "Resolution process error: "+strErr);
					}
				}

				if (strIMConf.length() > 0) {
					// The ImageMagick script runs under tcsh, unlike the bash exiftool script
					// above.
					strFileContent = "#!/bin/tcsh\n\n";
					strFileContent += '"'+CorbitServer.getExternalToolManager().getExternalTool("imagemagick").getExecutablePath()+'"'+" "+strIMConf;
					LUtil.writeFile(fileProcess, strFileContent, "UTF-8", false);

					handler.log(Level.FINER, "Changes execution mode on ImageMagick script "+fileProcess.getPath());

					proc = Runtime.getRuntime().exec(new String[] {"chmod", "a+x", fileProcess.getPath().replaceAll(" ", "\\ ")});
					int iProcessOutput = proc.waitFor();

					handler.log(Level.FINER, "Runs shell script for ImageMagick");

					proc = new ProcessBuilder(fileProcess.getPath()).start();

					outputReader = new ProcessReader("output", new BufferedReader(new InputStreamReader(proc.getInputStream())));
					errorReader = new ProcessReader("error", new BufferedReader(new InputStreamReader(proc.getErrorStream())));
					outputReader.start();
					errorReader.start();

					iProcessOutput = proc.waitFor(); // Indicates termination
					handler.log(Level.FINER, "Shell script for ImageMagick done: "+iProcessOutput+"\nFile content:\n"+strFileContent);
				}
				else {
					// No imagemagick config, just move source to destination
					LUtil.move(fileTmpSource, fileTmpDestination);

					// The log tells whether exiftool had already retagged the file that was just
					// moved.
					if (strResolution.length() > 0) {
						handler.log(Level.FINE, "File only processed in exiftool, destination: "+fileTmpDestination.length()+" bytes");
					}
					else {
						handler.log(Level.FINE, "File moved to output, no process setup, destination: "+fileTmpDestination.length()+" bytes");
					}
				}
			}

			// Collect process output
			if (outputReader != null) {
				// interruptAndWait ends the reader threads of whichever script ran last, and
				// getString returns the lines they collected; if no process ran, both strings stay
				// null.
				LUtil.interruptAndWait(outputReader);
				strOut = outputReader.getString();
			}
			if (errorReader != null) {
				LUtil.interruptAndWait(errorReader);
				strErr = errorReader.getString();
			}

			handler.log(Level.FINER, "Process output: "+strOut);

			if (strErr != null && !strErr.isEmpty()) {
				handler.log(Level.FINER, "Process error: "+strErr);
			}

			// Move tmp destination to real destination
			vfileResult = getResultFiles(fileTmpDestination, fileDestination);
		}
		finally {
			// Delete temp files
			if (fileProcess != null && fileProcess.exists()) {
				// All temp cleanup, including the temp source and destination copies, sits under
				// the check that the script file exists, so it runs only once a script file was
				// created.
				handler.log(Level.FINER, "Deletes processing files");

				// Ignore any deletion error, we keep handling going
				try {
					// Errors while deleting the scripts are swallowed, so cleanup goes on with the
					// image temp files.
					LUtil.delete(fileProcess, null);
					if (fileProcess2 != null) {
						LUtil.delete(fileProcess2, null);
					}
				}
				catch (Exception e) {}

				if (fileTmpSource != null) {
					handler.log(Level.FINER, "Deletes temp source file with _original (created by exiftool)");
					// exiftool keeps a backup of an edited file under the same name plus
					// _original, so that copy is deleted together with the temp source.
					LUtil.delete(new File(fileTmpSource.getParentFile(), fileTmpSource.getName()+"_original"), null);
				}

				if (fileTmpSource != null) {
					handler.log(Level.FINER, "Deletes temp source file");
					LUtil.delete(fileTmpSource, null);
				}
				if (fileTmpDestination != null) {
					handler.log(Level.FINER, "Deletes temp destination file");
					// In the single-file case getResultFiles has already moved the temp
					// destination away, so this delete may find nothing.
					LUtil.delete(fileTmpDestination, null);
				}
			}
		}

		// Slot 0 holds the output and error text of the last run, and slot 1 holds the list of
		// result files; handleItem reads only slot 1.
		rgobjResult = new Object[2];
		rgobjResult[0] = new String[] {strOut, strErr};
		rgobjResult[1] = vfileResult;

		proc = null;
		outputReader = null;
		errorReader = null;
		fileProcess = null;
		strFileContent = null;
		rgdCurrentRes = null;

		return rgobjResult;
	}


	/**
	 * Runs ImageMagick with -identify -verbose and turns the SVG path it prints for a clipping
	 * path into a crop geometry from the path's bounding box. The value default uses -clip without
	 * a name, and any other name is passed to -clip-path and looked up as "name:" in the output.
	 * When no SVG block is found it throws an IOException saying "Clipping path not found", which
	 * handleItem logs as a warning only.
	 */
	private String getClippingGeometry(HandlingModel handler, File fileSource, String strClippingPath)
	throws IOException
	{
		StringBuffer strResult = new StringBuffer();
		String strOut = null, strFileContent = null, strTmp = null;
		boolean fFound = false;
		int iIndexStart = -1, iIndexEnd = -1;
		Process proc = null;
		ProcessReader outputReader = null;
		File fileProcess = null, fileDest = null;
		PathParser parser = new PathParser();
		AWTPathProducer pathHandler = new AWTPathProducer();
		Rectangle rect = null;

		try {
			// The destination file is only used as output argument for the identify run
			fileDest = LUtil.createTempFile("L-img-tmp", "");

			// The arguments go in a list, so paths with spaces need no quoting here, unlike the
			// script-based calls.
			List<String> lstCommand = new ArrayList<String>();
			lstCommand.add(CorbitServer.getExternalToolManager().getExternalTool("imagemagick").getExecutablePath());
			if (strClippingPath != null && strClippingPath.length() > 0) {
				if ("default".equals(strClippingPath)) {
					lstCommand.add("-clip");
				}
				else {
					lstCommand.add("-clip-path");
					lstCommand.add(strClippingPath);
				}
			}
			lstCommand.add("-identify");
			lstCommand.add("-verbose");
			lstCommand.add(fileSource.getPath());
			lstCommand.add(fileDest.getPath());

			handler.log(Level.FINER, "Runs process to get clipping geometry");

			proc = new ProcessBuilder(lstCommand).start();

			outputReader = new ProcessReader("output", new BufferedReader(new InputStreamReader(proc.getInputStream())));
			outputReader.start();
			// The error reader is started but not kept; it only drains the pipe so the child
			// cannot block.
			new ProcessReader("error", new BufferedReader(new InputStreamReader(proc.getErrorStream()))).start();

			proc.waitFor(); // Indicates termination

			if (outputReader != null) {
				LUtil.interruptAndWait(outputReader);
				strOut = outputReader.getString();
			}

			// Example output:
			// Clipping path: #566
			// <svg xmlns="http://www.w3.org/2000/svg" width="766" height="501">
			//   <path fill="#9DF187" stroke="black" d="M22,224 L42,237 70,272 93,286 95,289 125,320 154,338 163,342 190,349 209,355 241,414 252,436 257,448 302,482 "/>
			// </svg>

			if (strOut != null) {
				// For a named path, the SVG is used only if it starts before the next colon after
				// the label; otherwise it belongs to a later path and both indexes become -1. For
				// example, with a name 6 characters long and its label at index 100, the search
				// for the next colon starts at 108.
				if (strClippingPath != null && !"default".equals(strClippingPath)) {
					iIndexStart = strOut.indexOf(strClippingPath+":");
					if (iIndexStart != -1) {
						iIndexEnd = strOut.indexOf(":", iIndexStart+(strClippingPath.length())+2);

						// If the next label comes before the svg, the svg belongs
						// to another path
						iIndexStart = strOut.indexOf("<svg ", iIndexStart);
						if (iIndexEnd != -1
							&& iIndexStart >= iIndexEnd) {
							iIndexStart = iIndexEnd = -1;
						}
						else {
							iIndexEnd = strOut.indexOf("</svg>", iIndexStart);
						}
					}
				}
				else {
					// With no name or default, the first "Clipping path:" header is used and the
					// SVG block after it is taken.
					iIndexStart = strOut.indexOf("Clipping path:");
					if (iIndexStart != -1) {
						iIndexStart = strOut.indexOf("<svg ", iIndexStart);
						iIndexEnd = strOut.indexOf("</svg>", iIndexStart);
					}
				}
			}
		}
		catch (Exception e) {
			// Failures are only printed, and the indexes stay -1, so the not-found exception below
			// is thrown.
			e.printStackTrace();
		}

		if (fileDest != null) {
			LUtil.delete(fileDest, handler);
		}

		if (fileProcess != null) {
			LUtil.delete(fileProcess, handler);
		}

		if (iIndexStart != -1 && iIndexEnd != -1) {
			// SVG result
			strTmp = new String(strOut.substring(iIndexStart, iIndexEnd+"</svg>".length()));

			// extract the d, the line we target is:
			// <path fill="#9DF187" stroke="black" d="M22,224 L42,237 70,272 93,286 95,289 125,320 154,338 163,342 190,349 209,355 241,414 252,436 257,448 302,482 "></path>
			iIndexStart = strTmp.indexOf(" d=\"");
			// The d value starts 4 characters after the index of ' d="', and the closing quote is
			// searched from 5 characters after it, so the opening quote is skipped; for example, a
			// match at 40 gives a value starting at 44, with the closing-quote search beginning at
			// 45.
			iIndexEnd = strTmp.indexOf("\"", iIndexStart+5);
			strTmp = new String(strTmp.substring(iIndexStart+4, iIndexEnd)); // Remove start part and end quote

			strTmp = LUtil.fixSVGPath(strTmp);

			// Batik's PathParser feeds the path commands to AWTPathProducer, which builds a
			// java.awt Shape whose integer bounding rectangle becomes the crop.
			parser.setPathHandler(pathHandler);
			parser.parse(strTmp);

			rect = pathHandler.getShape().getBounds();

			fFound = true;
			// The geometry has the form WIDTHxHEIGHT+X+Y. For example, points spanning x 22 to 302
			// and y 224 to 482 give 280x258+22+224.
			strResult.append(rect.width);
			strResult.append("x");
			strResult.append(rect.height);
			strResult.append("+");
			strResult.append(rect.x);
			strResult.append("+");
			strResult.append(rect.y);
		}
		else {
			throw new IOException("Clipping path not found: "+strClippingPath);
		}

		strOut = null;
		strFileContent = null;
		strTmp = null;
		proc = null;
		outputReader = null;
		fileProcess = null;
		fileDest = null;
		parser = null;
		pathHandler = null;
		rect = null;

		return fFound ? strResult.toString() : null;
	}


	/**
	 * Returns the X and Y resolution as a pair, or null if either one is not positive.
	 */
	private double[] getCurrentResolution(HandlingModel handler, File file)
	{
		double[] rgd = new double[2];
		rgd[0] = getCurrentResolutionX(handler, file);
		rgd[1] = getCurrentResolutionY(handler, file);

		return rgd[0] <= 0 || rgd[1] <= 0 ? null : rgd;
	}


	/**
	 * Reads the X resolution with exiftool, defaults to 72.
	 */
	private double getCurrentResolutionX(HandlingModel handler, File file)
	{
		double dResult = -1;
		ProcessResponse response = null;
		String strRes = null;
		int iIndex;

		try {
			// runCommandInFile runs this single exiftool command line, with the file path quoted
			// so spaces survive.
			response = LUtil.runCommandInFile(handler,
				Arrays.asList(
					CorbitServer.getExternalToolManager().getExternalTool("exiftool").getExecutablePath()+
						" -XResolution \""+file.getPath()+'"'));

			strRes = response.getOutput();

			// exiftool prints a tag name, a colon and the value, so the text after the last colon
			// is trimmed and parsed; for example, ": 300" gives 300.0, and output with no colon is
			// parsed whole.
			iIndex = strRes.lastIndexOf(":");
			strRes = strRes.substring(iIndex+1).trim();
			dResult = Double.parseDouble(strRes);

			handler.log(Level.FINER, "The X resolution was correctly read: "+dResult);
		}
		catch (Exception e) {
			handler.log(Level.WARNING, "The X resolution could not be read", e);
		}

		// Exceptions, parse errors and values of 0 or less all end up at 72, so this method always
		// returns a positive value.
		if (dResult <= 0) {
			handler.log(Level.WARNING, "The X resolution is set to default value: 72");
			dResult = 72;
		}

		response = null;
		strRes = null;

		return dResult;
	}


	/**
	 * Reads the Y resolution with exiftool, defaults to 72.
	 */
	private double getCurrentResolutionY(HandlingModel handler, File file)
	{
		double dResult = -1;
		ProcessResponse response = null;
		String strRes = null;
		int iIndex;

		try {
			response = LUtil.runCommandInFile(handler,
				Arrays.asList(
					CorbitServer.getExternalToolManager().getExternalTool("exiftool").getExecutablePath()+
						" -YResolution \""+file.getPath()+'"'));

			strRes = response.getOutput();

			// Parses the same way as the X variant: the text after the last colon, trimmed.
			iIndex = strRes.lastIndexOf(":");
			strRes = strRes.substring(iIndex+1).trim();
			dResult = Double.parseDouble(strRes);

			handler.log(Level.FINER, "The Y resolution was correctly read: "+dResult);
		}
		catch (Exception e) {
			handler.log(Level.WARNING, "The Y resolution could not be read", e);
		}

		// Falls back to 72 in the same way as the X variant.
		if (dResult <= 0) {
			handler.log(Level.WARNING, "The Y resolution is set to default value: 72");
			dResult = 72;
		}

		response = null;
		strRes = null;

		return dResult;
	}


	/**
	 * Gets image dimensions of a file using ImageMagick identify.
	 *
	 * @param fileSource Image file to scan
	 * @return Image dimensions
	 */
	public Dimension getImageDimension(HandlingModel handler, FTFile fileSource)
		throws IOException, InterruptedException
	{
		// The result stays 0x0 when the output has no Geometry line, so callers get a zero size
		// rather than an exception.
		Dimension dim = new Dimension(0, 0);
		String strOut = null, strErr = null, strFileContent = null;
		Process proc = null;
		ProcessReader outputReader = null, errorReader = null;
		File fileProcess = null, fileDest = null;

		try {
			// The prefix uses mstrTempID from the last convertImage call, and the suffix picks a
			// batch or shell script for the platform.
			fileProcess = LUtil.createTempFile("L-imgdim-"+mstrTempID, LUtil.string2safeFileName(fileSource.getName())+(LUtil.WIN ? ".bat" : ".sh"));
			fileDest = LUtil.createTempFile("L-imgtmp", "");

			if (LUtil.WIN) {
				// The cast reaches getIdentifyPath; identify -verbose prints a full image
				// description that includes the Geometry line parsed below.
				strFileContent = '"'+((ImageMagick)CorbitServer.getExternalToolManager().getExternalTool("imagemagick")).getIdentifyPath()+'"'+" "+
					" -verbose"+
					" \""+fileSource.getPath()+"\" "+
					"\n";
				LUtil.writeFile(fileProcess, strFileContent, "UTF-8", false);

				proc = Runtime.getRuntime().exec(new String[]{fileProcess.getPath()});

				outputReader = new ProcessReader("output", new BufferedReader(new InputStreamReader(proc.getInputStream())));
				outputReader.start();
				errorReader = new ProcessReader("error", new BufferedReader(new InputStreamReader(proc.getErrorStream())));
				errorReader.start();

				proc.waitFor(); // Indicates termination

				if (outputReader != null) {
					LUtil.interruptAndWait(outputReader);
					strOut = outputReader.getString();
				}
				if (errorReader != null) {
					LUtil.interruptAndWait(errorReader);
					strErr = errorReader.getString();
				}

				handler.log(Level.FINER, "Image dimensions result: "+strOut);

				// Errors are only logged, and parsing goes on with whatever output arrived.
				if (strErr != null && strErr.length() > 0) {
					handler.log(Level.SEVERE, "Image dimensions error: "+strErr);
				}
			}
			else {
				// The Unix variant writes a tcsh script, waits for chmod to finish, then runs it;
				// its error text is collected but not logged.
				strFileContent = "#!/bin/tcsh\n\n";
				strFileContent += '"'+((ImageMagick)CorbitServer.getExternalToolManager().getExternalTool("imagemagick")).getIdentifyPath()+'"'+" "+
					" -verbose"+
					" \""+fileSource.getPath()+"\" "+
					"\n";
				LUtil.writeFile(fileProcess, strFileContent, "UTF-8", false);

				proc = Runtime.getRuntime().exec(new String[] {"chmod", "a+x", fileProcess.getPath().replaceAll(" ", "\\ ")});
				proc.waitFor();

				proc = Runtime.getRuntime().exec(new String[]{fileProcess.getPath()});

				outputReader = new ProcessReader("output", new BufferedReader(new InputStreamReader(proc.getInputStream())));
				outputReader.start();
				errorReader = new ProcessReader("error", new BufferedReader(new InputStreamReader(proc.getErrorStream())));
				errorReader.start();

				proc.waitFor(); // Indicates termination

				if (outputReader != null) {
					LUtil.interruptAndWait(outputReader);
					strOut = outputReader.getString();
				}
				if (errorReader != null) {
					LUtil.interruptAndWait(errorReader);
					strErr = errorReader.getString();
				}
			}

			// Example:
			// Geometry: 8631x8336+0+0
			if (strOut != null) {
				// The text between the 9-character label and the first plus sign after it is split
				// at the x. For example, "Geometry: 8631x8336+0+0" gives width 8631 and height
				// 8336. Only the first Geometry line counts, and a malformed number throws
				// NumberFormatException out of the method.
				int iIndexStart = strOut.indexOf("Geometry:");
				if (iIndexStart != -1) {
					strOut = strOut.substring(iIndexStart+9, strOut.indexOf("+", iIndexStart)).trim();
					// 8631x8336

					iIndexStart = strOut.indexOf("x");
					dim.width = Integer.parseInt(strOut.substring(0, iIndexStart));
					dim.height = Integer.parseInt(strOut.substring(iIndexStart+1));
				}
			}
		}
		finally {
			if (fileProcess != null) {
				LUtil.delete(fileProcess, null);
			}
			if (fileDest != null) {
				LUtil.delete(fileDest, null);
			}
		}

		strOut = null;
		strErr = null;
		strFileContent = null;
		proc = null;
		outputReader = null;
		errorReader = null;
		fileProcess = null;
		fileDest = null;

		return dim;
	}


	/**
	 * Gets resulting files of destination.
	 * With ImageMagick destination can be result of for example TIFF of multiple pages which will
	 * be transformed to one file per page and enumerated with numbered suffix.
	 */
	private List<File> getResultFiles(File fileTmpDestination, File fileDest)
		throws IOException
	{
		List<File> vfileResult = new ArrayList<File>();
		int iPage = 0;
		String strName = null, strStemTmp = null, strExtTmp = null, strStemReal = null, strExtReal = null;
		File fileTmp = null, fileTmpDest = null;

		// Move tmp destination to real destination, but respect enumeration
		// if tmp destination doesn't exist or is empty
		if (!fileTmpDestination.exists()
			|| fileTmpDestination.length() <= 0
		) {
			// Files are enumerated

			strName = fileTmpDestination.getName();

			// Names are split at the last dot, and a name without a dot gets an empty extension;
			// for example, out.tif gives stem out and extension .tif.
			int iIndex = strName.lastIndexOf(".");
			strStemTmp = iIndex == -1 ? strName : strName.substring(0, iIndex);
			strExtTmp = iIndex == -1 ? "" : strName.substring(iIndex);

			strName = fileDest.getName();
			iIndex = strName.lastIndexOf(".");
			strStemReal = iIndex == -1 ? strName : strName.substring(0, iIndex);
			strExtReal = iIndex == -1 ? "" : strName.substring(iIndex);

			// Numbered outputs are looked up as stem-0, stem-1 and so on next to the temp
			// destination, and the first missing number ends the scan; if stem-0 is missing, the
			// list stays empty.
			fileTmp = new File(fileTmpDestination.getParentFile(),
				strStemTmp+"-"+iPage+strExtTmp);

			while (fileTmp.exists()) {
				// iPage is increased before the destination is named, so the numbers shift by one:
				// temp out-0.jpg and out-1.jpg move to dest-1.jpg and dest-2.jpg.
				iPage++;
				fileTmpDest = new File(fileDest.getParentFile(),
					strStemReal+"-"+iPage+strExtReal);

				LUtil.move(fileTmp, fileTmpDest);
				vfileResult.add(fileTmpDest);

				fileTmp = new File(fileTmpDestination.getParentFile(),
					strStemTmp+"-"+iPage+strExtTmp);
			}
		}
		else {
			// Move tmp result file to real destination

			LUtil.move(fileTmpDestination, fileDest);
			vfileResult.add(fileDest);
		}

		strName = null;
		strStemTmp = null;
		strExtTmp = null;
		strStemReal = null;
		strExtReal = null;
		fileTmp = null;
		fileTmpDest = null;

		return vfileResult;
	}


	/**
	 * Reads the size settings for the image's orientation, derives scale factors and converts the
	 * file. The item is passed on unless conversion fails with an error other than a missing
	 * clipping path. A null source or a null destination skips the conversion but still passes the
	 * item on.
	 */
	@Override
	protected List<ConnectorItemPair> handleItem(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item)
	{
		List<ConnectorItemPair> lstResult = new ArrayList<ConnectorItemPair>();
		Dimension dimSource = null;
		// Settings are read with the prefix portrait unless orientation-specific setup is on and
		// the image is wider than it is tall.
		String strPrefix = "portrait";
		List<File> lstFileResult = null;
		boolean fResample = false;
		boolean fProportion = false, fChangePhotoshopResolution = false;
		int iMinW = -1, iMaxW = -1, iMinH = -1, iMaxH = -1;
		int iResolution = -1;
		double
			fScaleW = 1d, fScaleH = 1d,
			fScaleMinW = -1, fScaleMaxW = -1, fScaleMinH = -1, fScaleMaxH = -1;
		boolean fResize = false;
		boolean fSuccess = true;

		handler.log(Level.FINER, "Image processing <b>"+fileSource+"</b> &rarr; <b>"+fileDestination+"</b>");

		if (fileSource != null && fileDestination != null) {
			try {
				// Get image dimension, before we process, as content may change
				// on processing
				if (isUsingSeparateImageOrientedSetup()) {
					dimSource = getImageDimension(handler, fileSource);

					// Square images count as portrait.
					boolean fLandscape = dimSource.width > dimSource.height;
					strPrefix = fLandscape ? "landscape" : "portrait";
				}

				fProportion = isResizeKeepAspectRatio(strPrefix);
				fChangePhotoshopResolution = isResizePhotoshopStrip(strPrefix);
				fResample = isResizeResample(strPrefix);

				try {
					// An empty setting means no limit (-1); a non-numeric one is logged and also
					// stays -1.
					iMinW = getResizeMinWidth(strPrefix).isEmpty() ? -1 : Integer.parseInt(getResizeMinWidth(strPrefix));
				}
				catch (Exception e) {
					handler.log(Level.WARNING, "Could not calculate min width from "+getResizeMinWidth(strPrefix), e);
				}
				try {
					iMinH = getResizeMinHeight(strPrefix).isEmpty() ? -1 : Integer.parseInt(getResizeMinHeight(strPrefix));
				}
				catch (Exception e) {
					handler.log(Level.WARNING, "Could not calculate min height from "+getResizeMinHeight(strPrefix), e);
				}
				try {
					iMaxW = getResizeMaxWidth(strPrefix).isEmpty() ? -1 : Integer.parseInt(getResizeMaxWidth(strPrefix));
				}
				catch (Exception e) {
					handler.log(Level.WARNING, "Could not calculate max width from "+getResizeMaxWidth(strPrefix), e);
				}
				try {
					iMaxH = getResizeMaxHeight(strPrefix).isEmpty() ? -1 : Integer.parseInt(getResizeMaxHeight(strPrefix));
				}
				catch (Exception e) {
					handler.log(Level.WARNING, "Could not calculate max height from "+getResizeMaxHeight(strPrefix), e);
				}

				try {
					// An empty or unparsable resolution silently stays -1, which means keep the
					// current resolution.
					iResolution = Integer.parseInt(getResizeResolution(strPrefix));
				}
				catch (Exception e) {}

				// Resizing is considered only when at least one limit is above 0.
				if (iMinW > 0
					|| iMaxW > 0
					|| iMinH > 0
					|| iMaxH > 0
				) {
					fResize = true;
				}

				if (fResize) {
					if (dimSource == null) {
						dimSource = getImageDimension(handler, fileSource);
					}

					handler.log(Level.FINER, "Source image dimensions: "+dimSource);

					// Scales are only set where the source is outside the configured limits
					if (iMinW != -1
						&& dimSource.width < iMinW
					) {
						// Each scale is the limit divided by the source size, for example width
						// 400 with min 800 gives 2.0, and width 4000 with max 1000 gives 0.25.
						fScaleMinW = iMinW*1d/dimSource.width;
					}
					if (iMaxW != -1
						&& dimSource.width > iMaxW
					) {
						fScaleMaxW = iMaxW*1d/dimSource.width;
					}
					if (iMinH != -1
						&& dimSource.height < iMinH
					) {
						fScaleMinH = iMinH*1d/dimSource.height;
					}
					if (iMaxH != -1
						&& dimSource.height > iMaxH
					)	{
						fScaleMaxH = iMaxH*1d/dimSource.height;
					}

					// A missing max scale takes the min scale, and a min scale above the max is
					// lowered to it, so on each axis min is at most max, or both are -1.
					if (fScaleMaxW == -1) {
						fScaleMaxW = fScaleMinW;
					}
					if (fScaleMaxH == -1) {
						fScaleMaxH = fScaleMinH;
					}
					if (fScaleMinW > fScaleMaxW) {
						fScaleMinW = fScaleMaxW;
					}
					if (fScaleMinH > fScaleMaxH) {
						fScaleMinH = fScaleMaxH;
					}

					// dsw, dsh, dsw2, dsh2, dsw3 and dsh3 keep the values before and after each
					// step only for the scaling log.
					double dsw = fScaleW, dsh = fScaleH;

					// Any scale not set is -1
					fScaleW = fScaleMinW == -1
						? fScaleMaxW == -1
							? 1
							: fScaleMaxW
						: fScaleMaxW == -1
							? fScaleMinW
							: fScaleMaxW;
					// On each axis the max scale wins when set, then the min, else 1; for example,
					// width min -1 with max 0.25 gives fScaleW 0.25, and an axis with neither set
					// gives 1.
					fScaleH = fScaleMinH == -1
						? fScaleMaxH == -1
							? 1
							: fScaleMaxH
						: fScaleMaxH == -1
							? fScaleMinH
							: fScaleMaxH;

					double dsw2 = fScaleW, dsh2 = fScaleH;

					// A scale of -1 on one axis takes the other axis's value, and -1 on both falls
					// back to 1.
					if (fScaleW == -1) {
						fScaleW = fScaleH;
					}
					if (fScaleH == -1) {
						fScaleH = fScaleW;
					}
					if (fScaleW == -1
						&& fScaleH == -1
					) {
						fScaleW = 1;
						fScaleH = 1;
					}

					double dsw3 = fScaleW, dsh3 = fScaleH;

					// Keeping the aspect ratio uses the larger scale for both axes, capped by the
					// other axis's max scale. For example, a 2000x1000 image with max width 1000
					// and max height 800 gives fScaleW 0.5 and fScaleH 0.8. fScaleH is larger but
					// capped by fScaleMaxW 0.5, so both become 0.5 and the result is 1000x500.
					if (fProportion) {
						// Adjust dimension on aspect ratio, restricted by the max scale
						// of the other dimension
						if (fScaleW > fScaleH) {
							if (fScaleMaxH != -1 && fScaleMaxH < fScaleW) {
								fScaleW = fScaleMaxH;
							}
							fScaleH = fScaleW;
						}
						else {
							if (fScaleMaxW != -1 && fScaleMaxW < fScaleH) {
								fScaleH = fScaleMaxW;
							}
							fScaleW = fScaleH;
						}
					}

					handler.log(Level.FINER,
						LogUtil.wrapCollapsible("Scaling",
							"<table class=\"table table-sm\"><tbody>"+
							"<tr><th>Width setup</th><td>"+iMinW+" - "+iMaxW+"</td></tr>"+
							"<tr><th>Height setup</th><td>"+iMinH+" - "+iMaxH+"</td></tr>"+
							"<tr><th>Width scale</th><td>"+fScaleMinW+" - "+fScaleMaxW+"</td></tr>"+
							"<tr><th>Height scale</th><td>"+fScaleMinH+" - "+fScaleMaxH+"</td></tr>"+

							"<tr><th>Scaling (before calc) </th><td>"+dsw+", "+dsh+"</td></tr>"+
							"<tr><th>Scaling (after calc) </th><td>"+dsw2+", "+dsh2+"</td></tr>"+
							"<tr><th>Scaling (after adjustment) </th><td>"+dsw3+", "+dsh3+"</td></tr>"+

							"<tr><th>Keep aspect</th><td>"+fProportion+"</td></tr>"+
							"<tr><th>Scaling result</th><td>"+fScaleW+", "+fScaleH+"</td></tr>"+
							"</tbody></table>"
						)
					);
				}


				handler.log(Level.FINE,
					LogUtil.wrapCollapsible("Converts image",
						"<table class=\"table table-sm\"><tbody>"+
						"<tr><th>Size</th><td>"+(fResize ? fScaleW*100+" x "+fScaleH*100 : "no resize")+"</td></tr>"+
						"<tr><th>Resolution</th><td>"+iResolution+"</td></tr>"+
						"<tr><th>Resample</th><td>"+fResample+"</td></tr>"+

						"</tbody></table>"
					)
				);

				// The scales go in as percentages, so 0.5 becomes 50.0, and -1 for both means no
				// resize; only slot 1 of the result, the moved files, is used.
				lstFileResult = (List<File>)convertImage(handler,
														fileSource.getFile(),
														fileDestination.getLocalFile(),
														item,
														fResize ? fScaleW*100 : -1, // ImageMagick resize config is based on %
														fResize ? fScaleH*100 : -1,
														iResolution,
														fResample,
														fChangePhotoshopResolution)[1];
				// No result file means the conversion failed, even if the tools exited normally.
				if (lstFileResult == null || lstFileResult.size() < 1) {
					throw new IOException("Unknown error in conversion process, no result files found");
				}

				handler.log(Level.FINER, "Image converted!");
			}
			catch (Exception e) {
				// This matches on the message text, so the IOException thrown in
				// getClippingGeometry must keep its "Clipping path not found" wording.
				if (e.getMessage() != null && e.getMessage().indexOf("Clipping path not found") != -1) {
					// A clipping path that does not match the image is not treated
					// as a failure, the item is passed on
					handler.log(Level.WARNING, "Could not finish execution of image", e);
				}
				else {
					handler.log(Level.SEVERE, "Error while image processing", e);
					fSuccess = false;
				}
			}
		}
		else if (fileSource != null && fileDestination == null) {
			// A null destination is only logged, and the item is still passed on.
			handler.log(Level.WARNING, "File destination was null (possible reason: destination file exists and no overwrite is set) for source file "+(fileSource == null ? "null" : fileSource.getPath())+",  data: "+getModelProperties());
		}

		if (fSuccess) {
			lstResult.add(new ConnectorItemPair("passon", item));
		}

		dimSource = null;
		strPrefix = null;
		lstFileResult = null;

		return lstResult;
	}


	/**
	 * Builds the ImageMagick arguments.
	 *
	 * @return Arguments including source and destination, or an empty string if there is nothing to do
	 */
	private String writeIMConfig(HandlingModel handler, File fileSource, File fileDestination, IItemWrapper item, double dWScale, double dHScale, int iResolution, boolean fResample)
			throws IOException, ParseException
	{
		// The arguments are appended in a fixed order: crop, resize and filter, resample or
		// density, orientation and colour options, extra parameters, JPEG defines, extent or
		// quality, and finally the destination.
		String strClippingPath = getCropClippingPath();
		StringBuffer strConfig = new StringBuffer();
		String strResizeFilter = null;
		String strTmp = null;
		File fileICC = null;
		int iQuality = 100;
		boolean fAntialias = false;

		String strSuffixSource = LUtil.getFileSuffix(fileSource.getName());
		String strSuffixDestination = LUtil.getFileSuffix(fileDestination.getName());
		// A suffix change alone is enough to add the destination and run ImageMagick, since the
		// output format follows the destination suffix.
		boolean fTypeChange = !strSuffixSource.equals(strSuffixDestination);

		fAntialias = isAntialias();
		iQuality = getQuality();
		strResizeFilter = getResizeFilter();

		if (strClippingPath != null && strClippingPath.length() > 0) {
			// Macros in the clipping path name are expanded per item before the lookup, and a
			// missing path throws out of this method rather than skipping the crop.
			strClippingPath = CorbitMacroUtil.parseMacroText(strClippingPath, null, handler, item);
			strTmp = getClippingGeometry(handler, fileSource, strClippingPath);

			if (strTmp != null && strTmp.length() > 0) {
				strConfig.append(" -crop "+strTmp);
			}
		}

		if (dWScale != -1
			&& dHScale != -1
		) {
			// On Windows the percent sign is doubled to escape it in the batch file
			strTmp = " -resize "+dWScale+(LUtil.WIN ? "%" : "")+"%"+"x"+dHScale+(LUtil.WIN ? "%" : "")+"%";

			// For example, 50.0 on both axes gives -resize 50.0%%x50.0%% in a batch file and
			// -resize 50.0%x50.0% in a shell script.
			strConfig.append(strTmp);

			if (strResizeFilter != null && strResizeFilter.length() > 0) {
				strConfig.append(" -filter "+strResizeFilter);
			}
		}

		// -resample 300x300 resamples the pixels to the new density and takes priority over
		// -density.
		if (fResample
			&& iResolution != -1
		) {
			strConfig.append(" -resample "+iResolution+"x"+iResolution);
		}
		// -density only sets the resolution, used together with a resize
		else if (iResolution != -1
			&& (dWScale != -1
				|| dHScale != -1)
		) {
			strConfig.append(" -density "+iResolution+"x"+iResolution);
		}

		if (isAutoOrient()) {
			strConfig.append(" -auto-orient ");
		}

		strTmp = getColorspace();
		if (strTmp != null && strTmp.length() > 0) {
			strConfig.append(" -colorspace "+strTmp);
		}

		strTmp = getProfileIntent();
		if (strTmp != null && strTmp.length() > 0) {
			strConfig.append(" -intent "+strTmp);
		}

		// The input profile is appended before the output profile, and a path that is not an
		// existing file is skipped with a warning.
		strTmp = getICCInputFilePath();
		if (strTmp != null && strTmp.length() > 0) {
			fileICC = new File(strTmp);
			if (fileICC.exists() && fileICC.isFile()) {
				strConfig.append(" -profile \""+strTmp+"\"");
			}
			else {
				handler.log(Level.WARNING, "Input ICC file can not be found: "+strTmp);
			}
		}

		strTmp = getICCOutputFilePath();
		if (strTmp != null && strTmp.length() > 0) {
			fileICC = new File(strTmp);
			if (fileICC.exists() && fileICC.isFile()) {
				strConfig.append(" -profile \""+strTmp+"\"");
			}
			else {
				handler.log(Level.WARNING, "Output ICC file can not be found: "+strTmp);
			}
		}

		if (isBlackPointCompensation()) {
			strConfig.append(" -black-point-compensation ");
		}

		// A null dither setting adds nothing, an empty one adds +dither, which turns dithering
		// off, and any other value is passed to -dither.
		strTmp = getProfileDither();
		if (strTmp != null && strTmp.length() > 0) {
			strConfig.append(" -dither "+strTmp);
		}
		else if (strTmp != null && strTmp.length() == 0) {
			strConfig.append(" +dither ");
		}

		// -antialias is added only when some earlier option is already present.
		if (fAntialias
			&& strConfig.length() > 0
		) {
			strConfig.append(" -antialias");
		}

		// The extra parameters are added after macro expansion, with no quoting or checks.
		strTmp = getExtraParameters();
		if (strTmp != null && strTmp.length() > 0) {
			strTmp = CorbitMacroUtil.parseMacroText(strTmp, null, handler, item);

			strConfig.append(" "+strTmp);
		}

		strTmp = getJpegDCT();
		if (strTmp != null && strTmp.length() > 0) {
			strConfig.append(" -define jpeg:dct-method="+strTmp);
		}

		// This define is always appended, so strConfig is non-empty from here on.
		strConfig.append(" -define jpeg:optimize-coding="+(isJpegOptimized() ? "true" : "false"));

		strTmp = getJpegExtent();
		if (strTmp != null && strTmp.length() > 0) {
			// jpeg:extent caps the output file size, so -quality is left out when an extent is
			// set; a negative quality also leaves -quality out.
			strConfig.append(" -define jpeg:extent="+strTmp+FileSizeUnit.parse(getJpegExtentUnit()).getShortValue());
		}
		else {
			if (iQuality >= 0) {
				// Quality is only used when no extent is set
				strConfig.append(" -quality "+iQuality);
			}
		}

		if (fTypeChange
			|| strConfig.length() > 0
		) {
			strConfig.append(" \""+fileDestination.getPath()+"\""+"\n");
		}

		strClippingPath = null;
		strResizeFilter = null;
		strTmp = null;
		fileICC = null;
		strSuffixSource = null;
		strSuffixDestination = null;

		// The result starts with a space and the quoted source path, then the options, for example
		// "/tmp/a.tif" -resize 50.0%x50.0% ... "/tmp/b.jpg" followed by a newline.
		return strConfig.length() > 0 ? (" \""+fileSource.getPath()+"\""+strConfig.toString()) : "";
	}


	/**
	 * A daemon thread, in the thread group stored under App.mainThreadGroup, that drains one
	 * process stream into a buffer so the child cannot block on a full pipe.
	 */
	public static class ProcessReader extends Thread {
		StringBuffer mstr;
		BufferedReader mreader;

		public ProcessReader(String strName, BufferedReader reader) {
			super((ThreadGroup)LUtil.get("App.mainThreadGroup"), strName);
			setDaemon(true);

			mstr = new StringBuffer();
			mreader = reader;
		}
		/**
		 * @return collected output
		 */
		public String getString()
		{
			// May be called while the thread still runs, and then returns the lines read so far,
			// since StringBuffer methods are synchronized.
			return mstr.toString();
		}
		@Override
		public void run()
		{
			String strLine = null;

			boolean fFirst = true;
			// Reads all lines from the stream until it closes
			try {
				while (true) {
					strLine = mreader.readLine();
					if (strLine == null) {
						break;
					}

					// Lines are joined with newlines and none follows the last; readLine returns
					// null at end of stream, which ends the loop.
					mstr.append((fFirst ? "" : "\n")+strLine);
					fFirst = false;
				}
			}
			catch (Exception e) {
				// Leave without log
			}
			finally {
				try {
					// The reader is closed in every case, which also closes the process stream
					// underneath it.
					mreader.close();
				}
				catch (Exception e) {}
			}
		}
	}

}
