/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jscape.inet.sftp.events.SftpChangeDirEvent;
import com.jscape.inet.sftp.events.SftpConnectedEvent;
import com.jscape.inet.sftp.events.SftpCreateDirEvent;
import com.jscape.inet.sftp.events.SftpDeleteDirEvent;
import com.jscape.inet.sftp.events.SftpDeleteFileEvent;
import com.jscape.inet.sftp.events.SftpDisconnectedEvent;
import com.jscape.inet.sftp.events.SftpDownloadEvent;
import com.jscape.inet.sftp.events.SftpListener;
import com.jscape.inet.sftp.events.SftpListingEvent;
import com.jscape.inet.sftp.events.SftpProgressEvent;
import com.jscape.inet.sftp.events.SftpRenameFileEvent;
import com.jscape.inet.sftp.events.SftpUploadEvent;
import com.jscape.inet.ssh.util.SshParameters;

/**
 * An SFTP session: one SSH connection with its SFTP channel, a current remote folder and a local
 * folder.
 */
public class Sftp
{
	private interface Call<T>
	{
		T run() throws com.jcraft.jsch.SftpException, SftpException;
	}

	/** Fires progress events for one transfer. */
	private final class Progress implements SftpProgressMonitor
	{
		private final String mstrName;
		private final int miMode;
		private long mlMax;
		private long mlCount;

		Progress(String strName, int iMode)
		{
			mstrName = strName;
			miMode = iMode;
		}

		@Override
		public void init(int iOp, String strSource, String strDest, long lMax)
		{
			mlMax = lMax;
		}

		@Override
		public boolean count(long lCount)
		{
			mlCount += lCount;
			fire(l -> l.progress(new SftpProgressEvent(Sftp.this, mstrName, miMode, mlCount, mlMax)));
			return true;
		}

		@Override
		public void end()
		{
		}
	}

	private final SshParameters mparams;
	private final List<SftpListener> mlstListener = new CopyOnWriteArrayList<SftpListener>();
	private boolean mfDebug;
	private PrintStream mstreamDebug;
	private File mfileLocalDir;
	private Session msession;
	private ChannelSftp mchannel;


	public Sftp(SshParameters params)
	{
		mparams = params;
	}

	public void addSftpListener(SftpListener listener)
	{
		mlstListener.add(listener);
	}

	private void fire(Consumer<SftpListener> event)
	{
		for (SftpListener listener : mlstListener)
			event.accept(listener);
	}

	private <T> T call(String strWhat, Call<T> call) throws SftpException
	{
		if (!isConnected())
			throw new SftpException(strWhat + ": not connected", null);
		try
		{
			return call.run();
		}
		catch (com.jcraft.jsch.SftpException e)
		{
			throw new SftpException(strWhat + ": " + e.getMessage(), e);
		}
	}

	public void connect() throws SftpException
	{
		JSch jsch = new JSch();
		File fileKey = mparams.getPrivateKey();
		String strPassword = mparams.getPassword();

		if (mfDebug && mstreamDebug != null)
			jsch.setInstanceLogger(new Logger()
			{
				@Override
				public boolean isEnabled(int iLevel)
				{
					return true;
				}

				@Override
				public void log(int iLevel, String strMessage)
				{
					mstreamDebug.println(strMessage);
				}
			});
		try
		{
			if (fileKey != null)
				jsch.addIdentity(fileKey.getPath(), strPassword == null || strPassword.isEmpty() ? null : strPassword);
			msession = jsch.getSession(mparams.getUser(), mparams.getHost(), mparams.getPort() > 0 ? mparams.getPort() : 22);
			if (fileKey == null)
				msession.setPassword(strPassword);
			// No known-hosts file is kept for the workflows, so the server's key is taken as it comes.
			msession.setConfig("StrictHostKeyChecking", "no");
			msession.connect(mparams.getConnectionTimeout());
			mchannel = (ChannelSftp)msession.openChannel("sftp");
			mchannel.connect(mparams.getConnectionTimeout());
		}
		catch (JSchException e)
		{
			disconnect();
			throw new SftpException("Connect to " + mparams.getHost() + ": " + e.getMessage(), e);
		}
		fire(l -> l.connected(new SftpConnectedEvent(this)));
	}

	public void disconnect()
	{
		boolean fConnected = isConnected();

		if (mchannel != null)
			mchannel.disconnect();
		if (msession != null)
			msession.disconnect();
		if (fConnected)
			fire(l -> l.disconnected(new SftpDisconnectedEvent(this)));
	}

	public boolean isConnected()
	{
		return mchannel != null && mchannel.isConnected();
	}

	/** SFTP always sends the bytes unchanged. */
	public void setBinary()
	{
	}

	/** JSch sizes its socket buffers itself. */
	public void setSendBufferSize(int iSize)
	{
	}

	/** JSch sizes its socket buffers itself. */
	public void setReceiveBufferSize(int iSize)
	{
	}

	/** JSch sizes its transfer blocks itself. */
	public void setUploadBlockSize(int iSize)
	{
	}

	/** JSch sizes its transfer blocks itself. */
	public void setDownloadBlockSize(int iSize)
	{
	}

	/** Takes effect on the next connect. */
	public void setDebug(boolean fDebug)
	{
		mfDebug = fDebug;
	}

