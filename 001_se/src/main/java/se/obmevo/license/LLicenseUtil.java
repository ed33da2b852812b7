/*
 * Validates license keys, and writes and reads a binary license file; each method that takes a
 * password returns false, null or nothing unless it matches. Keys are checked by turning each
 * digit into its value, keeping other characters as char codes, and comparing digit-root checksums
 * of fixed positions with check positions. updateLicense and setDemoPeriod fill a buffer with
 * random printable bytes, then overwrite a header of type, dates and date checksums, plus an
 * offset table pointing at the key and licensee records. getLicenseInfo parses and verifies that
 * layout, including checksums that must match the day of the file's last-modified time. It then
 * rewrites those checksums for today and re-stamps the file, and all date fields go through one
 * shared yyyyMMdd formatter.
 */
package se.obmevo.license;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Static-only utility with no instance state; its only fields are the constants and the shared
 * date formatter at the end of the class.
 */
public final class LLicenseUtil {

	/**
	 * Picks the scheme by key length: 35 characters run the longer check, and any other length
	 * runs the 17-character check. After the password passes, a null key throws
	 * NullPointerException.
	 */
	public static final boolean checkLicenseNumber( String strKey, String strPassword ) {

		if( !checkPassword( strPassword ) ) return false;

		if( strKey.length() == 35 )
			return checkLicenseVersion2( strKey );

		// else assume length == 17
		return checkLicenseVersion1( strKey );

	}

	/**
	 * Converts every character first, so each check below reads 0-9 for a digit and the char code
	 * for anything else, e.g. '-' counts as 45. Positions 13 to 16 are check digits over earlier
	 * positions, and 15 and 16 also cover 14 and 15. Every check runs even after one fails; the
	 * result is true only when none failed.
	 */
	private static final boolean checkLicenseVersion1( String strKey ) {

		char[]	rgchar		= new char[strKey.length()];
		boolean	fOk			= true;

		if( strKey.length() < LICENSE_NUMBER_LENGTH ) fOk = false;

		for( int i = 0; i < rgchar.length; i++ ) {

			try {

				// parseInt of a one-character string succeeds only for a digit, so letters and
				// separators fall to the catch and keep their char code.
				rgchar[i] = (char)Integer.parseInt( strKey.substring( i, i + 1 ) );

			} catch( Exception e ) {

				rgchar[i] = strKey.charAt( i );

			}

		}

		// checkSumInt returns 0-9, so a check position holding a letter can never match. Example:
		// values 7, 8 and 9 reduce to 6, so position 13 must hold the digit 6.
		if( checkSumInt( rgchar[3], rgchar[4], rgchar[7] ) != rgchar[13] )
			fOk = false;

		if( checkSumInt( rgchar[1], rgchar[2], rgchar[4], rgchar[7], rgchar[10] ) != rgchar[14] )
			fOk = false;

		if( checkSumInt( rgchar[7], rgchar[10], rgchar[14] ) != rgchar[15] )
			fOk = false;

		if( checkSumInt( rgchar[0], rgchar[1], rgchar[2], rgchar[3], rgchar[7], rgchar[10], rgchar[12], rgchar[14], rgchar[15] ) != rgchar[16] )
			fOk = false;

		return fOk;

	}

	private static final boolean checkLicenseVersion2( String strKey ) {

		char[]	rgchar		= new char[strKey.length()];
		boolean	fOk			= true;

		if( strKey.length() < LICENSE_NUMBER_LENGTH_V2 ) fOk = false;

		for( int i = 0; i < rgchar.length; i++ ) {

			try {

				rgchar[i] = (char)Integer.parseInt( strKey.substring( i, i + 1 ) );

			} catch( Exception e ) {

				rgchar[i] = strKey.charAt( i );

			}

		}

		// Position 10 ties the key to the platform: 'W' passes only where WIN is true, 'X' only
		// where it is false, and any other value passes everywhere.
		if( (rgchar[10] == 'W' && !WIN) || (rgchar[10] == 'X' && WIN) )
			fOk = false;

		// Position 10 also feeds several checksums as its char code, e.g. 'W' adds 87 before
		// reduction.
		if( checkSumInt( rgchar[3], rgchar[7], rgchar[12] ) != rgchar[13] )
			fOk = false;

		if( checkSumInt( rgchar[1], rgchar[3], rgchar[6], rgchar[7], rgchar[10] ) != rgchar[14] )
			fOk = false;

		if( checkSumInt( rgchar[7], rgchar[10], rgchar[14] ) != rgchar[15] )
			fOk = false;

		if( checkSumInt( rgchar[0], rgchar[1], rgchar[2], rgchar[3], rgchar[7], rgchar[10], rgchar[12], rgchar[15] ) != rgchar[16] )
			fOk = false;

		// Positions 20, 21 and 24 extend the chain onto the already checked 13, 16 and 20;
		// positions named in no check here, such as 4, 5, 8, 9, 11, 17, 18, 22, 23 and 25 upward,
		// are not constrained.
		if( checkSumInt( rgchar[2], rgchar[13], rgchar[16] ) != rgchar[20] )
			fOk = false;

		if( checkSumInt( rgchar[10], rgchar[12], rgchar[19] ) != rgchar[21] )
			fOk = false;

		if( checkSumInt( rgchar[1], rgchar[3], rgchar[20] ) != rgchar[24] )
			fOk = false;

		return fOk;

	}

	/**
	 * <b>Check password.</b>
	 *
	 * @param strPassword
	 *            password
	 * @return <tt>true</tt> if password is ok
	 */
	private static final boolean checkPassword( String strPassword ) {

		// Putting the literal first makes a null password return false rather than throw.
		return "mysse".equals( strPassword );

	}

