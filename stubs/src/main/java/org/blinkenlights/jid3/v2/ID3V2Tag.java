/*
 * Stand-in for the ID3 tag library that FTUtil.loadMP3 was written against (not served by any
 * registry). Only the members the own code calls; the work is handed on to mp3agic
 * (com.mpatric:mp3agic).
 */
package org.blinkenlights.jid3.v2;

import com.mpatric.mp3agic.ID3v2;

/**
 * The ID3 version 2 tag at the start of an MP3 file.
 */
public class ID3V2Tag
{
	private ID3v2 mtag;

	public ID3V2Tag(ID3v2 tag)
	{
		mtag = tag;
	}

	/** One part of the track frame "number/total"; 0 when it is not set. */
	private int getTrackPart(int iPart)
	{
		String[] rgstr = mtag.getTrack() == null ? new String[0] : mtag.getTrack().split("/");
		return rgstr.length > iPart && rgstr[iPart].trim().length() > 0 ? Integer.parseInt(rgstr[iPart].trim()) : 0;
	}

	public String getAlbum() { return mtag.getAlbum(); }
	public String getArtist() { return mtag.getArtist(); }
	public String getComment() { return mtag.getComment(); }
	public String getGenre() { return mtag.getGenreDescription(); }
	public String getTitle() { return mtag.getTitle(); }
	public int getTrackNumber() { return getTrackPart(0); }
	public int getTotalTracks() { return getTrackPart(1); }
	/** The year of the recording date ("2024" of "2024-05-01"); 0 when it is not set. */
	public int getYear()
	{
		String strYear = mtag.getYear() == null ? "" : mtag.getYear().trim();
		return strYear.isEmpty() ? 0 : Integer.parseInt(strYear.substring(0, Math.min(4, strYear.length())));
	}
}
