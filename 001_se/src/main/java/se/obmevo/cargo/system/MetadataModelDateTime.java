package se.obmevo.cargo.system;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A date AND/OR time metadata. Value format is dependent on the form of supplied date.
 */
public class MetadataModelDateTime extends MetadataModel {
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
  public MetadataModelDateTime(int iID, int iOrder) {
    super(iID, iOrder);
    // The DB type must match the "time" key that getMetadata uses for this class.
    setDBType("time");
  }

  /**
   * Creates a new meta object.
   */
  public MetadataModelDateTime() {
    setDBType("time");
  }

  //////////////////////////////////////////////////////////////////////////////
  // Getters

  public String getDBColumnType() {
    return "DATETIME";
  }

  public int getDBIndexLength() {
    return 8;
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

    // A value is validated only when a non-empty "datetimeFormat" property is set. Otherwise any
    // text is passed through.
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
          // parse accepts a value whose leading part matches the format and ignores any trailing
          // text after it.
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
    // Backslashes are doubled first, then single quotes. Null or empty input becomes the SQL
    // literal NULL, without quotes.
    return value != null && value.length() >= 1
            ? "'" + value.replace("\\", "\\\\").replace("'", "''") + "'" : "NULL";
  }

  public String getFormatString() {
    return getDataProperty("datetimeFormat");
  }

  //////////////////////////////////////////////////////////////////////////////
  // Overriding methods
  //////////////////////////////////////////////////////////////////////////////

  public boolean isStringMeta() {
    return true;
  }
}