	/**
	 * <b>Calculate checksum integer of several integer values.</b>
	 *
	 * @param rgi
	 *            Values to calculate.
	 * @return The calculated checksum.
	 */
	private static final int checkSumInt( int... rgi ) {

		int iRes	= 0;
		int iM		= rgi.length;

		// After each addition the running total is folded to one digit, so it stays 0-9 for
		// non-negative input and the result is the digit root of the whole sum. Example: 7, 8, 9
		// gives 7, then 15 folded to 6, then 15 folded to 6.
		for( int i = 0; i < iM; i++ ) {

			iRes += rgi[i];

			while( true ) {

				if( iRes > 9 ) {

					// Sums the decimal digits until one digit remains, e.g. 19 becomes 10, then 1.
					iRes = (iRes / 10) + (iRes % 10);

				} else {

					break;

				}

			}

		}

		return (iRes);

	}

	/**
	 * <b>Calculate checksum digit.</b>
	 *
	 * @param rgch
	 *            Characters to calculate.
	 * @return The calculated checksum.
	 */
	public static final char checkSum( char... rgch ) {

		int iRes	= 0;
		int iM		= rgch.length;

		for( int i = 0; i < iM; i++ ) {

			// Digit characters count as their value and anything else as its code, so a position
			// counts the same whether it holds '5' or the raw value 5 that createDemoLicense
			// stores.
			iRes += rgch[i] >= '0' && rgch[i] <= '9' ? rgch[i] - 48 : rgch[i];

			while( true ) {

				if( iRes > 9 ) {

					iRes = (iRes / 10) + (iRes % 10);

				} else {

					break;

				}

			}

		}

		// iRes is a single digit here, so its first character is the whole result, returned as
		// '0'-'9'.
		return String.valueOf( iRes ).charAt( 0 );

	}

	/**
	 * Create a new demo license.
	 *
	 * @param iDays
	 *            number of days valid for this demo.
	 * @param strPassword
	 *            password
	 * @return demo license number.
	 */
	public static final String createDemoLicense( int iDays, String strPassword ) {

		if( !checkPassword( strPassword ) ) return null;

		String	strLic	= null;
		char[]	rgch	= new char[DEMO_NUMBER_LENGTH];

		// Builds the key yyDDD-XXddd-rrrXX, 17 characters: today's five date digits, two check
		// placeholders, three day digits, three random digits and two more placeholders.
		strLic = getTime( "yyDDD" );

		strLic += "-XX";

		// Pads the day count to three digits and caps it at 999: 5 gives 005, 42 gives 042, 1200
		// gives 999.
		strLic += iDays > 99 ? iDays > 999 ? "999" : iDays + "" :
							   "0" + (iDays > 9 ? iDays + "" : "0" + iDays);

		// Math.random() * 9 truncates to 0-8, so the digit 9 never appears among these three.
		strLic += "-" + (int)(Math.random() * 9) + (int)(Math.random() * 9) +
							(int)(Math.random() * 9) + "XX";

		// Same conversion as the key checkers, so 'X' and '-' keep their char codes, and the
		// checksums computed below match what getExpireDate recomputes.
		for( int i = 0; i < strLic.length(); i++ ) {

			try {

				rgch[i] = (char)Integer.parseInt( strLic.substring( i, i + 1 ) );

			} catch( Exception e ) {

				rgch[i] = strLic.charAt( i );

			}

		}

		// Positions 6 and 7 replace the first XX; neither reads 6 or 7. Positions 15 and 16 must
		// come after, because they read 7 and 6, which now hold digit characters that checkSum
		// maps back to values.
		rgch[6] = checkSum( rgch[1], rgch[2], rgch[3], rgch[9] );
		rgch[7] = checkSum( rgch[0], rgch[1], rgch[3], rgch[4], rgch[10] );

		rgch[15] = checkSum( rgch[3], rgch[7], rgch[9], rgch[13] );
		rgch[16] = checkSum( rgch[6], rgch[12], rgch[13], rgch[15] );

		// Reassembles the key from the unchanged parts of strLic and the four computed check
		// digits.
		strLic = strLic.substring( 0, 6 ) + rgch[6] + rgch[7] +
				   strLic.substring( 8, 15 ) + rgch[15] + rgch[16];

		rgch = null;

		return strLic;

	}

	/**
	 * Create an uninitialized license file.
	 *
	 * @param fileLic
	 *            the license file to create.
	 * @param strPassword
	 *            password
	 * @throws IOException
	 */
	public static final void createUninitializedLicenseFile( File fileLic, String strPassword )
																			throws IOException {

		// A null number makes updateLicense write the not-activated type with no expire date, and
		// the empty licensee is stored as '-'.
		updateLicense( fileLic, null, "", strPassword );

	}

