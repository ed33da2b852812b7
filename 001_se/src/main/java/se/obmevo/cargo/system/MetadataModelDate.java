package se.obmevo.cargo.system;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date-only metadata, stored in a DATE column and checked against the optional "dateFormat"
 * property.
 */
public class MetadataModelDate extends MetadataModel {
  //////////////////////////////////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////////////////////////////////

  static final long serialVersionUID = 1L;

  //////////////////////////////////////////////////////////////////////////////
  // Constructor
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a new meta object with an ID and order.
   *
   * @param iID    ID of this metadata object
   * @param iOrder order of this metadata object
   */
  public MetadataModelDate(int iID, int iOrder) {
    super(iID, iOrder);
    // The DB type must match the "date" key that getMetadata uses for this class.
    setDBType("date");
  }

  /**
   * Creates a new meta object.
   */
  public MetadataModelDate() {
    setDBType("date");
  }

  //////////////////////////////////////////////////////////////////////////////
  // Getters
  //////////////////////////////////////////////////////////////////////////////

  public String getDBColumnType() {
    return "DATE";
  }

  public int getDBIndexLength() {
    return 3;
  }

  /**
   * Returns a database insert value to use in an insert statement.
   * This method checks the value against the format string, if any,
   * and returns it quoted, or NULL if empty.
   *
   * @param value the value as a string
   * @return database insert value
   * @throws java.io.IOException if an error occurred
   */
  public String getDatabaseInsertValue(String value) throws IOException {
    String strTmp = null;
    SimpleDateFormat sdf = null;

    strTmp = getFormatString();

    // A value is validated only when a non-empty format is set. Otherwise any text is passed
    // through.
    if (strTmp != null && strTmp.length() > 0) {
      try {
        sdf = new SimpleDateFormat(strTmp);
      }
      catch (NullPointerException exc) {
        throw new IOException("Metadata  " + getDataName() +
                " can not check date format '" + strTmp + "'");
      } catch (IllegalArgumentException exc) {
        throw new IOException("Metadata  " + getDataName() +
                " can not check date format '" + strTmp + "'");
      }

      if (value != null && value.length() > 0) {
        try {
          // SimpleDateFormat.parse accepts a leading match and ignores trailing text, so this only
          // checks that the value starts with a date in the format.
          sdf.parse(value);
        } catch (ParseException exc) {
          // this date is not legal
          throw new IOException("Metadata " + getDataName() + " with value '" +
                  (value.length() > 10 ? value.substring(0, 10) + "..." : value) +
                  "' violates date format '" + strTmp + "'");
        }
      }
    }

    strTmp = null;
    sdf = null;
    // Backslashes are doubled before quotes are doubled, so the inserted backslashes are not
    // treated as escapes themselves. For example, it's\x becomes 'it''s\\x'. Null or empty input
    // gives NULL.
    return value != null && value.length() >= 1
            ? "'" + value.replace("\\", "\\\\").replace("'", "''") + "'" : "NULL";
  }

  public String getFormatString() {
    return getDataProperty("dateFormat");
  }

  //////////////////////////////////////////////////////////////////////////////
  // Overriding methods
  //////////////////////////////////////////////////////////////////////////////

  public boolean isStringMeta() {
    return true;
  }
}
