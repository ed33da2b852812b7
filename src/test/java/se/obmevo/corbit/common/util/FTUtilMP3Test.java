package se.obmevo.corbit.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import se.obmevo.FileItem;

/**
 * FTUtil.loadMP3 reads the ID3 tags of an MP3 file into the bucket.
 */
class FTUtilMP3Test
{
	@TempDir
	Path mdir;

	/** Silent MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz (417 bytes each), with both tags. */
	private File createMP3() throws Exception
	{
		File fileFrames = mdir.resolve("frames.mp3").toFile();
		File fileTagged = mdir.resolve("song.mp3").toFile();
		byte[] rgb = new byte[417 * 40];
		ID3v1Tag tag1 = new ID3v1Tag();
		ID3v24Tag tag2 = new ID3v24Tag();

		for (int i = 0; i < rgb.length; i += 417)
		{
			rgb[i] = (byte)0xFF;
			rgb[i + 1] = (byte)0xFB;
			rgb[i + 2] = (byte)0x90;
			rgb[i + 3] = (byte)0x00;
		}
		Files.write(fileFrames.toPath(), rgb);
		tag1.setTitle("Old Title");
		tag1.setGenre(17);
		tag2.setTitle("Harbour Song");
		tag2.setArtist("The Gulls");
		tag2.setAlbum("Coast");
		tag2.setTrack("3/12");
		tag2.setYear("2019");
		Mp3File mp3 = new Mp3File(fileFrames);
		mp3.setId3v1Tag(tag1);
		mp3.setId3v2Tag(tag2);
		mp3.save(fileTagged.getPath());
		return fileTagged;
	}

	@Test
	void readsTheTagsOfAnMP3File() throws Exception
	{
		File file = createMP3();
		Map<String, Object> mapBucket = new HashMap<String, Object>();

		FTUtil.loadMP3(mapBucket, new FileItem(file));

		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>)mapBucket.get("source.mp3." + new FileItem(file).getFilePath());
		assertEquals("true", mapBucket.get("mp3Loaded." + new FileItem(file).getFilePath()));
		// The version 2 tag wins over version 1 for the fields both have.
		assertEquals("Harbour Song", map.get("title"));
		assertEquals("The Gulls", map.get("artist"));
		assertEquals("Coast", map.get("album"));
		assertEquals("3", map.get("track"));
		assertEquals("12", map.get("trackCount"));
		assertEquals("2019", map.get("year"));
	}
}