	/**
	 * Decodes a createDemoLicense key: the creation day from yyDDD plus the three-digit day count
	 * at positions 8-10, after verifying check digits 6, 7, 15 and 16 with the same inputs
	 * createDemoLicense used. Each failure throws IOException with its own error id, and a
	 * non-digit day count fails as 103.
	 */
	private static final Date getExpireDate( String strKey ) throws IOException {

		SimpleDateFormat	dfCreated	= new SimpleDateFormat( "yyDDD" );
		Date				date		= null;
		char[]				rgchar		= new char[strKey.length()];

		for( int i = 0; i < rgchar.length; i++ ) {

			try {

				rgchar[i] = (char)Integer.parseInt( strKey.substring( i, i + 1 ) );

			} catch( Exception e ) {

				rgchar[i] = strKey.charAt( i );

			}

		}

		// A key shorter than 17 throws 101 here, before any fixed position is indexed.
		if( strKey.length() < DEMO_NUMBER_LENGTH ) {

			throw new IOException( "Demo license number is not valid (error id: 101)" );

		}

		try {

			date = dfCreated.parse( strKey.substring( 0, 5 ) );

		} catch( Exception e ) {

			throw new IOException( "Demo license number is not valid (error id: 102)" );

		}

		try {

			// Adds whole days as milliseconds; 24L keeps the product in long, e.g. 30 days adds
			// 2,592,000,000 ms, beyond int range.
			date = new Date( date.getTime() +
						Integer.parseInt( strKey.substring( 8, 11 ) ) * 24L *
									60 * 60 * 1000 );

		} catch( Exception e ) {

			throw new IOException( "Demo license number is not valid (error id: 103): " + e.getMessage() );

		}

		// Positions 6 and 7 were parsed back to values 0-9, so they compare directly with
		// checkSumInt's 0-9 result.
		if( checkSumInt( rgchar[1], rgchar[2], rgchar[3], rgchar[9] ) != rgchar[6] ) {

			throw new IOException( "Demo license number is not valid (error id: 104: " +
							 "[" + strKey.substring( 1, 2 ) + ", " +
							 strKey.substring( 2, 3 ) + ", " +
							 strKey.substring( 3, 4 ) + ", " +
							 strKey.substring( 9, 10 ) + "] " +
							 "[" + strKey.substring( 6, 7 )+ "])" );

		}

		if( checkSumInt( rgchar[0], rgchar[1], rgchar[3], rgchar[4], rgchar[10] ) != rgchar[7] ) {

			throw new IOException( "Demo license number is not valid (error id: 105: " +
							 "[" + strKey.substring( 0, 1 ) + ", " +
							 strKey.substring( 1, 2 ) + ", " +
							 strKey.substring( 3, 4 ) + ", " +
							 strKey.substring( 4, 5 ) + ", " +
							 strKey.substring( 10, 11 ) + "] " +
							 "[" + strKey.substring( 7, 8 ) + "])" );

		}

		if( checkSumInt( rgchar[3], rgchar[7], rgchar[9], rgchar[13] ) != rgchar[15] ) {

			throw new IOException( "Demo license number is not valid (error id: 106: " +
							 "[" + strKey.substring( 3, 4 ) + ", " +
							 strKey.substring( 7, 8 ) + ", " +
							 strKey.substring( 9, 10 ) + ", " +
							 strKey.substring( 13, 14 ) + "] " +
							 "[" + strKey.substring( 15, 16 ) + "])" );

		}

		if( checkSumInt( rgchar[6], rgchar[12], rgchar[13], rgchar[15] ) != rgchar[16] ) {

			throw new IOException( "Demo license number is not valid (error id: 107: " +
							 "[" + strKey.substring( 6, 7 ) + ", " +
							 strKey.substring( 12, 13 ) + ", " +
							 strKey.substring( 13, 14 ) + ", " +
							 strKey.substring( 15, 16 ) + "] " +
							 "[" + strKey.substring( 16, 17 ) + "])" );

		}

		dfCreated = null;
		rgchar = null;

		return date;

	}

