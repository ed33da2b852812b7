package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.SystemData;

/**
 * Metadata model. Metadata defines meta objects.
 */
public abstract class MetadataModel extends SystemData implements Serializable {
  //////////////////////////////////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////////////////////////////////

  static final long serialVersionUID = 1L;

  /**
   * These property keys hold string values, in the same form as in Job. Booleans are stored as
   * "true"/"false", and order and tableIndex as decimal text.
   */
  public static final String PROP_DB_TYPE = "dbType";
  public static final String PROP_FILE_META = "fileMeta";
  public static final String PROP_JOB_META = "jobMeta";
  public static final String PROP_INDEXABLE = "databaseIndexable";
  public static final String PROP_ORDER = "order";
  public static final String PROP_TABLE_INDEX = "tableIndex";

  //////////////////////////////////////////////////////////////////////////////
  // Constructor
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a new meta object with an ID and order.
   *
   * @param iID    ID of this meta data object
   * @param iOrder order of this meta data object
   */
  public MetadataModel(int iID, int iOrder) {
    super(iID);
    // Order is always written, so getOrder can parse it. It is -1 when no order is given.
    setOrder(iOrder);
  }

  /**
   * Creates a new meta object without an ID.
   */
  public MetadataModel() {
    // -1 marks an unset order. Without this write, getOrder would fail to parse a missing
    // property.
    setOrder(-1);
  }

  //////////////////////////////////////////////////////////////////////////////
  // Getters


  /**
   * Returns a database insert value to use in an insert statement.
   * This method should check whether value is legal and parse value
   * to suit another format if necessary.
   *
   * @param value the value as a string
   * @throws java.io.IOException if an error occurred
   */
  public abstract String getDatabaseInsertValue(String value) throws IOException;

  /**
   * Gets a metadata object corresponding to supplied type ID.
   *
   * @param strTypeID the type ID for which to return a metadata object
   * @return a metadata object corresponding to supplied ID, or null if unknown
   */
  public static MetadataModel getMetadata(String strTypeID) {
    MetadataModel meta = null;

    // Each type ID string maps to one subclass, and any unknown or null ID returns null. Callers
    // must check the result before using it.
    if ("date".equals(strTypeID)) {
      meta = new MetadataModelDate();
    } else if ("time".equals(strTypeID)) {
      meta = new MetadataModelDateTime();
    } else if ("float".equals(strTypeID)) {
      meta = new MetadataModelFloat();
    } else if ("integer".equals(strTypeID)) {
      meta = new MetadataModelInteger();
    } else if ("longvarchar".equals(strTypeID)) {
      meta = new MetadataModelLongText();
    } else if ("varchar".equals(strTypeID)) {
      meta = new MetadataModelVarchar();
    }

    return meta;
  }

  /**
   * Gets the database type that this metadata will be stored using.
   *
   * @return database type of this metadata
   */
  public String getDBType() {
    return getDataProperty(PROP_DB_TYPE);
  }

  /**
   * Gets the database column name for this metadata object,
   * which is the quoted system ID.
   *
   * @return the database column name
   */
  public String getDBColumnName() {
    // The column name is the system ID in backquotes. For example, ID 42 gives `42`.
    return "`" + getSystemID() + "`";
  }

  /**
   * Gets the database column type for this metadata object.
   *
   * @return the database column type
   */
  public abstract String getDBColumnType();

  /**
   * Returns the index length necessary for this column type when creating
   * an index.
   *
   * @return index length for this column type
   */
  public abstract int getDBIndexLength();

  /**
   * Returns the database column specification, a string containing column name and column data type spec.
   *
   * @return the column specification
   */
  public String getDBColumnSpec() {
    return getDBColumnName() + " " + getDBColumnType();
  }

  /**
   * Returns the database index name for this column.
   *
   * @param fJobIndex database index should be for job table (otherwise file table)
   */
  public String getDBIndexName(boolean fJobIndex) {
    // Index names use separate prefixes so job and file indexes on the same meta do not clash. For
    // example, ID 42 gives iJob_42 or iFile_42.
    return (fJobIndex ? "iJob_" : "iFile_") + getSystemID();
  }

