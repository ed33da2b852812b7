/*
 * Describes one free-search field, backed either by a metadata model or by its own text, value and
 * indexed flag. While a model is set, text and indexed state come from it, setText writes the name
 * back into it, and setMeta derives the value from its columns.
 */
package se.obmevo.cargo;

import java.io.Serializable;

import se.obmevo.cargo.system.MetadataModel;

public class FreeSearchItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private MetadataModel mmeta;
	private String mstrText;
	private String mstrValue;
	private boolean mfIndexed;

	public FreeSearchItem(MetadataModel meta)
	{
		setMeta(meta);
	}

	public FreeSearchItem(String strText, String strValue, boolean fIndexed)
	{
		setText(strText);
		setValue(strValue);
		setIndexed(fIndexed);
	}

	public MetadataModel getMeta()
	{
		return mmeta;
	}

	public String getText()
	{
		if(getMeta() != null)
		{
			return getMeta().getDataName();
		}
		else
		{
			return (mstrText == null)
					? ""
					: mstrText;
		}
	}

	public String getValue()
	{
		return mstrValue;
	}

	public boolean isIndexed()
	{
		if(getMeta() != null)
		{
			return getMeta().isIndexable();
		}
		else
		{
			return mfIndexed;
		}
	}

	public void setIndexed(boolean fIndexed)
	{
		mfIndexed = fIndexed;
	}

	/**
	 * Joins the job and file columns with a bar: a model that is both, with table index 3 and
	 * column title, gives jm_3.title|fm_3.title, and a model that is neither gives an empty value.
	 */
	public FreeSearchItem setMeta(MetadataModel meta)
	{
		mmeta = meta;

		StringBuffer strValue = new StringBuffer();

		if(meta.isJobMeta())
		{
			if(strValue.length() > 0)
			{
				strValue.append("|");
			}
			strValue.append("jm_").append(meta.getTableIndex()).append(".").append(meta.getDBColumnName());
		}

		if(meta.isFileMeta())
		{
			if(strValue.length() > 0)
			{
				strValue.append("|");
			}
			strValue.append("fm_").append(meta.getTableIndex()).append(".").append(meta.getDBColumnName());
		}

		setValue(strValue.toString());

		return this;
	}

	public void setText(String strText)
	{
		if(getMeta() != null)
		{
			getMeta().setDataName(strText);
		}
		else
		{
			mstrText = strText;
		}
	}

	public void setValue(String strValue)
	{
		mstrValue = strValue;
	}

}