	/**
	 * Reads and verifies the license file, re-stamps it for today, and returns string fields:
	 * license.type, license.number when activated, dates as epoch milliseconds, and license.name
	 * only for a full license whose number passes checkLicenseNumber. A missing file throws
	 * FileNotFoundException, and any layout or checksum failure throws IOException before the file
	 * is rewritten.
	 */
	public static final Map<String, String> getLicenseInfo( File fileLic, String strPassword )
																			throws FileNotFoundException,
																						IOException {

		if( !checkPassword( strPassword ) ) return null;

		Map<String, String>	hs				= new HashMap<String, String>();
		StringBuffer		strTmp			= null;
		byte[]				rgbFileData		= null;
		Date				dateActivation	= null;
		Date				dateExpire		= null;
		Date				dateUpdated		= null;
		Date				dateNow			= Calendar.getInstance().getTime();
		String				strLicName		= null;
		String				strLicNumber	= null;
		String				strLicVersion   = null;

		if( fileLic == null || (!fileLic.exists()) )
			throw new FileNotFoundException( fileLic == null ? "No license file" : fileLic.getPath() );

		rgbFileData = readFile( fileLic );

		// MIN_SIZE covers the header through the offset table, so the fixed-position reads below
		// stay in bounds.
		if( rgbFileData == null || rgbFileData.length < MIN_SIZE )
			throw new IOException( "License file is corrupt." );

		int iPos = LOC_LICENSE_VERSION;

		try {

			strLicVersion = getUnsigned( rgbFileData[iPos] ) + "";

		} catch( Exception e ) {

			// has no version - ignore

		}

		iPos = LOC_LICENSE_TYPE;

		// Only the three type codes are accepted; a not-activated file skips every field check
		// below and is only re-stamped.
		int iLicenseType = getUnsigned( rgbFileData[iPos] );

		if( iLicenseType != LICENSE_NOT_ACTIVATED &&
			iLicenseType != LICENSE_FULL &&
			iLicenseType != LICENSE_DEMO )

			throw new IOException( "License type is invalid." );

		if( iLicenseType != LICENSE_NOT_ACTIVATED ) {

			dateActivation	= null;
			strTmp			= new StringBuffer();

			iPos = LOC_ACTIVATION_DATE;

			// Each of the 8 bytes is one ASCII character of a yyyyMMdd date written by
			// writeInfo(String).
			for( int i = 0; i < 8; i++ )
			  strTmp.append( new String( new byte[] { (byte)getUnsigned( rgbFileData[iPos + i] )  } ) );

			try {

				dateActivation = mformatExpire.parse( strTmp.toString() );

			} catch( ParseException e ) {

				throw new IOException( "License file is corrupt (error id=2)." );

			}

			// Check sum of first part of number (ACTIVATON date)

			int iCS = 0;

			// The first checksum folds all eight digits and the second, at 465, only the last
			// four, month and day; both must equal the bytes the writer stored. A non-digit byte
			// throws x.1 or x.3.
			for( int i = 0; i < strTmp.length(); i++ ) {

				try {

					iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

				} catch( Exception e ) {

					throw new IOException( "License file is corrupt (error id=2.1)." );

				}

			}

			if( iCS != getUnsigned( rgbFileData[LOC_CS_ACTIVATION_DATE_1] ) )
			  throw new IOException( "License file is corrupt (error id=2.2)." );

			// Check sum of second part of number (ACTIVATION date)

			iCS = 0;

			for( int i = 4; i < strTmp.length(); i++ ) {

				try {

					iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

				} catch( Exception e ) {

					throw new IOException( "License file is corrupt (error id=2.3)." );

				}

			}

			if( iCS != getUnsigned( rgbFileData[LOC_CS_ACTIVATION_DATE_2] ) )
			  throw new IOException( "License file is corrupt (error id=2.4)." );

			// Read expire date (demo number)

			dateExpire = null;

			// Only a demo license carries an expire date; for a full license the bytes at
			// LOC_EXPIRE_DATE are filler and are not read.
			if( iLicenseType != LICENSE_FULL && iLicenseType != LICENSE_NOT_ACTIVATED ) {

				strTmp = new StringBuffer();

				iPos = LOC_EXPIRE_DATE;

				for( int i = 0; i < 8; i++ ) {

					strTmp.append( new String( new byte[] {  (byte)getUnsigned( rgbFileData[iPos + i] )  } ) );

				}

				try {

					dateExpire = mformatExpire.parse( strTmp.toString() );

				} catch( ParseException e ) {

					throw new IOException( "License file is corrupt (error id=3)." );

				}

				// Check sum of first part of number (EXPIRE date)

				iCS = 0;

				for( int i = 0; i < strTmp.length(); i++ ) {

					try {

						iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

					} catch( Exception e ) {

						throw new IOException( "License file is corrupt (error id=3.1)." );

					}

				}

				if( iCS != getUnsigned( rgbFileData[LOC_CS_EXPIRE_DATE_1] ) )
					throw new IOException( "License file is corrupt (error id=3.2)." );

				// Check sum of second part of number (EXPIRE date)

				iCS = 0;

				for( int i = 4; i < strTmp.length(); i++ ) {

					try {

						iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

					} catch( Exception e ) {

						throw new IOException( "License file is corrupt (error id=3.3)." );

					}

				}

				if( iCS != getUnsigned( rgbFileData[LOC_CS_EXPIRE_DATE_2] ) )
					throw new IOException( "License file is corrupt (error id=3.4)." );

			}

			// The update checksums are compared with the day of the file's last-modified time
			// rather than a stored date, so a file whose timestamp moves to another day fails with
			// 4.2 or 4.4.
			dateUpdated = new Date();
			dateUpdated.setTime( fileLic.lastModified() );

			strTmp = new StringBuffer();

			strTmp.append( mformatExpire.format( dateUpdated ) );

			// Check sum of first part of number (UPDATED date)

			iCS = 0;

			for( int i = 0; i < strTmp.length(); i++ ) {

				try {

					iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

				} catch( Exception e ) {

					throw new IOException( "License file is corrupt (error id=4.1)." );

				}

			}

			if( iCS != getUnsigned( rgbFileData[LOC_CS_UPDATE_DATE_1] ) )
				throw new IOException( "License file is corrupt (error id=4.2)." );

			// Check sum of second part of number (UPDATED date)

			iCS = 0;

			for( int i = 4; i < strTmp.length(); i++ ) {

				try {

					iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

				} catch( Exception e ) {

					throw new IOException( "License file is corrupt (error id=4.3)." );

				}

			}

			if( iCS != getUnsigned( rgbFileData[LOC_CS_UPDATE_DATE_2] ) )
			  throw new IOException( "License file is corrupt (error id=4.4)." );

			int iOffset		= 0;
			int iByteIdx	= 0;

			// Table entries are four bytes, most significant first, where 124 (ESCAPE_CHAR) stands
			// for a zero byte. Example: 124, 124, 124, 33 reads as 33, the first byte after the
			// header.
			iPos = LOC_LICENSE_TABLE;
			iOffset = 0;

			for( iByteIdx = 0; iByteIdx < 4; iByteIdx++ ) {

				iOffset *= 256;
				int iTmp = getUnsigned( rgbFileData[iPos + iByteIdx] );
				iOffset += iTmp == ESCAPE_CHAR ? 0 : iTmp;

			}

			strTmp = new StringBuffer();

			// Version 2 files store a length byte before the number; otherwise the length is taken
			// as 17.
			int iLength = 17;

			if( strLicVersion.equals( "2" ) ) {

				// Every offset and length here comes from the file, so checkRange guards each read
				// before indexing.
				checkRange( rgbFileData, iOffset, 1 );
				iLength = getUnsigned( rgbFileData[iOffset] );
				iOffset++;

			}

			checkRange( rgbFileData, iOffset, iLength );

			for( iByteIdx = 0; iByteIdx < iLength; iByteIdx++ ) {

				strTmp.append( new String( new byte[] {
											(byte)getUnsigned( rgbFileData[iOffset + iByteIdx] )  } ) );

			}

			strLicNumber = strTmp.toString();

			iPos += 4;
			iOffset = 0;

			for( iByteIdx = 0; iByteIdx < 4; iByteIdx++ ) {

				iOffset *= 256;
				int iTmp = getUnsigned( rgbFileData[iPos + iByteIdx] );
				iOffset += iTmp == ESCAPE_CHAR ? 0 : iTmp;

			}

			checkRange( rgbFileData, iOffset, 1 );
			// The name record is a length byte followed by four bytes per character, with the same
			// 124-as-zero rule.
			iLength = getUnsigned( rgbFileData[iOffset] );
			iOffset++;

			// A stored length of 100 is read as an empty name

			if( iLength == 100 ) iLength = 0;

			checkRange( rgbFileData, iOffset, iLength * 4 );

			strTmp = new StringBuffer();

			for( iByteIdx = 0; iByteIdx < iLength; iByteIdx++ ) {

				int iC = 0;

				for( int iCh = 0; iCh < 4; iCh++ ) {

					iC *= 256;
					int iTmp = getUnsigned( rgbFileData[iOffset + iByteIdx * 4 + iCh] );
					iC += iTmp == ESCAPE_CHAR ? 0 : iTmp;

				}

				strTmp.append( new String( new char[] { getUnsignedChar( iC ) } ) );

			}

			strLicName = strTmp.toString();

			// Skips the name and the byte after it, the 4 the writers store, so iOffset lands on
			// the two 9 bytes that close the record.
			iOffset += (strLicName.length() * 4);
			iOffset++;

			checkRange( rgbFileData, iOffset, 2 );

			if( 9 != getUnsigned( rgbFileData[iOffset] ) ||
				9 != getUnsigned( rgbFileData[iOffset + 1] ) )

					throw new IOException( "License file is corrupt (error id=5), " +
												"offset=" + iOffset + ".");

		}

		// Runs for every type: stores today's update checksums, writes the file, then sets its
		// last-modified time to now. setLastModified must follow writeFileBytes, since writing
		// changes the timestamp and the next read compares these checksums with that timestamp's
		// day.
		strTmp = new StringBuffer( mformatExpire.format( dateNow ) );

		// Update "now" date before license validation

		int iCS = 0;

		for( int i = 0; i < strTmp.length(); i++ ) {

			iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		}

		writeInfo( rgbFileData, LOC_CS_UPDATE_DATE_1, iCS, 1 );

		iCS = 0;

		for( int i = 4; i < strTmp.length(); i++ ) {

			iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		}

		writeInfo( rgbFileData, LOC_CS_UPDATE_DATE_2, iCS, 1 );

		writeFileBytes( fileLic, rgbFileData, false );

		fileLic.setLastModified( dateNow.getTime() );

		if( iLicenseType == LICENSE_FULL && checkLicenseNumber( strLicNumber, strPassword ) &&
			strLicName != null ) {

			hs.put( "license.name", strLicName );

		}

		if( strLicNumber != null ) hs.put( "license.number", strLicNumber );
		hs.put( "license.type", iLicenseType + "" );
		if( dateActivation != null )
			hs.put( "license.activationDate", dateActivation.getTime() + "" );
		if( dateExpire != null )
			hs.put( "license.expireDate", dateExpire.getTime() + "" );
		if( dateUpdated != null )
			hs.put( "license.updateDate", dateUpdated.getTime() + "" );

		strTmp = null;
		rgbFileData = null;
		dateActivation = null;
		dateExpire = null;
		dateUpdated = null;
		dateNow = null;
		strLicName = null;
		strLicNumber = null;

		return hs;

	}

