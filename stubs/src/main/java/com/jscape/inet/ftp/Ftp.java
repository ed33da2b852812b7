/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * An FTP session: one control connection, a current remote folder and a local folder.
 */
public class Ftp
{
	private interface Call<T>
	{
		T run() throws IOException, FtpException;
	}

	private final String mstrHost;
	private final String mstrUser;
	private final String mstrPassword;
	private int miPort;
	private int miTimeout;
	private boolean mfPassive;
	private String mstrEncoding;
	private int miBlockSize;
	private File mfileLocalDir;
	private FtpFileParser mparser;
	private int miMode;
	private final List<FtpListener> mlstListener = new CopyOnWriteArrayList<FtpListener>();

	protected FTPClient mclient;


	public Ftp(String strHost, String strUser, String strPassword)
	{
		mstrHost = strHost;
		mstrUser = strUser;
		mstrPassword = strPassword;
	}

	/** The client that connect uses; Ftps gives an FTPSClient. */
	protected FTPClient createClient()
	{
		return new FTPClient();
	}

	/** Runs after the login; Ftps protects the data channel here. */
	protected void loggedIn() throws IOException, FtpException
	{
	}

	public void addFtpListener(FtpListener listener)
	{
		mlstListener.add(listener);
	}

	private void fire(Consumer<FtpListener> event)
	{
		for (FtpListener listener : mlstListener)
			event.accept(listener);
	}