  /**
   * Returns the database index specification for this column.
   *
   * @param fJobIndex database index should be for job table (otherwise file table)
   */
  public String getDBIndexSpec(boolean fJobIndex) {
    return getDBIndexName(fJobIndex) + "(" + getDBColumnName() + ")";
  }

  /**
   * Gets the order for this meta.
   *
   * @return the order of this meta
   */
  public int getOrder() {
    // This relies on PROP_ORDER always having been set. A non-numeric value throws
    // NumberFormatException, which is not caught here.
    return Integer.parseInt(getDataProperty(PROP_ORDER));
  }

  /**
   * Gets the table column position, or -1 if undefined.
   *
   * @return table column position
   */
  public int getTableIndex() {
    int iIndex = -1;

    try {
      // A missing or non-numeric table index is ignored and the method falls back to -1.
      iIndex = Integer.parseInt(getDataProperty(PROP_TABLE_INDEX));
    } catch (Exception exc) {
    }

    return iIndex;
  }

  /**
   * Checks whether this meta is meta data on file level.
   * To prevent unnecessary use of database space, metadata is
   * defined to be on job <i>or</i> file level.
   *
   * @return true if this is a file metadata
   */
  public boolean isFileMeta() {
    return "true".equals(getDataProperty(PROP_FILE_META));
  }

  /**
   * Checks whether this meta should be available in search.
   *
   * @return true if this metadata is available in search
   */
  public boolean isIndexable() {
    return "true".equals(getDataProperty(PROP_INDEXABLE));
  }

  /**
   * Checks whether this meta is meta data on job level.
   * To prevent unnecessary use of database space, metadata is
   * defined to be on job <i>or</i> file level.
   *
   * @return true if this is a job metadata
   */
  public boolean isJobMeta() {
    return "true".equals(getDataProperty(PROP_JOB_META));
  }

  /**
   * Checks whether this metadata is multi-line enabled, which means that one
   * can have line breaks in one value and still have it to remain one line
   * in the database.
   *
   * @return true if this metadata is multi-line enabled
   */
  public boolean isMultiLineEnabled() {
    return false;
  }

  /**
   * Checks whether this metadata type is a string metadata. In other words
   * if metadata keeps its value as a string.
   *
   * @return true if this is a string metadata
   */
  public abstract boolean isStringMeta();

  /**
   * Checks whether this metadata is a system meta, which means that
   * it cannot be edit or removed.
   *
   * @return true if this obj is a system meta
   */
  public boolean isSystemMeta() {
    // Matching is by data name, not system ID. A null name here would throw in equals.
    List<MetadataModel> vmeta = CargoUtil.getSystemMetadata();
    String strName = getDataName();
    boolean fSystem = false;

    for (int i = 0, iM = vmeta.size(); i < iM; i++) {
      if (strName.equals(vmeta.get(i).getDataName())) {
        fSystem = true;
        break;
      }
    }

    vmeta = null;
    strName = null;
    return fSystem;
  }

  /**
   * Returns a format string for this meta. Formatting is dependent on the type of
   * meta returned and may or may not be supported by all meta types.
   * If no format is present, <code>null</code> is returned.
   *
   * @return format string for this meta, or <code>null</code> if not supported
   */
  public String getFormatString() {
    return null;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Setters


  /**
   * Sets the database type that this metadata should be stored using.
   */
  public void setDBType(String str) {
    // Null is stored as "", so getDBType never returns null once this has been called.
    setDataProperty(PROP_DB_TYPE, str == null ? "" : str, false);
  }

  public void setOrder(int iOrder) {
    // This is stored as text and parsed back by getOrder.
    setDataProperty(PROP_ORDER, iOrder + "", false);
  }

  public void setTableIndex(int iIndex) {
    setDataProperty(PROP_TABLE_INDEX, iIndex + "", false);
  }

  public void setFileMeta(boolean f) {
    setDataProperty(PROP_FILE_META, f ? "true" : "false", false);
  }

  public void setIndexable(boolean f) {
    setDataProperty(PROP_INDEXABLE, f ? "true" : "false", false);
  }

  public void setJobMeta(boolean f) {
    setDataProperty(PROP_JOB_META, f ? "true" : "false", false);
  }
}
