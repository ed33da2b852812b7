package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.destination;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.fileFilter;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.folder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.hotFolder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.restriction;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.runWorkflow;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.waitFor;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.write;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterFileModel;
import se.obmevo.corbit.common.wcomponent.filter.FilterFolderModel;

/**
 * The image, PDF, MP3 and folder size restrictions in workflows on a started server: of the files
 * dropped in a hot folder only the one the restriction takes is copied out. Images are made with
 * ImageMagick, PDFs with PDFBox, MP3s with mp3agic.
 */
public class WorkflowMediaRestrictionTest {

	private interface Maker {
		void make(File file) throws Exception;
	}

	@BeforeAll
	public static void startServer() throws Exception {
		WorkflowRunTest.startServer();
	}

	@AfterAll
	public static void stopServer() throws Exception {
		WorkflowRunTest.stopServer();
	}

	/**
	 * Runs hot folder, filter, copy; makes the passing and the failing file outside the hot folder
	 * and moves them in; checks that only the passing one is copied.
	 */
	private static void onlyOnePasses(String strName, AStationFilterModel filter, String strPass, Maker makerPass, String strFail,
			Maker makerFail) throws Exception {
		File folderIn = folder(strName + "In");
		File folderOut = folder(strName + "Out");
		runWorkflow(strName, hotFolder(folderIn), filter, destination(new ActionCopyModel(), folderOut));
		// moved in once the poller watches the folder (after its first scan)
		Thread.sleep(2000);

		for (String strFile : new String[] { strFail, strPass }) {
			File file = new File(folder(strName + "Make"), strFile);
			(strFile == strPass ? makerPass : makerFail).make(file);
			Files.move(file.toPath(), new File(folderIn, strFile).toPath());
		}

		assertTrue(waitFor(() -> new File(folderOut, strPass).exists()), strPass + " passes");
		Thread.sleep(2000);
		assertFalse(new File(folderOut, strFail).exists(), strFail + " does not");
	}

	private static Maker convert(String... rgstrArg) {
		return file -> {
			String[] rgstrCmd = new String[rgstrArg.length + 2];
			rgstrCmd[0] = "convert";
			System.arraycopy(rgstrArg, 0, rgstrCmd, 1, rgstrArg.length);
			rgstrCmd[rgstrCmd.length - 1] = file.getPath();
			assertEquals(0, new ProcessBuilder(rgstrCmd).inheritIO().start().waitFor());
		};
	}

	private static Maker pdf(PDRectangle format, int iPages, float fVersion) {
		return file -> {
			try (PDDocument doc = new PDDocument()) {
				for (int i = 0; i < iPages; i++) {
					doc.addPage(new PDPage(format));
				}
				doc.setVersion(fVersion);
				doc.save(file);
			}
		};
	}

	/** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each) with an ID3v2 tag */
	private static Maker mp3(String strTitle, String strYear) {
		return file -> {
			File fileFrames = new File(file.getPath() + ".frames");
			byte[] rgb = new byte[417 * 40];
			for (int i = 0; i < rgb.length; i += 417) {
				rgb[i] = (byte) 0xFF;
				rgb[i + 1] = (byte) 0xFB;
				rgb[i + 2] = (byte) 0x90;
			}
			Files.write(fileFrames.toPath(), rgb);
			ID3v24Tag tag = new ID3v24Tag();
			tag.setTitle(strTitle);
			tag.setYear(strYear);
			Mp3File mp3 = new Mp3File(fileFrames);
			mp3.setId3v2Tag(tag);
			mp3.save(file.getPath());
			fileFrames.delete();
		};
	}

	@Test
	public void colorspace() throws Exception {
		onlyOnePasses("colorspace", fileFilter(restriction("colorspace", "<value valueID=\"CMYK\"/>", false)),
				"cmyk.jpg", convert("-size", "20x10", "xc:red", "-colorspace", "CMYK"),
				"rgb.jpg", convert("-size", "20x10", "xc:red"));
	}

	@Test
	public void resolution() throws Exception {
		onlyOnePasses("resolution",
				fileFilter(restriction("resolution", "<value compareX=\"moreThan\" valueX=\"150\" compareY=\"moreThan\" valueY=\"150\"/>", false)),
				"print.jpg", convert("-size", "20x10", "xc:red", "-units", "PixelsPerInch", "-density", "300"),
				"screen.jpg", convert("-size", "20x10", "xc:red", "-units", "PixelsPerInch", "-density", "72"));
	}

	@Test
	public void pdfFormat() throws Exception {
		// millimetres of the media box
		onlyOnePasses("pdfFormat", fileFilter(restriction("PDFFormat",
				"<value boxType=\"mediaBox\" compareWidth=\"moreThan\" valueWidth=\"200\" compareHeight=\"moreThan\" valueHeight=\"290\"/>", false)),
				"a4.pdf", pdf(PDRectangle.A4, 1, 1.4f), "a5.pdf", pdf(PDRectangle.A5, 1, 1.4f));
	}

	@Test
	public void pdfVersion() throws Exception {
		onlyOnePasses("pdfVersion", fileFilter(restriction("PDFVersion", "<value compare=\"moreThan\" value=\"1.5\"/>", false)),
				"new.pdf", pdf(PDRectangle.A4, 1, 1.7f), "old.pdf", pdf(PDRectangle.A4, 1, 1.4f));
	}

	@Test
	public void pageCount() throws Exception {
		onlyOnePasses("pageCount", fileFilter(restriction("pageCount", "<value compare=\"moreThan\" value=\"2\"/>", false)),
				"three.pdf", pdf(PDRectangle.A4, 3, 1.4f), "two.pdf", pdf(PDRectangle.A4, 2, 1.4f));
	}

	@Test
	public void mp3TitleAndYear() throws Exception {
		FilterFileModel filter = fileFilter(restriction("mp3string.title", "<value>Harbour*</value>", false));
		filter.getRestrictions().add(restriction("mp3int.year", "<value compare=\"moreThan\" value=\"2000\"/>", false));
		onlyOnePasses("mp3", filter, "new.mp3", mp3("Harbour Song", "2019"), "old.mp3", mp3("Harbour Song", "1999"));
	}

	@Test
	public void xmpRatingEquals() throws Exception {
		onlyOnePasses("xmpRating", fileFilter(restriction("XMP",
				"<value ns=\"http://ns.adobe.com/xap/1.0/\" property=\"Rating\" compare=\"equals\" value=\"3\"/>", false)),
				"three.jpg", rated(3), "five.jpg", rated(5));
	}

	/** A small JPEG made with ImageMagick, rated with ExifTool */
	private static Maker rated(int iRating) {
		return file -> {
			convert("-size", "20x10", "xc:red").make(file);
			assertEquals(0, new ProcessBuilder("/usr/bin/exiftool", "-q", "-overwrite_original", "-XMP-xmp:Rating=" + iRating, file.getPath())
					.inheritIO().start().waitFor());
		};
	}

	@Test
	public void folderSize() throws Exception {
		FilterFolderModel filter = new FilterFolderModel();
		filter.setName("big folders");
		filter.getRestrictions().add(restriction("folderSize", "<value compare=\"moreThan\" value=\"2\" countInvisible=\"false\"/>", false));
		Maker folderOf = file -> {
			Files.createDirectories(file.toPath());
			for (int i = 0; i < (file.getName().equals("big") ? 3 : 2); i++) {
				write(new File(file, i + ".txt"), "" + i);
			}
			write(new File(file, ".hidden"), "not counted");
		};
		onlyOnePasses("folderSize", filter, "big", folderOf, "small", folderOf);
	}
}
