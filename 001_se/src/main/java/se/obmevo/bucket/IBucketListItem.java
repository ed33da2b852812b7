package se.obmevo.bucket;

/**
 * General interface for all bucket lists
 * 
 */
public interface IBucketListItem
extends IBucketItem {

	/**
	 * Get item in list
	 * 
	 * @param iIndex
	 * @return Object at requested position
	 */
	public IBucketItem get(int iIndex);

	/**
	 * Size of list
	 * 
	 * @return Number of objects in list
	 */
	public int size();

}
