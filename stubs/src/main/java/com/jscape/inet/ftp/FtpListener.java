/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.util.EventListener;

public interface FtpListener extends EventListener
{
	void changeDir(FtpChangeDirEvent evt);
	void commandSent(FtpCommandEvent evt);
	void connected(FtpConnectedEvent evt);
	void connectionLost(FtpConnectionLostEvent evt);
	void createDir(FtpCreateDirEvent evt);
	void deleteDir(FtpDeleteDirEvent evt);
	void deleteFile(FtpDeleteFileEvent evt);
	void disconnected(FtpDisconnectedEvent evt);
	void download(FtpDownloadEvent evt);
	void listing(FtpListingEvent evt);
	void progress(FtpProgressEvent evt);
	void renameFile(FtpRenameFileEvent evt);
	void responseReceived(FtpResponseEvent evt);
	void upload(FtpUploadEvent evt);
}
