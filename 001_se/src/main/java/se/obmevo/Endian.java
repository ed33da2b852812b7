/*
 * Pairs each byte order with a text label, "big" or "small". parse returns the matching constant
 * and falls back to BIG for any other text or null. toString gives the label.
 */
package se.obmevo;

public enum Endian
{
	BIG		("big"),
	LITTLE 	("small")
	;
	
	private String mstrValue;
	
	public static Endian parse(String strValue)
	{
		for (Endian type : Endian.values())
		{
			if (type.getValue().equals(strValue))
			{
				return type;
			}
		}
		return BIG;
	}
	
	Endian(String strValue)
	{
		mstrValue = strValue;
	}

	public String getValue()
	{
		return mstrValue;
	}
	
	@Override
	public String toString()
	{
		return getValue();
	}
}