	public void setDebugStream(PrintStream stream)
	{
		mstreamDebug = stream;
	}

	public void setLocalDir(File dir)
	{
		mfileLocalDir = dir;
	}

	public File getLocalDir()
	{
		return mfileLocalDir;
	}

	public String getDir() throws SftpException
	{
		return call("Current folder", () -> mchannel.pwd());
	}

	public void setDir(String strDir) throws SftpException
	{
		call("Change folder to " + strDir, () -> { mchannel.cd(strDir); return null; });
		fire(l -> l.changeDir(new SftpChangeDirEvent(this)));
	}

	/** Creates each missing folder of the path. */
	public void makeDirRecursive(String strPath) throws SftpException
	{
		call("Create folder " + strPath, () -> {
			StringBuilder strDir = new StringBuilder(strPath.startsWith("/") ? "/" : "");
			for (String strName : strPath.split("/"))
			{
				if (strName.length() == 0)
					continue;
				strDir.append(strName);
				try
				{
					mchannel.stat(strDir.toString());
				}
				catch (com.jcraft.jsch.SftpException e)
				{
					mchannel.mkdir(strDir.toString());
					fire(l -> l.createDir(new SftpCreateDirEvent(this)));
				}
				strDir.append('/');
			}
			return null;
		});
	}

	public void deleteDir(String strDir) throws SftpException
	{
		call("Delete folder " + strDir, () -> { mchannel.rmdir(strDir); return null; });
		fire(l -> l.deleteDir(new SftpDeleteDirEvent(this)));
	}

	public void deleteFile(String strFile) throws SftpException
	{
		call("Delete file " + strFile, () -> { mchannel.rm(strFile); return null; });
		fire(l -> l.deleteFile(new SftpDeleteFileEvent(this)));
	}

	public void renameFile(String strFrom, String strTo) throws SftpException
	{
		call("Rename " + strFrom, () -> { mchannel.rename(strFrom, strTo); return null; });
		fire(l -> l.renameFile(new SftpRenameFileEvent(this)));
	}

	public long getFilesize(String strFile) throws SftpException
	{
		return call("Size of " + strFile, () -> mchannel.stat(strFile).getSize());
	}

	public Date getFileTimestamp(String strFile) throws SftpException
	{
		return call("Time of " + strFile, () -> new Date(mchannel.stat(strFile).getMTime() * 1000L));
	}

	public Enumeration<SftpFile> getDirListing() throws SftpException
	{
		List<SftpFile> lstFile = new ArrayList<SftpFile>();

		call("List folder", () -> {
			for (ChannelSftp.LsEntry entry : mchannel.ls("."))
				lstFile.add(new SftpFile(entry.getFilename(), entry.getAttrs().getSize(), entry.getAttrs().isDir(), entry.getLongname()));
			return null;
		});
		fire(l -> l.dirListing(new SftpListingEvent(this)));
		return new Vector<SftpFile>(lstFile).elements();
	}

	public InputStream getInputStream(String strFile, long lOffset) throws SftpException
	{
		return call("Read " + strFile, () -> mchannel.get(strFile, null, lOffset));
	}

	public OutputStream getOutputStream(String strFile, long lOffset, boolean fAppend) throws SftpException
	{
		return call("Write " + strFile, () -> mchannel.put(strFile, null, fAppend ? ChannelSftp.APPEND : lOffset > 0 ? ChannelSftp.RESUME : ChannelSftp.OVERWRITE, lOffset));
	}

	public void upload(InputStream in, String strFile) throws SftpException
	{
		call("Upload " + strFile, () -> { mchannel.put(in, strFile, new Progress(strFile, 0)); return null; });
	}

	public void upload(File file, String strFile) throws SftpException
	{
		long lTime = System.currentTimeMillis();
		call("Upload " + strFile, () -> { mchannel.put(file.getPath(), strFile, new Progress(strFile, 0)); return null; });
		String strDir = getDir();
		fire(l -> l.upload(new SftpUploadEvent(this, strFile, strDir, file.getPath(), file.length(), System.currentTimeMillis() - lTime)));
	}

	/** Uploads the folder with all it holds into the current folder, under its own name. */
	public void uploadDir(File dir) throws SftpException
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
	public void downloadDir(String strDir) throws SftpException
	{
		call("Download folder " + strDir, () -> { downloadDir(strDir, new File(mfileLocalDir, new File(strDir).getName())); return null; });
	}

	private void downloadDir(String strDir, File dirLocal) throws com.jcraft.jsch.SftpException
	{
		dirLocal.mkdirs();
		for (ChannelSftp.LsEntry entry : mchannel.ls(strDir))
		{
			String strName = entry.getFilename();
			SftpATTRS attrs = entry.getAttrs();
			File fileLocal = new File(dirLocal, strName);
			long lTime = System.currentTimeMillis();

			if (".".equals(strName) || "..".equals(strName))
				continue;
			if (attrs.isDir())
			{
				downloadDir(strDir + "/" + strName, fileLocal);
				continue;
			}
			mchannel.get(strDir + "/" + strName, fileLocal.getPath(), new Progress(strName, 1));
			fire(l -> l.download(new SftpDownloadEvent(this, strName, strDir, fileLocal.getPath(), attrs.getSize(), System.currentTimeMillis() - lTime)));
		}
	}
}
