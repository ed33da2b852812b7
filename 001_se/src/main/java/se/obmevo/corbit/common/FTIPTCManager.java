/*
 * Keeps a static table of IPTC application-record datasets and reads EXIF and IPTC values from
 * image files through the imagero reader library. Static blocks fill, for each dataset, its
 * repeatability, its minimum and maximum lengths, an editor type string and a prefix/tag/attribute
 * triple. Each block also appends the dataset number to IPTC_FIELD. defaultIPTCFields and
 * allIPTCFields turn that table into cached IPTCModel lists. readEXIF and readIPTC each open an
 * IOParameterBlock, copy entries into a map keyed by tag or dataset number, and release resources
 * through close. A separate string-keyed map records custom datasets that registerCustomField adds
 * and unregister removes.
 */
package se.obmevo.corbit.common;

import com.pelbera.util.LogUtil;
import com.imagero.reader.IOParameterBlock;
import com.imagero.reader.ImageProcOptions;
import com.imagero.reader.iptc.CustomEntryMeta;
import com.imagero.reader.iptc.IPTC;
import com.imagero.reader.iptc.IPTCEntry;
import com.imagero.reader.iptc.IPTCEntryCollection;
import com.imagero.reader.iptc.IPTC_Record;
import com.imagero.reader.iptc.IptcEntryMetaI;
import com.imagero.reader.jpeg.JpegFile;
import com.imagero.reader.jpeg.JpegReader;
import com.imagero.reader.marker.ExifApp1;
import com.imagero.reader.marker.JpegMetadataReader;
import com.imagero.reader.tiff.EXIF;
import com.imagero.reader.tiff.ImageFileDirectory;
import com.imagero.reader.tools.IOUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import se.obmevo.IFileItem;

public class FTIPTCManager
{
	/**
	 * Text form of the record version. CURRENT_IPTC_VERSION_VALUE below holds the same version as
	 * the two bytes {0, 4}.
	 */
	public static final String CURRENT_IPTC_VERSION = "04";

    public static final byte[] CURRENT_IPTC_VERSION_VALUE = { 0, 4 };

    /**
     * Dataset 0 of the record. No static block below adds it to IPTC_FIELD, so defaultIPTCFields
     * never builds a model for it.
     */
    public static final int RECORD_VERSION = 0;

    /**
     * Dataset numbers within IPTC_Record.APPLICATION. Each constant from here to
     * LANGUAGE_IDENTIFIER has its own static block below that fills every per-dataset map, so the
     * constants and the maps must be kept in step.
     */
    public static final int OBJECT_TYPE_REF = 3;
    public static final int OBJECT_ATTRIBUTE_REF = 4;
    public static final int OBJECT_NAME = 5;                  
    public static final int EDIT_STATUS = 7;
    public static final int EDITORIAL_UPDATE = 8;
    public static final int URGENCY = 10;
    public static final int SUBJECT_REFERENCE = 12;
    public static final int CATEGORY = 15;
    public static final int SUPPLEMENTAL_CATEGORY = 20;
    public static final int FIXTURE_IDENTIFIER = 22;
    public static final int KEYWORDS = 25;
    public static final int CONTENT_LOCATION_CODE = 26;
    public static final int CONTENT_LOCATION_NAME = 27;
    public static final int RELEASE_DATE = 30;
    public static final int RELEASE_TIME = 35;
    public static final int EXPIRATION_DATE = 37;
    public static final int EXPIRATION_TIME = 38;
    public static final int SPECIAL_INSTRUCTIONS = 40;
    public static final int ACTION_ADVISED = 42;
    public static final int REFERENCE_SERVICE = 45;
    public static final int REFERENCE_DATE = 47;
    public static final int REFERENCE_NUMBER = 50;
    public static final int DATE_CREATED = 55;
    public static final int TIME_CREATED = 60;
    public static final int DIGITAL_CREATION_DATE = 62;
    public static final int DIGITAL_CREATION_TIME = 63;
    public static final int ORIGINATING_PROGRAM = 65;
    public static final int PROGRAM_VERSION = 70;
    public static final int OBJECT_CYCLE = 75;
    public static final int BY_LINE = 80;
    public static final int BY_LINE_TITLE = 85;
    public static final int CITY = 90;
    public static final int SUBLOCATION = 92;
    public static final int PROVINCE_STATE = 95;
    public static final int COUNTRY_CODE = 100;
    public static final int COUNTRY_NAME = 101;
    public static final int ORIGINAL_TRANSMISSION_REFERENCE = 103;
    public static final int HEADLINE = 105;
    public static final int CREDIT = 110;
    public static final int SOURCE = 115;
    public static final int COPYRIGHT_NOTICE = 116;
    public static final int CONTACT = 118;
    public static final int CAPTION_ABSTRACT = 120;
    public static final int WRITER_EDITOR = 122;
    public static final int IMAGE_ORIENTATION = 131;
    public static final int LANGUAGE_IDENTIFIER = 135;

    /**
     * True when a dataset may occur more than once. defaultIPTCFields turns true into a repeat
     * count of Integer.MAX_VALUE and false into 0.
     */
    public static final Map<Integer, Boolean> IPTC_REPEATABLE = new HashMap<Integer, Boolean>();
    /**
     * Longest allowed value per dataset. When the minimum equals the maximum the value has a fixed
     * length; for example DATE_CREATED is 8 and 8, which matches the eight characters of yyyyMMdd
     * (4 + 2 + 2).
     */
    public static final Map<Integer, Integer> IPTC_MAX_LENGTH = new HashMap<Integer, Integer>();
    /**
     * Shortest allowed value per dataset. A value of 0 lets the field be empty.
     */
    public static final Map<Integer, Integer> IPTC_MIN_LENGTH = new HashMap<Integer, Integer>();
    /**
     * The four TYPE_ prefixes are joined with an optional bracketed suffix to form each IPTC_TYPE
     * value, for example "popup[1,2,3,4,5,6,7,8]" or "_date[yyyyMMdd]". This class stores those
     * strings but never parses them.
     */
    private static final String TYPE_STRING = "string";
    private static final String TYPE_POPUP = "popup";
    private static final String TYPE_DATE = "_date";
    private static final String TYPE_TEXT = "_text";
    /**
     * Editor type per dataset, built from one of the TYPE_ prefixes above plus a bracketed
     * pattern, choice list or date format.
     */
    public static final Map<Integer, String> IPTC_TYPE = new HashMap<Integer, String>();
    /**
     * Dataset numbers in the textual order of the static blocks. defaultIPTCFields walks this
     * list, so block order is the order of the model list. Every number added here needs entries
     * in IPTC_MAX_LENGTH, IPTC_MIN_LENGTH and IPTC_REPEATABLE, or unboxing in defaultIPTCFields
     * throws a NullPointerException.
     */
    public static final List<Integer> IPTC_FIELD = new ArrayList<Integer>();

