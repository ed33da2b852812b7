package se.obmevo.bucket;

/**
 * A bucket item that stands for a file or directory entry.
 */
public interface IBucketFileItem
extends IBucketItem {

	/**
	 * Check if this item is directory
	 * 
	 * @return
	 */
	public boolean isDirectory();

	/**
	 * Get name of this file.
	 * 
	 * @return Name of file
	 */
	public String getName();

}
