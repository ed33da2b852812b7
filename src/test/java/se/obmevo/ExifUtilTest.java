package se.obmevo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.imagero.reader.tiff.ImageFileDirectory;

import se.obmevo.corbit.common.FTIPTCManager;

/**
 * EXIF read from a JPEG, by tag number (FTIPTCManager.readEXIF) and by getter name (ExifUtil, as
 * the %EXIF[...]% macro does).
 */
class ExifUtilTest
{
	@TempDir
	Path mdir;

	@Test
	void readsExifByTagAndByName() throws Exception
	{
		File filePlain = mdir.resolve("plain.jpg").toFile();
		File file = mdir.resolve("camera.jpg").toFile();
		TiffOutputSet set = new TiffOutputSet();

		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", filePlain);
		set.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_MAKE, "Hasselblad");
		set.getOrCreateExifDirectory().add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, "2024:05:01 06:30:00");
		try (OutputStream out = new FileOutputStream(file))
		{
			new ExifRewriter().updateExifMetadataLossless(filePlain, out, set);
		}

		Map<Integer, String> map = FTIPTCManager.readEXIF(new FileItem(file), null);
		assertEquals("2024:05:01 06:30:00", map.get(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL.tag));

		ImageFileDirectory[] rgifd = ExifUtil.readExif(new FileItem(file));
		assertEquals("Hasselblad", ExifUtil.getExif(rgifd, "getMake"));
		assertEquals("2024:05:01 06:30:00", ExifUtil.getExif(rgifd, "getDateTimeOriginal"));
		assertEquals(Map.of(), FTIPTCManager.readEXIF(new FileItem(filePlain), null));
	}
}