	/**
	 * Returns current time as string.
	 * Using format "HH:mm:ss".
	 *
	 */
	public static String getTime() {

		return getTime( "HH:mm:ss" );

	}

	/**
	 * Get time as string.
	 *
	 * @param strFormat the format of the string as a "java.text.SimpleDateFormat" string.
	 * @return String formatted current time.
	 */
	public static String getTime( String strFormat ) {

		Date	date	= Calendar.getInstance().getTime();
		// Returns "?" when strFormat is not a valid pattern, through getTime(Date, String).
		String	str		= getTime( date, strFormat );

		date = null;

		return str;

	}

	/**
	 * Get formatted time string.
	 *
	 * @param lTime
	 *            number of milliseconds since 1970-01-01.
	 * @param strFormat
	 *            the format of the string as a "java.text.SimpleDateFormat" string.
	 * @return formatted time.
	 */
	public static String getTime( long lTime, String strFormat ) {

		// Calendar supplies a fresh Date that setTime overwrites, so the result depends only on
		// lTime.
		Date	date	= Calendar.getInstance().getTime();
		String	str		= null;

		date.setTime( lTime );
		str = getTime( date, strFormat );

		date = null;

		return str;

	}

	/**
	 * Get formatted time string.
	 *
	 * @param date
	 *            the time to format as string.
	 * @param strFormat
	 *            the format of the string as a "java.text.SimpleDateFormat" string.
	 * @return formatted time.
	 */
	public static String getTime( Date date, String strFormat ) {

		SimpleDateFormat	df		= null;
		String				str		= "?";

		// Any exception, from an invalid pattern or a null date, leaves str as "?" instead of
		// propagating.
		try {

			df	= new SimpleDateFormat( strFormat );
			str	= df.format( date );

		} catch( Exception e ) {
		}

		df = null;

		return str;

	}

	/**
	 * Throws when the span from iOffset of iLength bytes does not lie inside rgb. Comparing with
	 * rgb.length - iLength avoids adding two ints that could overflow; e.g. array length 100,
	 * offset 90 and length 17 fail because 90 > 83.
	 */
	private static void checkRange( byte[] rgb, int iOffset, int iLength ) throws IOException {

		if( iOffset < 0 || iLength < 0 || iOffset > rgb.length - iLength )
			throw new IOException( "License file is corrupt." );

	}

