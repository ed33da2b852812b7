/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

import java.util.EventListener;

public interface SftpListener extends EventListener
{
	void changeDir(SftpChangeDirEvent evt);
	void connected(SftpConnectedEvent evt);
	void createDir(SftpCreateDirEvent evt);
	void deleteDir(SftpDeleteDirEvent evt);
	void deleteFile(SftpDeleteFileEvent evt);
	void dirListing(SftpListingEvent evt);
	void disconnected(SftpDisconnectedEvent evt);
	void download(SftpDownloadEvent evt);
	void progress(SftpProgressEvent evt);
	void renameFile(SftpRenameFileEvent evt);
	void upload(SftpUploadEvent evt);
}
