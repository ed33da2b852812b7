/*
 * Stand-in for the ID3 tag library that FTUtil.loadMP3 was written against (not served by any
 * registry). Only the members the own code calls; the work is handed on to mp3agic
 * (com.mpatric:mp3agic).
 */
package org.blinkenlights.jid3;

import java.io.File;
import java.io.IOException;

import org.blinkenlights.jid3.v1.ID3V1Tag;
import org.blinkenlights.jid3.v2.ID3V2Tag;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

/**
 * An MP3 file and its ID3 tags.
 */
public class MP3File
{
	private Mp3File mfile;

	public MP3File(File file) throws IOException
	{
		try
		{
			mfile = new Mp3File(file);
		}
		catch (UnsupportedTagException | InvalidDataException e)
		{
			throw new IOException("Not a readable MP3 file: " + file, e);
		}
	}

	/** @return null when the file has no ID3 version 1 tag */
	public ID3V1Tag getID3V1Tag()
	{
		return mfile.hasId3v1Tag() ? new ID3V1Tag(mfile.getId3v1Tag()) : null;
	}

	/** @return null when the file has no ID3 version 2 tag */
	public ID3V2Tag getID3V2Tag()
	{
		return mfile.hasId3v2Tag() ? new ID3V2Tag(mfile.getId3v2Tag()) : null;
	}
}