    /**
     * Prefix, tag and attribute per dataset, such as "dc" and "title" for OBJECT_NAME. An empty
     * string means the dataset has no such mapping. The attribute is empty for every dataset in
     * the blocks below.
     */
    public static final Map<Integer, String> mhsFieldPrefix = new HashMap<Integer, String>();
    public static final Map<Integer, String> mhsFieldTag = new HashMap<Integer, String>();
    public static final Map<Integer, String> mhsFieldAttribute = new HashMap<Integer, String>();

    /**
     * Stays null until the first registerCustomField call. It is keyed by the dataset number
     * written as a decimal string, so dataset 200 is stored under "200".
     */
    private static Map<String, CustomIPTC> mhsCustomField = null;

    /**
     * Custom dataset description: holds the dataset number, name, maximum size and repeat count
     * alongside the CustomEntryMeta state. registerCustomField creates instances and stores them
     * in mhsCustomField.
     */
    public static class CustomIPTC extends CustomEntryMeta {
    	private int miField;
        private String mstrName;
        private long mlMaxSize;
        private int miRepeat;

        public CustomIPTC(boolean fRegister, int iField, String strName, long lMaxSize, int iRepeat)
        {
            // fRegister goes unchanged to CustomEntryMeta. The only caller shown,
            // registerCustomField, always passes true.
            super(fRegister);
            miField = iField;
            mstrName = strName;
            mlMaxSize = lMaxSize;
            miRepeat = iRepeat;
        }

