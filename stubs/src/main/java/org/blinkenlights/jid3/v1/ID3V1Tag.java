/*
 * Stand-in for the ID3 tag library that FTUtil.loadMP3 was written against (not served by any
 * registry). Only the members the own code calls; the work is handed on to mp3agic
 * (com.mpatric:mp3agic).
 */
package org.blinkenlights.jid3.v1;

import com.mpatric.mp3agic.ID3v1;

/**
 * The ID3 version 1 tag at the end of an MP3 file.
 */
public class ID3V1Tag
{
	private ID3v1 mtag;

	public ID3V1Tag(ID3v1 tag)
	{
		mtag = tag;
	}

	public String getAlbum() { return mtag.getAlbum(); }
	public String getArtist() { return mtag.getArtist(); }
	public String getComment() { return mtag.getComment(); }
	/** The genre's name, e.g. "Rock" for genre number 17. */
	public String getGenre() { return mtag.getGenreDescription(); }
	public String getTitle() { return mtag.getTitle(); }
	public String getYear() { return mtag.getYear(); }
}
