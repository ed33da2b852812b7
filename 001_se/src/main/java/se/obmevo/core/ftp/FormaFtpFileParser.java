/*
 * Parses directory listings for the Ftps client, trying Unix format first and falling back to NT
 * format when that fails. Lines the Unix parser rejects are rewritten into a Unix-like layout and
 * parsed once more.
 */
package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.NTParser;
import com.jscape.inet.ftp.UnixParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;

public class FormaFtpFileParser extends UnixParser {

	/**
	 * The whole listing is buffered into a string so that a fresh reader can be rewound and read
	 * again by the NT parser.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Enumeration parse(BufferedReader in) throws IOException {
		Enumeration enm = null;

		StringBuilder strListing = new StringBuilder();
		String strLine;
		while ((strLine = in.readLine()) != null) {
			strListing.append(strLine).append('\n');
		}
		in = new BufferedReader(new StringReader(strListing.toString()));

		if (in.markSupported()) {
			// Marks the start so the reader can be rewound for the NT attempt; the mark covers
			// the whole listing.
			in.mark(strListing.length() + 1);
		}

		try {
			enm = super.parse(in);
		} catch (Exception e) {
			try {
				in.reset();
				enm = new NTParser().parse(in);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return enm;
	}


	@Override
	public FtpFile parseLine(String str) {
		FtpFile file = null;

		file = super.parseLine(str);

		if (file == null) {
			// try Forma Style parsing
			try { file = parseFormaStyle(str); } catch (Exception e) {}
		}

		// A line that no format can parse throws rather than returning null.
		if (file == null)
			throw new RuntimeException("Could not parse File: " + str);

		return file;
	}


	/**
	 * Keeps tokens 1 and 2, inserts "user" and "group", keeps token 3, drops token 4, keeps tokens
	 * 5 to 7, and appends the remainder as the name. For example "A B C D E F G n" becomes "A    B
	 * user    group    C    E F G\tn". A line with too few tokens throws, and parseLine catches
	 * that.
	 */
	private FtpFile parseFormaStyle(String str) {
		FtpFile file = null;
		String strTmp = new String(str);
		StringBuffer strNewLine = new StringBuffer("");
		int iIndexStart = 0;
		int iIndexEnd = strTmp.indexOf(" ");

		if (iIndexEnd != -1) {
			strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append("    ");
			strTmp = strTmp.substring(iIndexEnd).trim();

			iIndexEnd = strTmp.indexOf(" ");
			strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append("    ");
			strTmp = strTmp.substring(iIndexEnd).trim();

			strNewLine.append("user    ");
			strNewLine.append("group    ");

			iIndexEnd = strTmp.indexOf(" ");
			strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append("    ");
			strTmp = strTmp.substring(iIndexEnd).trim();

			iIndexEnd = strTmp.indexOf(" ");
			strTmp = strTmp.substring(iIndexEnd).trim();

			iIndexEnd = strTmp.indexOf(" ");
			strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append(" ");
			strTmp = strTmp.substring(iIndexEnd).trim();

			iIndexEnd = strTmp.indexOf(" ");
			strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append(" ");
			strTmp = strTmp.substring(iIndexEnd).trim();

			iIndexEnd = strTmp.indexOf(" ");
			strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append("\t");
			strTmp = strTmp.substring(iIndexEnd).trim();

			strNewLine.append(strTmp);
		}

		file = super.parseLine(strNewLine.toString());
		strTmp = null;

		return file;
	}
}
