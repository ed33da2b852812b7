package se.obmevo.corbit.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.FileItem;
import se.obmevo.corbit.common.FTIPTCManager;
import se.obmevo.corbit.common.IPTCEditOption;
import se.obmevo.corbit.common.IPTCInsertModel;

/**
 * IPTC written into a JPEG by ServerCustomIPTCManager.saveIPTC and read back by FTIPTCManager.readIPTC.
 */
class ServerCustomIPTCManagerTest
{
	@TempDir
	Path mdir;

	@Test
	void writtenIPTCReadsBackAndEditsMergeWithOldValuesOnlyWhenAsked() throws Exception
	{
		File fileSource = mdir.resolve("photo.jpg").toFile();
		File fileFirst = mdir.resolve("first.jpg").toFile();
		File fileSecond = mdir.resolve("second.jpg").toFile();
		File fileThird = mdir.resolve("third.jpg").toFile();
		ServerCustomIPTCManager mgr = new ServerCustomIPTCManager();
		Map<Integer, String> map;

		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "jpg", fileSource);

		assertTrue(mgr.saveIPTC(new FileItem(fileSource), new FileItem(fileFirst),
		                        List.of(new IPTCInsertModel(FTIPTCManager.KEYWORDS, "sea", IPTCEditOption.REPLACE),
		                                new IPTCInsertModel(FTIPTCManager.CAPTION_ABSTRACT, "Harbour at dawn", IPTCEditOption.REPLACE)),
		                        "UTF-8", true, null));
		map = FTIPTCManager.readIPTC(new FileItem(fileFirst));
		assertEquals("sea", map.get(FTIPTCManager.KEYWORDS));
		assertEquals("Harbour at dawn", map.get(FTIPTCManager.CAPTION_ABSTRACT));

		// A repeatable field gets the appended values as further entries; a single one is joined.
		assertTrue(mgr.saveIPTC(new FileItem(fileFirst), new FileItem(fileSecond),
		                        List.of(new IPTCInsertModel(FTIPTCManager.KEYWORDS, "sun,boat", IPTCEditOption.APPEND),
		                                new IPTCInsertModel(FTIPTCManager.CAPTION_ABSTRACT, "Photo:", IPTCEditOption.PRECEDE),
		                                new IPTCInsertModel(FTIPTCManager.CITY, "Malmö", IPTCEditOption.REPLACE)),
		                        "UTF-8", true, null));
		map = FTIPTCManager.readIPTC(new FileItem(fileSecond));
		assertEquals("sea, sun, boat", map.get(FTIPTCManager.KEYWORDS));
		assertEquals("Photo: Harbour at dawn", map.get(FTIPTCManager.CAPTION_ABSTRACT));
		assertEquals("Malmö", map.get(FTIPTCManager.CITY));
		assertNotNull(ImageIO.read(fileSecond));

		// Old values left out: appending or preceding has nothing old to join with.
		assertTrue(mgr.saveIPTC(new FileItem(fileFirst), new FileItem(fileThird),
		                        List.of(new IPTCInsertModel(FTIPTCManager.KEYWORDS, "sun,boat", IPTCEditOption.PRECEDE),
		                                new IPTCInsertModel(FTIPTCManager.CAPTION_ABSTRACT, "Photo:", IPTCEditOption.APPEND)),
		                        "UTF-8", false, null));
		map = FTIPTCManager.readIPTC(new FileItem(fileThird));
		assertEquals("sun, boat", map.get(FTIPTCManager.KEYWORDS));
		assertEquals("Photo:", map.get(FTIPTCManager.CAPTION_ABSTRACT));
	}

	@Test
	void captionWrittenIntoAJpegWhoseIPTCDeclaresUTF8() throws Exception
	{
		File fileSource = mdir.resolve("utf8.jpg").toFile();
		File fileDest = mdir.resolve("captioned.jpg").toFile();

		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "jpg", fileSource);
		assertEquals(0, new ProcessBuilder("/usr/bin/exiftool", "-q", "-overwrite_original", "-charset", "iptc=UTF8", "-IPTC:CodedCharacterSet=UTF8",
		                                   "-IPTC:City=Malmö", fileSource.getPath()).inheritIO().start().waitFor());

		assertTrue(new ServerCustomIPTCManager().saveIPTC(new FileItem(fileSource), new FileItem(fileDest),
		                        List.of(new IPTCInsertModel(FTIPTCManager.CAPTION_ABSTRACT, "Hamnen i Malmö", IPTCEditOption.REPLACE)),
		                        "UTF-8", true, null));
		Process exiftool = new ProcessBuilder("/usr/bin/exiftool", "-s3", "-IPTC:CodedCharacterSet", "-IPTC:ApplicationRecordVersion",
		                                      "-IPTC:City", "-IPTC:Caption-Abstract", fileDest.getPath()).start();
		assertEquals("UTF8\n4\nMalmö\nHamnen i Malmö", new String(exiftool.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
	}
}
