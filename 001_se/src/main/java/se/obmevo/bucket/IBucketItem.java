package se.obmevo.bucket;

import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * General interface for all bucket items.
 * 
 */
public interface IBucketItem
extends Serializable {

	/**
	 * Deserializing an XML-representation of an item. Be noted that every class
	 * needs an empty constructor for this method to work.
	 * 
	 * @param elXML
	 *            XML-element representing this object
	 */
	public void deserializeValue(Element elXML);

	/**
	 * Serializing data to an XML-element for a bucket file
	 * 
	 * @return
	 * @throws IOException If anything goes wrong while serializing data.
	 */
	public Element serializeValue()
			throws IOException;

}
