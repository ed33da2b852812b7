package se.obmevo.bucket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A list in a handling's bucket (the Database action's "-list" values), written to XML and read
 * back as the handling's bucket XML is.
 */
class BucketListTest {

	@Test
	void listReadsBackFromItsXML() throws Exception {
		BucketList<BucketString> lst = BucketList.convert(Arrays.asList("a", "b"));
		IBucketItem item = BucketUtil.parse(BucketUtil.getElement(lst));
		assertEquals(lst, item);
		assertEquals("a,b", item.toString());
	}
}