	/**
	 * Maps a signed byte to 0-255, the same as b & 0xFF. Example: -1 gives 1, then 0, then ~0 &
	 * 0x7F = 127, plus 128 = 255; -128 gives 128.
	 */
	private static final int getUnsigned( byte b ) {

		int iRes = (int)b;

		if( b < 0 ) {

			iRes = (int)(-b);
			iRes--;
			iRes = (~iRes)&0x7F;
			iRes += 128;

		}

		return iRes;

	}

	/**
	 * Keeps the low 16 bits of i as a char; the String round trip returns that same char.
	 */
	private static final char getUnsignedChar( int i ) {

		char cRes = (char)i;

		return new String( new char[] { cRes } ).charAt( 0 );

	}

	/**
	 * <b>Generate random characters.</b>
	 *
	 * @return A selected random character in range 0..9 or A-Z (without I and O).
	 */
	public static final char random() {

		// Math.random() is below 1, so the index stays within 0 to RANDOM_CHAR.length - 1, each of
		// the 34 entries equally likely.
		return RANDOM_CHAR[(int)(Math.random() * RANDOM_CHAR.length)];

	}

	/**
	 * Sizes the array from file.length() and fills it with a single read call, closing the stream
	 * before returning.
	 */
	public static byte[] readFile( File file ) throws IOException {

		FileInputStream	input	= new FileInputStream( file );
		byte[]			rgb		= new byte[(int)file.length()];

		input.read( rgb );
		input.close();

		input = null;

		return rgb;

	}

	/**
	 * <b>Sets a demo period.</b>
	 *
	 * <p>Writes a demo license file that expires the given number of days from now.</p>
	 *
	 * @param fileLic
	 *            the license file.
	 * @param iDemoTime
	 *            the length of the demo period in days.
	 * @param strPassword
	 *            the license password.
	 * @throws IOException
	 */
	public static final void setDemoPeriod( File fileLic, int iDemoTime, String strPassword ) throws IOException {

		if( !checkPassword( strPassword ) ) return;

		byte[]		rgbFileData		= null;
		Date		dateTmp			= null;
		Date		dateActivation	= null;
		Date		dateUpdated		= java.util.Calendar.getInstance().getTime();
		String		strTmp			= null;
		int			iPos			= 0;
		int			iLength			= 0;
		int			iOffset			= 0;

		if( !fileLic.exists() ) {

			try {

				// getParentFile() is null for a bare file name; the catch absorbs that and any
				// other failure, and a missing directory then surfaces when the file is written.
				fileLic.getParentFile().mkdirs();

			} catch( Exception e ) {
			}

		}

		// Same layout as updateLicense, but always with the demo type and an expire date iDemoTime
		// days after now; the buffer is the 33-byte header plus 2000 bytes for the records.
		iLength = MIN_SIZE + 50 * 40;

		// Bytes that no field overwrites, including byte 0, keep a random printable value from ' '
		// to '~'.
		rgbFileData = new byte[iLength];

		// Fill with random printable characters
		for( int i = 0; i < rgbFileData.length; i++ )
		  rgbFileData[i] = (byte)(' ' + (Math.random() * ('~' - ' ' + 1)));

		int iTmp = LICENSE_DEMO;

		writeInfo( rgbFileData, LOC_LICENSE_VERSION, 2, 1 );
		writeInfo( rgbFileData, LOC_LICENSE_TYPE, iTmp, 1 );

		// Activation and update dates are both now, so the update checksums agree with the
		// last-modified time set at the end.
		dateActivation = dateUpdated;

		strTmp = mformatExpire.format( dateActivation );

		writeInfo( rgbFileData, LOC_ACTIVATION_DATE, strTmp );

		int iCS = 0;

		for( int i = 0; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_ACTIVATION_DATE_1, iCS, 1 );

		iCS = 0;

		for( int i = 4; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_ACTIVATION_DATE_2, iCS, 1 );

		// Expire date is activation plus whole days in milliseconds; 24L keeps the product in
		// long.
		dateTmp = new Date( dateActivation.getTime() + iDemoTime * 24L * 60 * 60 * 1000 );

		strTmp = mformatExpire.format( dateTmp );

		writeInfo( rgbFileData, LOC_EXPIRE_DATE, strTmp );

		iCS = 0;

		for( int i = 0; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_EXPIRE_DATE_1, iCS, 1 );

		iCS = 0;

		for( int i = 4; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_EXPIRE_DATE_2, iCS, 1 );

		strTmp = mformatExpire.format( dateUpdated );

		iCS = 0;

		for( int i = 0; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_UPDATE_DATE_1, iCS, 1 );

		iCS = 0;

		for( int i = 4; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_UPDATE_DATE_2, iCS, 1 );

		iPos = LOC_LICENSE_TABLE;
		iOffset = MIN_SIZE;

		// The number record starts at MIN_SIZE, but only its length byte 17 is written, so the 17
		// bytes after it stay random filler, and getLicenseInfo reads those as the number.
		writeInfo( rgbFileData, iPos, iOffset, 4 );

		writeInfo( rgbFileData, iOffset, 17, 1 );
		iOffset += (17 + 1);

		iPos += 4;

		// The name record starts at 33 + 1 + 17 = 51, holding length 1 and the four bytes 124,
		// 124, 124, 63 for '?'.
		writeInfo( rgbFileData, iPos, iOffset, 4 );

		strTmp = "?";

		writeInfo( rgbFileData, iOffset, strTmp.length(), 1 );

		for( int i = 0; i < strTmp.length(); i++ )
		  writeInfo( rgbFileData, iOffset + 1 + 4 * i, strTmp.charAt( i ), 4 );

		iOffset += (strTmp.length() * 4 + 1);

		// Closing marker 4, 9, 9 at 56-58; getLicenseInfo steps over the 4 and requires both 9s.
		writeInfo( rgbFileData, iOffset, 4, 1 );
		writeInfo( rgbFileData, iOffset + 1, 9, 1 );
		writeInfo( rgbFileData, iOffset + 2, 9, 1 );

		writeFileBytes( fileLic, rgbFileData, false );

		// Set after writing so that the timestamp and the update checksums name the same day.
		fileLic.setLastModified( dateUpdated.getTime() );

		rgbFileData = null;
		dateTmp = null;
		dateActivation = null;
		dateUpdated = null;
		strTmp = null;

	}

