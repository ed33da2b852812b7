/*
 * Reads the Java runtime version and VM vendor once at class load and answers version and vendor
 * checks against them.
 */
package se.obmevo.util;

public class SystemInfo
{

	public final static String JAVA_RUNTIME_VERSION = System.getProperty("java.runtime.version");
	
	public final static String JAVA_VM_VENDOR = System.getProperty("java.vm.vendor");

	
	
	public static boolean isJavaVersionAtLeast(String v)
	{
		// compares the leading numeric parts of the runtime version with those of v
		if (compareVersions(SystemInfo.JAVA_RUNTIME_VERSION, v) >= 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Splits both strings on runs of non-digits and compares only as many parts as want has,
	 * missing or empty parts counting as 0. "1.8.0_292-b10" against "1.8" gives parts
	 * [1,8,0,292,10] and [1,8], equal, so 0; against "11", 1 < 11 gives -1.
	 */
	private static int compareVersions(String have, String want)
	{
		String[] h = have.split("[^0-9]+");
		String[] w = want.split("[^0-9]+");
		for (int i = 0; i < w.length; i++) {
			int a = versionPart(h, i);
			int b = versionPart(w, i);
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}
	
	private static int versionPart(String[] parts, int i)
	{
		return (i < parts.length && !parts[i].isEmpty()) ? Integer.parseInt(parts[i]) : 0;
	}
	
	public static boolean isOracleJvm()
	{
		// Case-insensitive substring match on the vendor; a missing vendor property gives false.
		if (SystemInfo.JAVA_VM_VENDOR != null && SystemInfo.JAVA_VM_VENDOR.toLowerCase().indexOf("oracle")!=-1) {
			return true;
		}
		else { return false; }
	}
}