        public int getField() { return miField; }
        public String getName() { return mstrName; }
        public long getMaxSize() { return mlMaxSize; }
        public int getRepeat() { return miRepeat; }
    }
    /**
     * Each static block sets up one dataset: it puts a value into all six per-dataset maps and
     * appends the number to IPTC_FIELD. The blocks run in textual order when the class
     * initializes, and that order becomes the order of defaultIPTCFields.
     */
    static
    {
        IPTC_REPEATABLE.put(new Integer(OBJECT_TYPE_REF), false);
        IPTC_MIN_LENGTH.put(new Integer(OBJECT_TYPE_REF), new Integer(3));
        IPTC_MAX_LENGTH.put(new Integer(OBJECT_TYPE_REF), new Integer(67));
        // The pattern "[##:*]" has three characters before '*', which matches the minimum length
        // 3. The maximum of 67 leaves 64 more characters.
        IPTC_TYPE.put(new Integer(OBJECT_TYPE_REF), TYPE_STRING + "[##:*]");
        IPTC_FIELD.add(new Integer(OBJECT_TYPE_REF));
        mhsFieldPrefix.put(new Integer(OBJECT_TYPE_REF), "");
        mhsFieldTag.put(new Integer(OBJECT_TYPE_REF), "");
        mhsFieldAttribute.put(new Integer(OBJECT_TYPE_REF), "");
    }
    static
    {
        // Repeatable, so its IPTCModel gets a repeat count of Integer.MAX_VALUE. It is also the
        // first dataset here with a non-empty prefix and tag.
        IPTC_REPEATABLE.put(new Integer(OBJECT_ATTRIBUTE_REF), true);
        IPTC_MIN_LENGTH.put(new Integer(OBJECT_ATTRIBUTE_REF), new Integer(4));
        IPTC_MAX_LENGTH.put(new Integer(OBJECT_ATTRIBUTE_REF), new Integer(68));
        // Same form as OBJECT_TYPE_REF but with one more leading mark: four characters before '*'
        // match the minimum of 4, and the maximum of 68 again leaves 64 more characters.
        IPTC_TYPE.put(new Integer(OBJECT_ATTRIBUTE_REF), TYPE_STRING + "[###:*]");
        IPTC_FIELD.add(new Integer(OBJECT_ATTRIBUTE_REF));
        mhsFieldPrefix.put(new Integer(OBJECT_ATTRIBUTE_REF), "Iptc4xmpCore");
        mhsFieldTag.put(new Integer(OBJECT_ATTRIBUTE_REF), "IntellectualGenre");
        mhsFieldAttribute.put(new Integer(OBJECT_ATTRIBUTE_REF), "");
    }
    static
    {
        IPTC_REPEATABLE.put(new Integer(OBJECT_NAME), false);
        IPTC_MIN_LENGTH.put(new Integer(OBJECT_NAME), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(OBJECT_NAME), new Integer(64));
        IPTC_TYPE.put(new Integer(OBJECT_NAME), TYPE_STRING);
        IPTC_FIELD.add(new Integer(OBJECT_NAME));
        mhsFieldPrefix.put(new Integer(OBJECT_NAME), "dc");
        mhsFieldTag.put(new Integer(OBJECT_NAME), "title");
        mhsFieldAttribute.put(new Integer(OBJECT_NAME), "");
    }
    static
    {
        IPTC_REPEATABLE.put(new Integer(EDIT_STATUS), false);
        IPTC_MIN_LENGTH.put(new Integer(EDIT_STATUS), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(EDIT_STATUS), new Integer(64));
        IPTC_TYPE.put(new Integer(EDIT_STATUS), TYPE_STRING);
        IPTC_FIELD.add(new Integer(EDIT_STATUS));
        mhsFieldPrefix.put(new Integer(EDIT_STATUS), "");
        mhsFieldTag.put(new Integer(EDIT_STATUS), "");
        mhsFieldAttribute.put(new Integer(EDIT_STATUS), "");
    }
    static
    {
        IPTC_REPEATABLE.put(new Integer(EDITORIAL_UPDATE), false);
        // Fixed length of 2, and the pattern "[##]" has exactly two marks.
        IPTC_MIN_LENGTH.put(new Integer(EDITORIAL_UPDATE), new Integer(2));
        IPTC_MAX_LENGTH.put(new Integer(EDITORIAL_UPDATE), new Integer(2));
        IPTC_TYPE.put(new Integer(EDITORIAL_UPDATE), TYPE_STRING + "[##]");
        IPTC_FIELD.add(new Integer(EDITORIAL_UPDATE));
        mhsFieldPrefix.put(new Integer(EDITORIAL_UPDATE), "");
        mhsFieldTag.put(new Integer(EDITORIAL_UPDATE), "");
        mhsFieldAttribute.put(new Integer(EDITORIAL_UPDATE), "");
    }
    static
    {
        IPTC_REPEATABLE.put(new Integer(URGENCY), false);
        IPTC_MIN_LENGTH.put(new Integer(URGENCY), new Integer(1));
        IPTC_MAX_LENGTH.put(new Integer(URGENCY), new Integer(1));
        // Popup choice list of the single characters 1 to 8, separated by commas. The fixed length
        // of 1 fits any one choice.
        IPTC_TYPE.put(new Integer(URGENCY), TYPE_POPUP + "[1,2,3,4,5,6,7,8]");
        IPTC_FIELD.add(new Integer(URGENCY));
        mhsFieldPrefix.put(new Integer(URGENCY), "");
        mhsFieldTag.put(new Integer(URGENCY), "");
        mhsFieldAttribute.put(new Integer(URGENCY), "");
    }
    static
    {
        IPTC_REPEATABLE.put(new Integer(SUBJECT_REFERENCE), true);
        // Repeatable, with a minimum of 13 and a maximum of 236 bytes per occurrence.
        IPTC_MIN_LENGTH.put(new Integer(SUBJECT_REFERENCE), new Integer(13));
        IPTC_MAX_LENGTH.put(new Integer(SUBJECT_REFERENCE), new Integer(236));
        IPTC_TYPE.put(new Integer(SUBJECT_REFERENCE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(SUBJECT_REFERENCE));
        mhsFieldPrefix.put(new Integer(SUBJECT_REFERENCE), "Iptc4xmpCore");
        mhsFieldTag.put(new Integer(SUBJECT_REFERENCE), "SubjectCode");
        mhsFieldAttribute.put(new Integer(SUBJECT_REFERENCE), "");
    }
    static
    {
        IPTC_REPEATABLE.put(new Integer(CATEGORY), false);
        IPTC_MIN_LENGTH.put(new Integer(CATEGORY), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(CATEGORY), new Integer(3));
        IPTC_TYPE.put(new Integer(CATEGORY), TYPE_STRING);
        IPTC_FIELD.add(new Integer(CATEGORY));
        mhsFieldPrefix.put(new Integer(CATEGORY), "");
        mhsFieldTag.put(new Integer(CATEGORY), "");
        mhsFieldAttribute.put(new Integer(CATEGORY), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(SUPPLEMENTAL_CATEGORY), true);
        IPTC_MIN_LENGTH.put(new Integer(SUPPLEMENTAL_CATEGORY), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(SUPPLEMENTAL_CATEGORY), new Integer(32));
        IPTC_TYPE.put(new Integer(SUPPLEMENTAL_CATEGORY), TYPE_STRING);
        IPTC_FIELD.add(new Integer(SUPPLEMENTAL_CATEGORY));
        mhsFieldPrefix.put(new Integer(SUPPLEMENTAL_CATEGORY), "");
        mhsFieldTag.put(new Integer(SUPPLEMENTAL_CATEGORY), "");
        mhsFieldAttribute.put(new Integer(SUPPLEMENTAL_CATEGORY), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(FIXTURE_IDENTIFIER), false);
        IPTC_MIN_LENGTH.put(new Integer(FIXTURE_IDENTIFIER), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(FIXTURE_IDENTIFIER), new Integer(32));
        IPTC_TYPE.put(new Integer(FIXTURE_IDENTIFIER), TYPE_STRING);
        IPTC_FIELD.add(new Integer(FIXTURE_IDENTIFIER));
        mhsFieldPrefix.put(new Integer(FIXTURE_IDENTIFIER), "");
        mhsFieldTag.put(new Integer(FIXTURE_IDENTIFIER), "");
        mhsFieldAttribute.put(new Integer(FIXTURE_IDENTIFIER), "");
    }

    static
    {
        // Repeatable. readIPTC joins several stored occurrences with ", " into a single map value
        // for this number.
        IPTC_REPEATABLE.put(new Integer(KEYWORDS), true);
        IPTC_MIN_LENGTH.put(new Integer(KEYWORDS), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(KEYWORDS), new Integer(64));
        IPTC_TYPE.put(new Integer(KEYWORDS), TYPE_STRING);
        IPTC_FIELD.add(new Integer(KEYWORDS));
        mhsFieldPrefix.put(new Integer(KEYWORDS), "dc");
        mhsFieldTag.put(new Integer(KEYWORDS), "subject");
        mhsFieldAttribute.put(new Integer(KEYWORDS), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(CONTENT_LOCATION_CODE), true);
        // Fixed length of 3 with no pattern suffix, so the type is a plain "string".
        IPTC_MIN_LENGTH.put(new Integer(CONTENT_LOCATION_CODE), new Integer(3));
        IPTC_MAX_LENGTH.put(new Integer(CONTENT_LOCATION_CODE), new Integer(3));
        IPTC_TYPE.put(new Integer(CONTENT_LOCATION_CODE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(CONTENT_LOCATION_CODE));
        mhsFieldPrefix.put(new Integer(CONTENT_LOCATION_CODE), "");
        mhsFieldTag.put(new Integer(CONTENT_LOCATION_CODE), "");
        mhsFieldAttribute.put(new Integer(CONTENT_LOCATION_CODE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(CONTENT_LOCATION_NAME), true);
        IPTC_MIN_LENGTH.put(new Integer(CONTENT_LOCATION_NAME), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(CONTENT_LOCATION_NAME), new Integer(64));
        IPTC_TYPE.put(new Integer(CONTENT_LOCATION_NAME), TYPE_STRING);
        IPTC_FIELD.add(new Integer(CONTENT_LOCATION_NAME));
        mhsFieldPrefix.put(new Integer(CONTENT_LOCATION_NAME), "");
        mhsFieldTag.put(new Integer(CONTENT_LOCATION_NAME), "");
        mhsFieldAttribute.put(new Integer(CONTENT_LOCATION_NAME), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(RELEASE_DATE), false);
        IPTC_MIN_LENGTH.put(new Integer(RELEASE_DATE), new Integer(8));
        IPTC_MAX_LENGTH.put(new Integer(RELEASE_DATE), new Integer(8));
        // Date datasets carry the format in brackets; yyyyMMdd is 4 + 2 + 2 = 8 characters, which
        // equals both the minimum and the maximum.
        IPTC_TYPE.put(new Integer(RELEASE_DATE), TYPE_DATE + "[yyyyMMdd]");
        IPTC_FIELD.add(new Integer(RELEASE_DATE));
        mhsFieldPrefix.put(new Integer(RELEASE_DATE), "");
        mhsFieldTag.put(new Integer(RELEASE_DATE), "");
        mhsFieldAttribute.put(new Integer(RELEASE_DATE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(RELEASE_TIME), false);
        IPTC_MIN_LENGTH.put(new Integer(RELEASE_TIME), new Integer(11));
        IPTC_MAX_LENGTH.put(new Integer(RELEASE_TIME), new Integer(11));
        // Time datasets use HHmmssZ: six digits of time plus a five-character zone offset such as
        // +0100 gives 6 + 5 = 11, which is both the minimum and the maximum.
        IPTC_TYPE.put(new Integer(RELEASE_TIME), TYPE_DATE + "[HHmmssZ]");
        IPTC_FIELD.add(new Integer(RELEASE_TIME));
        mhsFieldPrefix.put(new Integer(RELEASE_TIME), "");
        mhsFieldTag.put(new Integer(RELEASE_TIME), "");
        mhsFieldAttribute.put(new Integer(RELEASE_TIME), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(EXPIRATION_DATE), false);
        IPTC_MIN_LENGTH.put(new Integer(EXPIRATION_DATE), new Integer(8));
        IPTC_MAX_LENGTH.put(new Integer(EXPIRATION_DATE), new Integer(8));
        IPTC_TYPE.put(new Integer(EXPIRATION_DATE), TYPE_DATE + "[yyyyMMdd]");
        IPTC_FIELD.add(new Integer(EXPIRATION_DATE));
        mhsFieldPrefix.put(new Integer(EXPIRATION_DATE), "");
        mhsFieldTag.put(new Integer(EXPIRATION_DATE), "");
        mhsFieldAttribute.put(new Integer(EXPIRATION_DATE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(EXPIRATION_TIME), false);
        IPTC_MIN_LENGTH.put(new Integer(EXPIRATION_TIME), new Integer(11));
        IPTC_MAX_LENGTH.put(new Integer(EXPIRATION_TIME), new Integer(11));
        IPTC_TYPE.put(new Integer(EXPIRATION_TIME), TYPE_DATE + "[HHmmssZ]");
        IPTC_FIELD.add(new Integer(EXPIRATION_TIME));
        mhsFieldPrefix.put(new Integer(EXPIRATION_TIME), "");
        mhsFieldTag.put(new Integer(EXPIRATION_TIME), "");
        mhsFieldAttribute.put(new Integer(EXPIRATION_TIME), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(SPECIAL_INSTRUCTIONS), false);
        IPTC_MIN_LENGTH.put(new Integer(SPECIAL_INSTRUCTIONS), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(SPECIAL_INSTRUCTIONS), new Integer(256));
        IPTC_TYPE.put(new Integer(SPECIAL_INSTRUCTIONS), TYPE_STRING);
        IPTC_FIELD.add(new Integer(SPECIAL_INSTRUCTIONS));
        mhsFieldPrefix.put(new Integer(SPECIAL_INSTRUCTIONS), "photoshop");
        mhsFieldTag.put(new Integer(SPECIAL_INSTRUCTIONS), "Instructions");
        mhsFieldAttribute.put(new Integer(SPECIAL_INSTRUCTIONS), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(ACTION_ADVISED), false);
        IPTC_MIN_LENGTH.put(new Integer(ACTION_ADVISED), new Integer(2));
        IPTC_MAX_LENGTH.put(new Integer(ACTION_ADVISED), new Integer(2));
        IPTC_TYPE.put(new Integer(ACTION_ADVISED), TYPE_STRING + "[##]"); 
        IPTC_FIELD.add(new Integer(ACTION_ADVISED));
        mhsFieldPrefix.put(new Integer(ACTION_ADVISED), "");
        mhsFieldTag.put(new Integer(ACTION_ADVISED), "");
        mhsFieldAttribute.put(new Integer(ACTION_ADVISED), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(REFERENCE_SERVICE), true);
        IPTC_MIN_LENGTH.put(new Integer(REFERENCE_SERVICE), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(REFERENCE_SERVICE), new Integer(10));
        IPTC_TYPE.put(new Integer(REFERENCE_SERVICE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(REFERENCE_SERVICE));
        mhsFieldPrefix.put(new Integer(REFERENCE_SERVICE), "");
        mhsFieldTag.put(new Integer(REFERENCE_SERVICE), "");
        mhsFieldAttribute.put(new Integer(REFERENCE_SERVICE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(REFERENCE_DATE), true);
        IPTC_MIN_LENGTH.put(new Integer(REFERENCE_DATE), new Integer(8));
        IPTC_MAX_LENGTH.put(new Integer(REFERENCE_DATE), new Integer(8));
        IPTC_TYPE.put(new Integer(REFERENCE_DATE), TYPE_DATE + "[yyyyMMdd]");
        IPTC_FIELD.add(new Integer(REFERENCE_DATE));
        mhsFieldPrefix.put(new Integer(REFERENCE_DATE), "");
        mhsFieldTag.put(new Integer(REFERENCE_DATE), "");
        mhsFieldAttribute.put(new Integer(REFERENCE_DATE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(REFERENCE_NUMBER), true);
        IPTC_MIN_LENGTH.put(new Integer(REFERENCE_NUMBER), new Integer(8));
        IPTC_MAX_LENGTH.put(new Integer(REFERENCE_NUMBER), new Integer(8));
        // The eight marks in "[########]" match the fixed length of 8.
        IPTC_TYPE.put(new Integer(REFERENCE_NUMBER), TYPE_STRING + "[########]");
        IPTC_FIELD.add(new Integer(REFERENCE_NUMBER));
        mhsFieldPrefix.put(new Integer(REFERENCE_NUMBER), "");
        mhsFieldTag.put(new Integer(REFERENCE_NUMBER), "");
        mhsFieldAttribute.put(new Integer(REFERENCE_NUMBER), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(DATE_CREATED), false);
        IPTC_MIN_LENGTH.put(new Integer(DATE_CREATED), new Integer(8));
        IPTC_MAX_LENGTH.put(new Integer(DATE_CREATED), new Integer(8));
        IPTC_TYPE.put(new Integer(DATE_CREATED), TYPE_DATE + "[yyyyMMdd]");
        IPTC_FIELD.add(new Integer(DATE_CREATED));
        mhsFieldPrefix.put(new Integer(DATE_CREATED), "photoshop");
        mhsFieldTag.put(new Integer(DATE_CREATED), "DateCreated");
        mhsFieldAttribute.put(new Integer(DATE_CREATED), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(TIME_CREATED), false);
        IPTC_MIN_LENGTH.put(new Integer(TIME_CREATED), new Integer(11));
        IPTC_MAX_LENGTH.put(new Integer(TIME_CREATED), new Integer(11));
        IPTC_TYPE.put(new Integer(TIME_CREATED), TYPE_DATE + "[HHmmssZ]");
        IPTC_FIELD.add(new Integer(TIME_CREATED));
        mhsFieldPrefix.put(new Integer(TIME_CREATED), "");
        mhsFieldTag.put(new Integer(TIME_CREATED), "");
        mhsFieldAttribute.put(new Integer(TIME_CREATED), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(DIGITAL_CREATION_DATE), false);
        IPTC_MIN_LENGTH.put(new Integer(DIGITAL_CREATION_DATE), new Integer(8));
        IPTC_MAX_LENGTH.put(new Integer(DIGITAL_CREATION_DATE), new Integer(8));
        IPTC_TYPE.put(new Integer(DIGITAL_CREATION_DATE), TYPE_DATE + "[yyyyMMdd]");
        IPTC_FIELD.add(new Integer(DIGITAL_CREATION_DATE));
        mhsFieldPrefix.put(new Integer(DIGITAL_CREATION_DATE), "");
        mhsFieldTag.put(new Integer(DIGITAL_CREATION_DATE), "");
        mhsFieldAttribute.put(new Integer(DIGITAL_CREATION_DATE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(DIGITAL_CREATION_TIME), false);
        IPTC_MIN_LENGTH.put(new Integer(DIGITAL_CREATION_TIME), new Integer(11));
        IPTC_MAX_LENGTH.put(new Integer(DIGITAL_CREATION_TIME), new Integer(11));
        IPTC_TYPE.put(new Integer(DIGITAL_CREATION_TIME), TYPE_DATE + "[HHmmssZ]");
        IPTC_FIELD.add(new Integer(DIGITAL_CREATION_TIME));
        mhsFieldPrefix.put(new Integer(DIGITAL_CREATION_TIME), "");
        mhsFieldTag.put(new Integer(DIGITAL_CREATION_TIME), "");
        mhsFieldAttribute.put(new Integer(DIGITAL_CREATION_TIME), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(ORIGINATING_PROGRAM), false);
        IPTC_MIN_LENGTH.put(new Integer(ORIGINATING_PROGRAM), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(ORIGINATING_PROGRAM), new Integer(32));
        IPTC_TYPE.put(new Integer(ORIGINATING_PROGRAM), TYPE_STRING);
        IPTC_FIELD.add(new Integer(ORIGINATING_PROGRAM));
        mhsFieldPrefix.put(new Integer(ORIGINATING_PROGRAM), "");
        mhsFieldTag.put(new Integer(ORIGINATING_PROGRAM), "");
        mhsFieldAttribute.put(new Integer(ORIGINATING_PROGRAM), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(PROGRAM_VERSION), false);
        IPTC_MIN_LENGTH.put(new Integer(PROGRAM_VERSION), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(PROGRAM_VERSION), new Integer(10));
        IPTC_TYPE.put(new Integer(PROGRAM_VERSION), TYPE_STRING);
        IPTC_FIELD.add(new Integer(PROGRAM_VERSION));
        mhsFieldPrefix.put(new Integer(PROGRAM_VERSION), "");
        mhsFieldTag.put(new Integer(PROGRAM_VERSION), "");
        mhsFieldAttribute.put(new Integer(PROGRAM_VERSION), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(OBJECT_CYCLE), false);
        IPTC_MIN_LENGTH.put(new Integer(OBJECT_CYCLE), new Integer(1));
        IPTC_MAX_LENGTH.put(new Integer(OBJECT_CYCLE), new Integer(1));
        // Popup with the single-letter choices a, p and b. The fixed length is 1.
        IPTC_TYPE.put(new Integer(OBJECT_CYCLE), TYPE_POPUP + "[a,p,b]");
        IPTC_FIELD.add(new Integer(OBJECT_CYCLE));
        mhsFieldPrefix.put(new Integer(OBJECT_CYCLE), "");
        mhsFieldTag.put(new Integer(OBJECT_CYCLE), "");
        mhsFieldAttribute.put(new Integer(OBJECT_CYCLE), "");
    }

    static
    {
        // Repeatable and mapped to the prefix and tag pair "dc"/"creator".
        IPTC_REPEATABLE.put(new Integer(BY_LINE), true);
        IPTC_MIN_LENGTH.put(new Integer(BY_LINE), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(BY_LINE), new Integer(32));
        IPTC_TYPE.put(new Integer(BY_LINE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(BY_LINE));
        mhsFieldPrefix.put(new Integer(BY_LINE), "dc");
        mhsFieldTag.put(new Integer(BY_LINE), "creator");
        mhsFieldAttribute.put(new Integer(BY_LINE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(BY_LINE_TITLE), true);
        IPTC_MIN_LENGTH.put(new Integer(BY_LINE_TITLE), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(BY_LINE_TITLE), new Integer(32));
        IPTC_TYPE.put(new Integer(BY_LINE_TITLE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(BY_LINE_TITLE));
        mhsFieldPrefix.put(new Integer(BY_LINE_TITLE), "photoshop");
        mhsFieldTag.put(new Integer(BY_LINE_TITLE), "AuthorsPosition");
        mhsFieldAttribute.put(new Integer(BY_LINE_TITLE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(CITY), false);
        IPTC_MIN_LENGTH.put(new Integer(CITY), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(CITY), new Integer(32));
        IPTC_TYPE.put(new Integer(CITY), TYPE_STRING);
        IPTC_FIELD.add(new Integer(CITY));
        mhsFieldPrefix.put(new Integer(CITY), "photoshop");
        mhsFieldTag.put(new Integer(CITY), "City");
        mhsFieldAttribute.put(new Integer(CITY), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(SUBLOCATION), false);
        IPTC_MIN_LENGTH.put(new Integer(SUBLOCATION), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(SUBLOCATION), new Integer(32));
        IPTC_TYPE.put(new Integer(SUBLOCATION), TYPE_STRING);
        IPTC_FIELD.add(new Integer(SUBLOCATION));
        mhsFieldPrefix.put(new Integer(SUBLOCATION), "Iptc4xmpCore");
        mhsFieldTag.put(new Integer(SUBLOCATION), "Location");
        mhsFieldAttribute.put(new Integer(SUBLOCATION), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(PROVINCE_STATE), false);
        IPTC_MIN_LENGTH.put(new Integer(PROVINCE_STATE), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(PROVINCE_STATE), new Integer(32));
        IPTC_TYPE.put(new Integer(PROVINCE_STATE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(PROVINCE_STATE));
        mhsFieldPrefix.put(new Integer(PROVINCE_STATE), "photoshop");
        mhsFieldTag.put(new Integer(PROVINCE_STATE), "State");
        mhsFieldAttribute.put(new Integer(PROVINCE_STATE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(COUNTRY_CODE), false);
        // Fixed at three characters, with a prefix and tag mapping, unlike CONTENT_LOCATION_CODE
        // which has the same length.
        IPTC_MIN_LENGTH.put(new Integer(COUNTRY_CODE), new Integer(3));
        IPTC_MAX_LENGTH.put(new Integer(COUNTRY_CODE), new Integer(3));
        IPTC_TYPE.put(new Integer(COUNTRY_CODE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(COUNTRY_CODE));
        mhsFieldPrefix.put(new Integer(COUNTRY_CODE), "Iptc4xmpCore");
        mhsFieldTag.put(new Integer(COUNTRY_CODE), "CountryCode");
        mhsFieldAttribute.put(new Integer(COUNTRY_CODE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(COUNTRY_NAME), false);
        IPTC_MIN_LENGTH.put(new Integer(COUNTRY_NAME), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(COUNTRY_NAME), new Integer(64));
        IPTC_TYPE.put(new Integer(COUNTRY_NAME), TYPE_STRING);
        IPTC_FIELD.add(new Integer(COUNTRY_NAME));
        mhsFieldPrefix.put(new Integer(COUNTRY_NAME), "photoshop");
        mhsFieldTag.put(new Integer(COUNTRY_NAME), "Country");
        mhsFieldAttribute.put(new Integer(COUNTRY_NAME), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(ORIGINAL_TRANSMISSION_REFERENCE), false);
        IPTC_MIN_LENGTH.put(new Integer(ORIGINAL_TRANSMISSION_REFERENCE), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(ORIGINAL_TRANSMISSION_REFERENCE), new Integer(32));
        IPTC_TYPE.put(new Integer(ORIGINAL_TRANSMISSION_REFERENCE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(ORIGINAL_TRANSMISSION_REFERENCE));
        mhsFieldPrefix.put(new Integer(ORIGINAL_TRANSMISSION_REFERENCE), "photoshop");
        mhsFieldTag.put(new Integer(ORIGINAL_TRANSMISSION_REFERENCE), "TransmissionReference");
        mhsFieldAttribute.put(new Integer(ORIGINAL_TRANSMISSION_REFERENCE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(HEADLINE), false);
        IPTC_MIN_LENGTH.put(new Integer(HEADLINE), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(HEADLINE), new Integer(256));
        IPTC_TYPE.put(new Integer(HEADLINE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(HEADLINE));
        mhsFieldPrefix.put(new Integer(HEADLINE), "photoshop");
        mhsFieldTag.put(new Integer(HEADLINE), "Headline");
        mhsFieldAttribute.put(new Integer(HEADLINE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(CREDIT), false);
        IPTC_MIN_LENGTH.put(new Integer(CREDIT), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(CREDIT), new Integer(32));
        IPTC_TYPE.put(new Integer(CREDIT), TYPE_STRING);
        IPTC_FIELD.add(new Integer(CREDIT));
        mhsFieldPrefix.put(new Integer(CREDIT), "photoshop");
        mhsFieldTag.put(new Integer(CREDIT), "Credit");
        mhsFieldAttribute.put(new Integer(CREDIT), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(SOURCE), false);
        IPTC_MIN_LENGTH.put(new Integer(SOURCE), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(SOURCE), new Integer(32));
        IPTC_TYPE.put(new Integer(SOURCE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(SOURCE));
        mhsFieldPrefix.put(new Integer(SOURCE), "photoshop");
        mhsFieldTag.put(new Integer(SOURCE), "Source");
        mhsFieldAttribute.put(new Integer(SOURCE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(COPYRIGHT_NOTICE), false);
        IPTC_MIN_LENGTH.put(new Integer(COPYRIGHT_NOTICE), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(COPYRIGHT_NOTICE), new Integer(128));
        IPTC_TYPE.put(new Integer(COPYRIGHT_NOTICE), TYPE_STRING);
        IPTC_FIELD.add(new Integer(COPYRIGHT_NOTICE));
        mhsFieldPrefix.put(new Integer(COPYRIGHT_NOTICE), "dc");
        mhsFieldTag.put(new Integer(COPYRIGHT_NOTICE), "rights");
        mhsFieldAttribute.put(new Integer(COPYRIGHT_NOTICE), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(CONTACT), true);
        IPTC_MIN_LENGTH.put(new Integer(CONTACT), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(CONTACT), new Integer(128));
        IPTC_TYPE.put(new Integer(CONTACT), TYPE_STRING);
        IPTC_FIELD.add(new Integer(CONTACT));
        mhsFieldPrefix.put(new Integer(CONTACT), "");
        mhsFieldTag.put(new Integer(CONTACT), "");
        mhsFieldAttribute.put(new Integer(CONTACT), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(CAPTION_ABSTRACT), false);
        IPTC_MIN_LENGTH.put(new Integer(CAPTION_ABSTRACT), new Integer(0));
        // Longest entry in the table at 2000 bytes. Its type is TYPE_TEXT with no bracketed
        // suffix.
        IPTC_MAX_LENGTH.put(new Integer(CAPTION_ABSTRACT), new Integer(2000));
        IPTC_TYPE.put(new Integer(CAPTION_ABSTRACT), TYPE_TEXT);
        IPTC_FIELD.add(new Integer(CAPTION_ABSTRACT));
        mhsFieldPrefix.put(new Integer(CAPTION_ABSTRACT), "dc");
        mhsFieldTag.put(new Integer(CAPTION_ABSTRACT), "description");
        mhsFieldAttribute.put(new Integer(CAPTION_ABSTRACT), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(WRITER_EDITOR), true);
        IPTC_MIN_LENGTH.put(new Integer(WRITER_EDITOR), new Integer(0));
        IPTC_MAX_LENGTH.put(new Integer(WRITER_EDITOR), new Integer(32));
        IPTC_TYPE.put(new Integer(WRITER_EDITOR), TYPE_STRING);
        IPTC_FIELD.add(new Integer(WRITER_EDITOR));
        mhsFieldPrefix.put(new Integer(WRITER_EDITOR), "photoshop");
        mhsFieldTag.put(new Integer(WRITER_EDITOR), "CaptionWriter");
        mhsFieldAttribute.put(new Integer(WRITER_EDITOR), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(IMAGE_ORIENTATION), false);
        IPTC_MIN_LENGTH.put(new Integer(IMAGE_ORIENTATION), new Integer(1));
        IPTC_MAX_LENGTH.put(new Integer(IMAGE_ORIENTATION), new Integer(1));
        // Popup with the single-letter choices P, L and S.
        IPTC_TYPE.put(new Integer(IMAGE_ORIENTATION), TYPE_POPUP + "[P,L,S]");
        IPTC_FIELD.add(new Integer(IMAGE_ORIENTATION));
        mhsFieldPrefix.put(new Integer(IMAGE_ORIENTATION), "");
        mhsFieldTag.put(new Integer(IMAGE_ORIENTATION), "");
        mhsFieldAttribute.put(new Integer(IMAGE_ORIENTATION), "");
    }

    static
    {
        IPTC_REPEATABLE.put(new Integer(LANGUAGE_IDENTIFIER), false);
        IPTC_MIN_LENGTH.put(new Integer(LANGUAGE_IDENTIFIER), new Integer(3));
        IPTC_MAX_LENGTH.put(new Integer(LANGUAGE_IDENTIFIER), new Integer(3));
        IPTC_TYPE.put(new Integer(LANGUAGE_IDENTIFIER), TYPE_STRING);
        IPTC_FIELD.add(new Integer(LANGUAGE_IDENTIFIER));
        mhsFieldPrefix.put(new Integer(LANGUAGE_IDENTIFIER), "");
        mhsFieldTag.put(new Integer(LANGUAGE_IDENTIFIER), "");
        mhsFieldAttribute.put(new Integer(LANGUAGE_IDENTIFIER), "");
    }

    /**
     * Created on the first allIPTCFields call and kept for the life of the class.
     */
    private static ObservableList<IPTCModel> mlstAll;
    /**
     * On the first call, wraps a copy of defaultIPTCFields in a JavaFX observable list. Later
     * calls return that same list, so items added or removed through it are seen by every caller.
     * The IPTCModel objects inside are the same references held in the default list, so editing a
     * model through either list changes both.
     */
    public static ObservableList<IPTCModel> allIPTCFields()
    {
        if (mlstAll == null)
        {
            mlstAll = FXCollections.observableArrayList();
            mlstAll.addAll(defaultIPTCFields());
        }
        return mlstAll;
    }

    private static List<IPTCModel> mlstDefault;
    /**
     * Builds one non-custom IPTCModel per IPTC_FIELD entry on the first call and caches the list.
     * Later calls return the cached list without rebuilding it, so changes to the static maps
     * after that first call are not reflected.
     */
    public static List<IPTCModel> defaultIPTCFields()
    {
        if (mlstDefault == null)
        {
            mlstDefault  = new ArrayList<IPTCModel>();
            IPTCModel model = null;
            int iField = 0;
            for (Integer field: IPTC_FIELD)
            {
                iField = field.intValue();
                model = new IPTCModel();
                model.setCustom(false);
                model.setField(iField);
                // get(iField) autoboxes the int key. A dataset missing from IPTC_MAX_LENGTH or
                // IPTC_MIN_LENGTH makes intValue() throw a NullPointerException here.
                model.setMaxSize(IPTC_MAX_LENGTH.get(iField).intValue());
                model.setMinSize(IPTC_MIN_LENGTH.get(iField).intValue());
                // The name comes from the number alone, for example "IPTC_25" for KEYWORDS.
                model.setName("IPTC_" + iField);
                // Repeatable datasets get an effectively unbounded count (Integer.MAX_VALUE);
                // non-repeatable ones get 0.
                model.setRepeatCount((IPTC_REPEATABLE.get(iField).booleanValue()) ? Integer.MAX_VALUE : 0);
                mlstDefault.add(model);
            }
            model = null;
        }
        return mlstDefault;
    }

    private static ObservableList<IPTCModel> mlstCustom;
    

    public static void clearIPTCNU(JpegReader jr, PrintStream psOut)
            throws IOException
    {
    }

    /**
     * Releases what an image read opened: the file input, then the image file, then the image
     * reader, and the parameter block last. Each step has its own try block, so a failure in one
     * does not stop the later ones. Every exception is swallowed, so the method never throws.
     * Passing null for ipo, as readIPTC does, closes only iopb.
     */
    public static void close(IOParameterBlock iopb, ImageProcOptions ipo)
    {
    	try	{
            // Each link of the chain is checked before use, so a partly built ImageProcOptions is
            // released as far as it got.
            if ((ipo != null) && 
	            (ipo.getImageFile() != null) &&
                (ipo.getImageFile().getInput() != null))
                ipo.getImageFile().getInput().close();
    	}
    	catch (Exception e) {
    	}
    	try	{
    		if ((ipo != null) && (ipo.getImageFile() != null))
                ipo.getImageFile().close();
    	}
    	catch (Exception e) {
    	}
    	try	{
    		if ((ipo != null) && (ipo.getImageReader() != null))
                ipo.getImageReader().close();
    	}
    	catch (Exception e) {
    	}
    	try	{
    		// The parameter block is closed after everything reached through ipo, since those
    		// objects were built from it.
    		IOUtils.closeStream(iopb);
    	}
    	catch (Exception e) {
        }
    }
    
    /**
     * Returns a map from EXIF tag number to that entry's value as text. Only JPEG files are read,
     * and only the directory returned by getExifIfd of the first ExifApp1 marker. A non-JPEG file
     * or a missing marker yields an empty map. Any Throwable, including a null fileSource, is
     * logged at SEVERE rather than thrown, and the entries gathered before the failure are
     * returned. wflm may be null, in which case a null logger goes to LogUtil.
     */
    public static Map<Integer, String> readEXIF(IFileItem fileSource, IWorkflowModel wflm)
		throws IOException
	{
    	IOParameterBlock iopb = null;
    	ImageProcOptions ipo = null;
    	JpegFile jf = null;
    	JpegMetadataReader jmr = null;
    	ExifApp1 a1 = null;
    	EXIF exif = null;
    	ImageFileDirectory[] rgrgIFD = null;
	
    	Map<Integer, String> hsEXIF = new HashMap<Integer, String>();
	
    	try
    	{
    		iopb = new IOParameterBlock(fileSource.getLocalFile());
    		ipo = new ImageProcOptions(iopb);
    		// Other image types are skipped entirely, leaving the map empty.
    		if (ipo.getImageFile() instanceof JpegFile)
    		{
    			jf = (JpegFile)ipo.getImageFile();
    			jmr = jf.jmr;
    			// Index 0 asks for the first ExifApp1 marker of the file, and null means there is
    			// none.
    			a1 = (ExifApp1)jmr.getMarker(ExifApp1.NAME, 0);
    			if (a1 != null)
    			{
    			    exif = a1.getExif();
    			    // A one-element array, so only this directory is copied into the map.
    			    rgrgIFD = new ImageFileDirectory[1];
			    rgrgIFD[0] = exif.getExifIfd();

			    for (int i = 0; i < ((rgrgIFD == null) ? 0 : rgrgIFD.length); i++)
			    {
	                for (int j = 0, iC = rgrgIFD[i].get.entryCount(); j < iC; j++)
	                {
	                    int iTag = rgrgIFD[i].get.entryAt(j).tag;
	                    // Tags are keyed by number, so if the same tag number appears twice the
	                    // later entry replaces the earlier one.
	                    hsEXIF.put(new Integer(iTag), rgrgIFD[i].get.entryAt(j).getValuesAsString(Integer.MAX_VALUE));
	                }
			    }
    			}
    	    }
    	}
    	catch (Throwable e)
    	{
    		// The error is logged and not rethrown, so callers cannot tell a failed read from a
    		// file without EXIF data except through the log.
    		LogUtil.log((wflm == null) ? null : wflm.getLogger(), Level.SEVERE, "Error reading EXIF data",  e); 
    	}
    	finally
    	{
    		// Runs on success and on error alike, so the file is released whether or not the read
    		// succeeded.
    		close(iopb, ipo);
    		iopb = null;
    		ipo = null;
    		jf = null;
    		jmr = null;
    		a1 = null;
    		exif = null;
    		rgrgIFD = null;
    	}
    	return hsEXIF;
    }

    /**
     * Returns a map from dataset number to text for every entry in the application record. It
     * throws IOException for a null or unreadable file. Repeated datasets are joined in the order
     * read, for example keywords "sea" and "sky" become "sea, sky". Bytes are turned into text
     * with new String(byte[]), which uses the platform default charset.
     */
    public static Map<Integer, String> readIPTC(IFileItem fileSource)
            throws IOException
    {
        // These checks run before any file is opened, so both failures leave nothing to close.
        if (fileSource == null)
            throw new IOException("No file to read IPTC data from");

        if (!fileSource.canRead())
            throw new IOException("No permission to read file: " + fileSource.getFilePath());

        IOParameterBlock iopb = null;
        IPTCEntryCollection collection = null;
        IptcEntryMetaI entry = null;
        IPTCEntry[][] rgrgentry = null;
        Map<Integer, String> hs = new HashMap<Integer, String>();
        com.imagero.reader.iptc.IPTC iptc = new com.imagero.reader.iptc.IPTC();

        iopb = new IOParameterBlock(fileSource.getLocalFile());
        // A null collection, or no application-record entries, leads to an empty map rather than
        // an error.
        collection = iptc.getIPTC(iopb);
        rgrgentry = (collection == null) ? null : collection.getEntries(IPTC_Record.APPLICATION);
        int iField = 0;
        for (int i = 0; i < ((rgrgentry == null) ? 0 : rgrgentry.length); i++)
        {
            for (int j = 0; j < rgrgentry[i].length; j++)
            {
                entry = rgrgentry[i][j].getEntryMeta();
                iField = entry.getDataset();
                // Any dataset seen again is appended after a comma and space, not only the
                // repeatable ones.
                if (hs.containsKey(new Integer(iField)))    // For Keywords and categories
                    hs.put(new Integer(iField), hs.get(new Integer(iField)) + ", " + new String(rgrgentry[i][j].getData()));
                else
                    hs.put(new Integer(iField), new String(rgrgentry[i][j].getData()));
            }
        }
        // Passes null for the options so that close releases only the parameter block, and any
        // failure there is ignored.
        try {
            close(iopb, null);
        } catch (Exception ex) {
        }
        iopb = null;
        collection = null;
        entry = null;
        rgrgentry = null;
        iptc = null;
        
        return hs;
    }
	
	/**
	 * Registers a custom dataset under its number and returns its CustomIPTC. An existing
	 * registration for the same number is first removed through unregister. The new object goes
	 * into mhsCustomField before createCustomIPTCEntyMeta runs. If that call throws, the method
	 * returns null but the stored object stays, so getCustomEntryField still returns it
	 * afterwards.
	 */
	public static final CustomIPTC registerCustomField(int iField, String strName,
	                                                  long lMaxSize, int iRepeat)
	{
		CustomIPTC iptc = null;

        if (mhsCustomField == null)
            mhsCustomField = new HashMap<String, CustomIPTC>();
		
		// The map is keyed by the number as a string, so dataset 200 is looked up as "200".
		if (mhsCustomField.get(iField+"") != null)
			unregister(iField);

        iptc = new CustomIPTC(true, iField, strName, lMaxSize, iRepeat);
		mhsCustomField.put(iField+"", iptc); 
		
		try
		{
			iptc.createCustomIPTCEntyMeta(IPTC_Record.APPLICATION,
			                                    iField,
		    	                                strName,
		    	                                lMaxSize,
		    	                                iRepeat);
		}
		catch (Exception e)
		{
			iptc = null;
		}
		return iptc;
	}

	/**
	 * Calls unregister on the stored CustomIPTC and then drops it from the map. It does nothing
	 * when the map was never created or the number has no entry.
	 */
	public static final void unregister(int iField)
	{
		CustomIPTC iptc = null;

        if (mhsCustomField != null && mhsCustomField.get(iField+"") != null)
		{
            iptc = mhsCustomField.get(iField+"");
			iptc.unregister();
			mhsCustomField.remove(iField+"");
		}
		iptc = null;
	}
	
	/**
	 * Asks the library's entry metadata for this application-record dataset, not mhsCustomField.
	 * It answers true when the entry is flagged custom, is named "unknown", or has TYPE_CUSTOM, so
	 * a number never registered through this class can also count as custom.
	 */
	public static final boolean isCustomField(int iField)
	{
		IptcEntryMetaI imi = IPTC.getEntryMeta(IPTC_Record.APPLICATION, iField);
		if (imi.isCustom() || "unknown".equals(imi.getName()) ||
			imi.getType() == IPTC.MetaType.TYPE_CUSTOM)
			return true;
		else
			return false;		
	}

	/**
	 * Returns the CustomIPTC stored for this number, or null when nothing was ever registered or
	 * the number was removed.
	 */
	public static final CustomIPTC getCustomEntryField(int iField)
	{
		return (mhsCustomField != null && mhsCustomField.containsKey(iField+"")) ?
	               mhsCustomField.get(iField+"") :
		              null;
	}
}
