package se.obmevo;

/**
 * This enum specifies the supported checksum algorithms.<br>
 * All enum values have a name that is the algorithm name.
 */
public enum ChecksumType {

    /**
     * Each name is a standard MessageDigest algorithm name, so getName() can be passed to
     * MessageDigest.getInstance.
     */
    MD5("MD5"),
    SHA_1("SHA-1"),
    SHA_256("SHA-256"),
    SHA_384("SHA-384"),
    SHA_512("SHA-512");

    /**
     * Returns a ChecksumType given a name of the checksum type.
     *
     * @param strName The name of the checksum algorithm to return.
     *
     * @return The ChecksumType if found. <code>null</code> otherwise.
     */
    public static ChecksumType getChecksum(String strName) {
        // A switch on a null string throws NullPointerException, and matching is case-sensitive,
        // so "sha-256" returns null.
        switch (strName) {
            case "SHA-256":
                return SHA_256;
            case "SHA-384":
                return SHA_384;
            case "SHA-512":
                return SHA_512;
            case "MD5":
                return MD5;
            case "SHA-1":
                return SHA_1;
            default:
                break;
        }
        return null;
    }

    /**
     * The name string of this constant.
     */
    private String mstrName;

    /**
     * Constructs an instance of this enum.
     *
     * @param strName The name of the checksum.
     */
    private ChecksumType(String strName) {
        mstrName = strName;
    }

    /**
     * Accessor method for the name of this enum type.
     *
     * @return The name string of this enum value.
     */
    public String getName() {
        return mstrName;
    }

}