	/**
	 * Writes a fresh license file: a number passing checkLicenseNumber gives a full license, a
	 * null number a not-activated one, and any other number is decoded as a demo key for its
	 * expire date. A null licensee throws NullPointerException.
	 */
	public static final void updateLicense( File fileLic, String strNo, String strLicensee, String strPassword )
																							throws IOException {

		if( !checkPassword( strPassword ) ) return;

		byte[]		rgbFileData		= null;
		Date		dateTmp			= null;
		Date		dateActivation	= null;
		Date		dateUpdated		= java.util.Calendar.getInstance().getTime();
		String		strTmp			= null;
		int			iPos			= 0;
		int			iLength			= 0;
		int			iOffset			= 0;
		boolean		fValidKey		= strNo != null && checkLicenseNumber( strNo, strPassword );

		if( !fileLic.exists() ) {

			try {

				fileLic.getParentFile().mkdirs();

			} catch( Exception e ) {
			}

		}

		iLength = MIN_SIZE + 50 * 40;

		rgbFileData = new byte[iLength];

		// Fill with random printable characters
		for( int i = 0; i < rgbFileData.length; i++ )
		  rgbFileData[i] = (byte)(' ' + (java.lang.Math.random() * ('~' - ' ' + 1)));

		int iTmp = fValidKey ? LICENSE_FULL : strNo == null ? LICENSE_NOT_ACTIVATED : LICENSE_DEMO;

		writeInfo( rgbFileData, LOC_LICENSE_VERSION, 2, 1 );
		writeInfo( rgbFileData, LOC_LICENSE_TYPE, iTmp, 1 );

		dateActivation = dateUpdated;

		strTmp = mformatExpire.format( dateActivation );

		writeInfo( rgbFileData, LOC_ACTIVATION_DATE, strTmp );

		int iCS = 0;

		for( int i = 0; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_ACTIVATION_DATE_1, iCS, 1 );

		iCS = 0;

		for( int i = 4; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_ACTIVATION_DATE_2, iCS, 1 );

		// Full and not-activated files get no expire date, and those bytes stay filler, matching
		// getLicenseInfo, which reads them only for the demo type.
		if( !fValidKey ) {

			if( strNo != null ) {

				// Throws IOException for a number that fails the demo checks; nothing has been
				// written to disk yet at this point.
				dateTmp = getExpireDate( strNo );

				strTmp = mformatExpire.format( dateTmp );

				writeInfo( rgbFileData, LOC_EXPIRE_DATE, strTmp );

				iCS = 0;

				for( int i = 0; i < strTmp.length(); i++ )
					iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

				writeInfo( rgbFileData, LOC_CS_EXPIRE_DATE_1, iCS, 1 );

				iCS = 0;

				for( int i = 4; i < strTmp.length(); i++ )
					iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

				writeInfo( rgbFileData, LOC_CS_EXPIRE_DATE_2, iCS, 1 );

			}

		}

		strTmp = mformatExpire.format( dateUpdated );

		iCS = 0;

		for( int i = 0; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_UPDATE_DATE_1, iCS, 1 );

		iCS = 0;

		for( int i = 4; i < strTmp.length(); i++ )
		  iCS = checkSumInt( iCS, Integer.parseInt( strTmp.substring( i, i + 1 ) ) );

		writeInfo( rgbFileData, LOC_CS_UPDATE_DATE_2, iCS, 1 );

		iPos = LOC_LICENSE_TABLE;
		iOffset = MIN_SIZE;

		writeInfo( rgbFileData, iPos, iOffset, 4 );

		// The number is stored as a length byte and one byte per character, or as '-' with length
		// 1 when null; getLicenseInfo reads the length byte because the version byte is 2.
		writeInfo( rgbFileData, iOffset, strNo == null ? 1 : strNo.length(), 1 );
		writeInfo( rgbFileData, iOffset + 1, strNo == null ? "-" : strNo );
		iOffset += (strNo == null ? 1 : strNo.length()) + 1;

		iPos += 4;

		writeInfo( rgbFileData, iPos, iOffset, 4 );

		strTmp = strLicensee;

		// An empty licensee is stored as '-', so the name record always has at least one
		// character.
		if( strTmp.length() < 1 ) strTmp = "-";

		writeInfo( rgbFileData, iOffset, strTmp.length(), 1 );

		// Each character takes four bytes, most significant first, through writeInfo(long, int).
		for( int i = 0; i < strTmp.length(); i++ )
		  writeInfo( rgbFileData, iOffset + 1 + 4 * i, strTmp.charAt( i ), 4 );

		// Skips the length byte and four bytes per character, e.g. a 3-character name starting at
		// 60 moves iOffset to 73.
		iOffset += (strTmp.length() * 4 + 1);

		writeInfo( rgbFileData, iOffset, 4, 1 );
		writeInfo( rgbFileData, iOffset + 1, 9, 1 );
		writeInfo( rgbFileData, iOffset + 2, 9, 1 );

		writeFileBytes( fileLic, rgbFileData, false );

		fileLic.setLastModified( dateUpdated.getTime() );

		rgbFileData = null;
		dateTmp = null;
		dateActivation = null;
		dateUpdated = null;
		strTmp = null;

	}

