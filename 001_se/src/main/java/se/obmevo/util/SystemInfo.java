package se.obmevo.util;

public class SystemInfo
{

	public final static String JAVA_RUNTIME_VERSION = System.getProperty("java.runtime.version");
	
	public final static String JAVA_VM_VENDOR = System.getProperty("java.vm.vendor");

	
	
	public static boolean isJavaVersionAtLeast(String v)
	{
		// compares the leading part of the runtime version with v
		if (SystemInfo.JAVA_RUNTIME_VERSION.substring(0, v.length()).compareTo(v) >= 0) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isOracleJvm()
	{
		if (SystemInfo.JAVA_VM_VENDOR != null && SystemInfo.JAVA_VM_VENDOR.toLowerCase().indexOf("oracle")!=-1) {
			return true;
		}
		else { return false; }
	}
}