	private <T> T call(String strWhat, Call<T> call) throws FtpException
	{
		if (!isConnected())
			throw new FtpException(strWhat + ": not connected");
		try
		{
			return call.run();
		}
		catch (FTPConnectionClosedException e)
		{
			fire(l -> l.connectionLost(new FtpConnectionLostEvent(this)));
			throw new FtpException(strWhat + ": " + e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new FtpException(strWhat + ": " + e.getMessage(), e);
		}
	}

	/** Throws with the server's last reply when a command was refused. */
	protected void ok(String strWhat, boolean fOk) throws FtpException
	{
		if (!fOk)
			throw new FtpException(strWhat + ": " + mclient.getReplyString().trim());
	}

	public void connect() throws FtpException
	{
		FTPClientConfig config = new FTPClientConfig("");

		mclient = createClient();
		// Lines no parser understands are kept, so a parser set with setFtpFileParser still gets them.
		config.setUnparseableEntries(true);
		mclient.configure(config);
		if (miTimeout > 0)
		{
			mclient.setConnectTimeout(miTimeout);
			mclient.setDefaultTimeout(miTimeout);
			mclient.setDataTimeout(Duration.ofMillis(miTimeout));
		}
		if (mstrEncoding != null)
			mclient.setControlEncoding(mstrEncoding);
		if (miBlockSize > 0)
			mclient.setBufferSize(miBlockSize);
		mclient.addProtocolCommandListener(new ProtocolCommandListener()
		{
			@Override
			public void protocolCommandSent(ProtocolCommandEvent evt)
			{
				fire(l -> l.commandSent(new FtpCommandEvent(Ftp.this, evt.getMessage().trim())));
			}

			@Override
			public void protocolReplyReceived(ProtocolCommandEvent evt)
			{
				fire(l -> l.responseReceived(new FtpResponseEvent(Ftp.this, evt.getMessage().trim())));
			}
		});
		mclient.setCopyStreamListener(new CopyStreamAdapter()
		{
			@Override
			public void bytesTransferred(long lTotal, int iBytes, long lSize)
			{
				fire(l -> l.progress(new FtpProgressEvent(Ftp.this, null, null, miMode, lTotal, lSize)));
			}
		});
		try
		{
			mclient.connect(mstrHost, miPort > 0 ? miPort : mclient.getDefaultPort());
			ok("Connect to " + mstrHost, FTPReply.isPositiveCompletion(mclient.getReplyCode()));
			ok("Login as " + mstrUser, mclient.login(mstrUser, mstrPassword));
			loggedIn();
			if (mfPassive)
				mclient.enterLocalPassiveMode();
		}
		catch (IOException | FtpException e)
		{
			disconnect();
			throw e instanceof FtpException ? (FtpException)e : new FtpException("Connect to " + mstrHost + ": " + e.getMessage(), e);
		}
		fire(l -> l.connected(new FtpConnectedEvent(this)));
	}

	public void disconnect()
	{
		if (mclient == null || !mclient.isConnected())
			return;
		try { mclient.logout(); } catch (IOException e) {}
		try { mclient.disconnect(); } catch (IOException e) {}
		fire(l -> l.disconnected(new FtpDisconnectedEvent(this)));
	}

	public boolean isConnected()
	{
		return mclient != null && mclient.isConnected();
	}

	public void setBinary() throws FtpException
	{
		call("Binary mode", () -> { ok("Binary mode", mclient.setFileType(FTP.BINARY_FILE_TYPE)); return null; });
	}

	public void setBlockTransferSize(int iSize)
	{
		miBlockSize = iSize;
		if (mclient != null)
			mclient.setBufferSize(iSize);
	}

	public void setTimeout(int iTimeout)
	{
		miTimeout = iTimeout;
	}

	public void setPassive(boolean fPassive)
	{
		mfPassive = fPassive;
	}

	public void setPort(int iPort)
	{
		miPort = iPort;
	}

	public void setWireEncoding(String strEncoding)
	{
		mstrEncoding = strEncoding;
	}

	public void setFtpFileParser(FtpFileParser parser)
	{
		mparser = parser;
	}

	public void setLocalDir(File dir)
	{
		mfileLocalDir = dir;
	}

	public File getLocalDir()
	{
		return mfileLocalDir;
	}

	public String getDir() throws FtpException
	{
		return call("Current folder", () -> mclient.printWorkingDirectory());
	}

	public void setDir(String strDir) throws FtpException
	{
		call("Change folder to " + strDir, () -> { ok("Change folder to " + strDir, mclient.changeWorkingDirectory(strDir)); return null; });
		fire(l -> l.changeDir(new FtpChangeDirEvent(this)));
	}

	/** Creates each missing folder of the path; the current folder stays as it was. */
	public void makeDirRecursive(String strPath) throws FtpException
	{
		call("Create folder " + strPath, () -> {
			String strStart = mclient.printWorkingDirectory();
			try
			{
				if (strPath.startsWith("/"))
					ok("Change folder to /", mclient.changeWorkingDirectory("/"));
				for (String strName : strPath.split("/"))
				{
					if (strName.length() == 0 || mclient.changeWorkingDirectory(strName))
						continue;
					ok("Create folder " + strName, mclient.makeDirectory(strName));
					ok("Change folder to " + strName, mclient.changeWorkingDirectory(strName));
					fire(l -> l.createDir(new FtpCreateDirEvent(this)));
				}
			}
			finally
			{
				mclient.changeWorkingDirectory(strStart);
			}
			return null;
		});
	}

	public void deleteDir(String strDir) throws FtpException
	{
		call("Delete folder " + strDir, () -> { ok("Delete folder " + strDir, mclient.removeDirectory(strDir)); return null; });
		fire(l -> l.deleteDir(new FtpDeleteDirEvent(this)));
	}

	public void deleteFile(String strFile) throws FtpException
	{
		call("Delete file " + strFile, () -> { ok("Delete file " + strFile, mclient.deleteFile(strFile)); return null; });
		fire(l -> l.deleteFile(new FtpDeleteFileEvent(this)));
	}

	public void renameFile(String strFrom, String strTo) throws FtpException
	{
		call("Rename " + strFrom, () -> { ok("Rename " + strFrom, mclient.rename(strFrom, strTo)); return null; });
		fire(l -> l.renameFile(new FtpRenameFileEvent(this)));
	}

	public long getFilesize(String strFile) throws FtpException
	{
		return call("Size of " + strFile, () -> {
			String strSize = mclient.getSize(strFile);
			ok("Size of " + strFile, strSize != null);
			return Long.parseLong(strSize.trim());
		});
	}

	public Date getFileTimestamp(String strFile) throws FtpException
	{
		return call("Time of " + strFile, () -> {
			FTPFile file = mclient.mdtmFile(strFile);
			ok("Time of " + strFile, file != null && file.getTimestamp() != null);
			return file.getTimestamp().getTime();
		});
	}

	/** The server's XCRC answer; servers without that command refuse it. */
	public String getRemoteFileChecksum(String strFile) throws FtpException
	{
		return call("Checksum of " + strFile, () -> {
			ok("Checksum of " + strFile, FTPReply.isPositiveCompletion(mclient.sendCommand("XCRC", strFile)));
			return mclient.getReplyString().substring(3).trim();
		});
	}

	/** The entries of the current folder, read by the parser set with setFtpFileParser if any. */
	public Enumeration<FtpFile> getDirListing() throws FtpException
	{
		List<FtpFile> lstFile = call("List folder", () -> listFiles(null));
		fire(l -> l.listing(new FtpListingEvent(this, lstFile)));
		return new Vector<FtpFile>(lstFile).elements();
	}

	@SuppressWarnings("unchecked")
	private List<FtpFile> listFiles(String strDir) throws IOException
	{
		FTPFile[] rgfile = strDir == null ? mclient.listFiles() : mclient.listFiles(strDir);
		List<FtpFile> lstFile = new ArrayList<FtpFile>();
		StringBuilder strLines = new StringBuilder();

		for (FTPFile file : rgfile)
		{
			if (mparser != null)
				strLines.append(file.getRawListing()).append('\n');
			else if (file.isValid())
				lstFile.add(ListingParser.toFtpFile(file));
		}
		if (mparser != null)
		{
			Enumeration<FtpFile> enm = mparser.parse(new BufferedReader(new StringReader(strLines.toString())));
			while (enm != null && enm.hasMoreElements())
				lstFile.add(enm.nextElement());
		}
		return lstFile;
	}

	public InputStream getInputStream(String strFile, long lOffset) throws FtpException
	{
		return call("Read " + strFile, () -> {
			mclient.setRestartOffset(lOffset);
			InputStream in = mclient.retrieveFileStream(strFile);
			ok("Read " + strFile, in != null);
			return new FilterInputStream(in)
			{
				@Override
				public void close() throws IOException
				{
					super.close();
					mclient.completePendingCommand();
				}
			};
		});
	}

	public OutputStream getOutputStream(String strFile, long lOffset, boolean fAppend) throws FtpException
	{
		return call("Write " + strFile, () -> {
			mclient.setRestartOffset(fAppend ? 0 : lOffset);
			OutputStream out = fAppend ? mclient.appendFileStream(strFile) : mclient.storeFileStream(strFile);
			ok("Write " + strFile, out != null);
			return new FilterOutputStream(out)
			{
				@Override
				public void write(byte[] rgb, int iOffset, int iLength) throws IOException
				{
					out.write(rgb, iOffset, iLength);
				}

				@Override
				public void close() throws IOException
				{
					super.close();
					mclient.completePendingCommand();
				}
			};
		});
	}

	public void upload(InputStream in, String strFile) throws FtpException
	{
		call("Upload " + strFile, () -> { ok("Upload " + strFile, mclient.storeFile(strFile, in)); return null; });
	}

	public void upload(File file, String strFile) throws FtpException
	{
		long lTime = System.currentTimeMillis();
		call("Upload " + strFile, () -> {
			try (InputStream in = new FileInputStream(file))
			{
				ok("Upload " + strFile, mclient.storeFile(strFile, in));
			}
			return null;
		});
		String strDir = getDir();
		fire(l -> l.upload(new FtpUploadEvent(this, strFile, strDir, file.getPath(), file.length(), System.currentTimeMillis() - lTime)));
	}

	/** Uploads the folder with all it holds into the current folder, under its own name. */
	public void uploadDir(File dir) throws FtpException
	{
		makeDirRecursive(dir.getName());
		setDir(dir.getName());
		try
		{
			File[] rgfile = dir.listFiles();
			for (int i = 0; rgfile != null && i < rgfile.length; i++)
			{
				if (rgfile[i].isDirectory())
					uploadDir(rgfile[i]);
				else
					upload(rgfile[i], rgfile[i].getName());
			}
		}
		finally
		{
			setDir("..");
		}
	}

	/** Downloads the remote folder with all it holds into the local folder, under its own name. */
	public void downloadDir(String strDir) throws FtpException
	{
		// Transfers in the folder report mode 1 (download); all others are uploads (mode 0).
		miMode = 1;
		try
		{
			call("Download folder " + strDir, () -> { downloadDir(strDir, new File(mfileLocalDir, new File(strDir).getName())); return null; });
		}
		finally
		{
			miMode = 0;
		}
	}

	private void downloadDir(String strDir, File dirLocal) throws IOException, FtpException
	{
		dirLocal.mkdirs();
		for (FTPFile file : mclient.listFiles(strDir))
		{
			String strName = file.getName();
			File fileLocal = new File(dirLocal, strName);
			long lTime = System.currentTimeMillis();

			if (!file.isValid() || ".".equals(strName) || "..".equals(strName))
				continue;
			if (file.isDirectory())
			{
				downloadDir(strDir + "/" + strName, fileLocal);
				continue;
			}
			try (OutputStream out = new FileOutputStream(fileLocal))
			{
				ok("Download " + strName, mclient.retrieveFile(strDir + "/" + strName, out));
			}
			fire(l -> l.download(new FtpDownloadEvent(this, strName, strDir, fileLocal.getPath(), fileLocal.length(), System.currentTimeMillis() - lTime)));
		}
	}
}