	/**
	 * Overwrites the file, or appends when fAppend is true; a null file returns without writing.
	 */
	public static void writeFileBytes( File file, byte[] rgb, boolean fAppend )
																throws IOException {

		if( file == null ) return;

		BufferedOutputStream	output	= new BufferedOutputStream( new FileOutputStream( file, fAppend ) );

		output.write( rgb );
		output.flush();
		output.close();

	}

	/**
	 * Stores each character's low eight bits at consecutive bytes from iOffset, without the 124
	 * escape; callers pass ASCII dates and key characters.
	 */
	private static void writeInfo( byte[] rgb, int iOffset, String strData ) {

		int iLength = strData.length();

		for( int i = iOffset; i < iOffset + iLength; i++ ) {

			int iTmp = strData.charAt( i - iOffset );
			rgb[i] = (byte)iTmp;

		}

	}

	/**
	 * <b>Write specified amount of bytes.</b>
	 *
	 * @param rgb
	 *            byte array to write.
	 * @param iOffset
	 *            offset to start write.
	 * @param lData
	 *            the data.
	 * @param iLength
	 *            number of bytes to write.
	 */
	private static void writeInfo( byte[] rgb, int iOffset, long lData, int iLength ) {

		// Writes lData most significant byte first. A byte whose weight exceeds the remaining
		// value is stored as ESCAPE_CHAR instead of 0, and readers turn it back into 0. Example:
		// 300 in two bytes: 300 ≥ 256 stores 1 and leaves 44, then 44 ≥ 1 stores 44; 33 in four
		// bytes gives 124, 124, 124, 33.
		for( int i = iOffset; i < iOffset + iLength; i++ ) {

			rgb[i] = (byte)ESCAPE_CHAR;

			double d = Math.pow( 2, (iLength - 1 - (i - iOffset)) * 8 );

			if( lData >= d ) {

				int iTmp = (int)(lData >> (iLength - 1 - (i - iOffset)) * 8);

				rgb[i] = (byte)iTmp;

				// Subtracting the part just written leaves only the lower bytes for later
				// positions.
				iTmp <<= (iLength - 1 - (i - iOffset)) * 8;
				lData -= iTmp;

			}

		}

	}


	/**
	 * <b>Check if windows is running.</b>
	 *
	 * @return true if windows is running
	 * @see java.lang.System
	 */
	public static final boolean WIN =
					System.getProperty( "os.name" ).indexOf( "Win" ) != -1;

	/**
	 * <b>Check if mac os x is running.</b>
	 *
	 * @return <tt>true</tt> if macosx is running
	 * @see java.lang.System
	 */
	public static final boolean OSX =
					System.getProperty( "os.name" ).toLowerCase().indexOf( "mac" ) != -1;

	private static char[] RANDOM_CHAR = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
		'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
		'W', 'X', 'Y', 'Z'
	};

	/**
	 * Stored in the type byte at LOC_LICENSE_TYPE; getLicenseInfo rejects any other value.
	 */
	public static final int LICENSE_NOT_ACTIVATED	= 1;
	public static final int LICENSE_FULL			= 2;
	public static final int LICENSE_DEMO			= 3;
	private static final int LICENSE_NUMBER_LENGTH	= 17;
	private static final int LICENSE_NUMBER_LENGTH_V2	= 35;

	/**
	 * Length of the yyDDD-CCddd-rrrCC demo key; also sizes the working array in createDemoLicense.
	 */
	private static final int DEMO_NUMBER_LENGTH		= 17;
	/**
	 * Its eight-character yyyyMMdd output fills exactly the 8-byte date fields; this one instance
	 * is shared by every reader and writer in the class.
	 */
	private static final SimpleDateFormat
										mformatExpire		= new SimpleDateFormat( "yyyyMMdd" );

	/**
	 * Header positions: version at 1; checksum pairs for expire, update and activation dates at
	 * 2-7, each as last-four-digits then all-digits; expire date 8-15; activation date 16-23; type
	 * 24; two 4-byte record offsets 25-32. Byte 0 is filler.
	 */
	private static final int LOC_LICENSE_VERSION			= 1;
	private static final int LOC_CS_EXPIRE_DATE_2			= 2;
	private static final int LOC_CS_EXPIRE_DATE_1			= 3;
	private static final int LOC_CS_UPDATE_DATE_2			= 4;
	private static final int LOC_CS_UPDATE_DATE_1			= 5;
	private static final int LOC_CS_ACTIVATION_DATE_2		= 6;
	private static final int LOC_CS_ACTIVATION_DATE_1		= 7;
	private static final int LOC_EXPIRE_DATE				= 8;
	private static final int LOC_ACTIVATION_DATE			= 16;
	private static final int LOC_LICENSE_TYPE				= 24;
	private static final int LOC_LICENSE_TABLE				= 25;

	/**
	 * First byte after the header; the writers place the number record here, and getLicenseInfo
	 * rejects shorter files.
	 */
	private static final int MIN_SIZE						= 33;
	/**
	 * writeInfo(long, int) stores this value wherever a byte would be 0, so it never writes a zero
	 * byte, and readers map 124 back to 0.
	 */
	private static int ESCAPE_CHAR							= 124;

}
