/*
 * Reads and writes grouped key-value settings in a line-based text format. Lines starting with '#'
 * gather comments for the next '[name]' header, 'key=value' lines add to the current group, and
 * '---' lines continue the last key as a list. Keys before any header go to a group named MAIN,
 * which save writes first so the file reads back the same way. Groups keep insertion order in a
 * list, and each ConfigGroup pairs parallel key and value lists. load replaces all groups, reload
 * repeats the last file load, and the setters create missing groups.
 */
package com.pelbera;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class Configuration implements Serializable
{
	static final long serialVersionUID = 1258788832;

	/**
	 * Stays null until load or addGroup runs, and the getters treat null as no groups.
	 */
	private List<ConfigGroup>	mvConfig;
	/**
	 * Set only by load(String), and reload depends on it, so a URL load is not repeated by reload.
	 */
	private String				mstrFile;

	/**
	 * Appends to the group's existing comment: each element of a List, each entry of a String[] as
	 * text, or any other object as one entry. Does nothing for an unknown group or a null comment.
	 */
	public void addComment(String strGroup, Object objComment)
	{
		ConfigGroup	group = this.getGroup(strGroup);
		Comment		comment = null;

		if (group == null || objComment == null)
			return;

		comment = group.getComment();
		if (comment == null)
			comment = new Comment();
		if (objComment instanceof List<?>)
		{
			int	iMax = ((List<?>)objComment).size();

			for (int i=0;i<iMax;i++)
				comment.add(((List<?>)objComment).get(i));
		}
		else if (objComment instanceof String[])
		{
			int	iMax = Array.getLength(objComment);

			for (int i=0;i<iMax;i++)
				comment.add(Array.get(objComment, i).toString());
		}
		else
			comment.add(objComment);
		group.setComment(comment);

		group = null;
		comment = null;
	}

	public void addGroup(ConfigGroup group)
	{
		if (this.mvConfig == null)
			this.mvConfig = new ArrayList<ConfigGroup>();
		this.mvConfig.add(group);
	}

	public ConfigGroup getGroup(String strGroupName)
	{
		if (this.mvConfig == null)
			return null;

		int	iM = this.mvConfig.size();

		for (int i=0;i<iM;i++)
		{
			// The first group with a matching name wins.
			if (this.mvConfig.get(i).getName().equals(strGroupName))
				return this.mvConfig.get(i);
		}

		return null;
	}

	public int getGroupKeyCount(String strGroupName)
	{
		List<String>	v = this.getGroupKeys(strGroupName);

		// A missing group counts as zero keys.
		return v == null ? 0 : v.size();
	}

	public List<String> getGroupKeys(String strGroupName)
	{
		ConfigGroup	group = this.getGroup(strGroupName);

		if (group == null)
			return null;

		return group.getKeys();
	}

	public String[] getGroupNames()
	{
		ConfigGroup	group = null;
		String[]	rgstr = new String[this.mvConfig == null ? 0 : this.mvConfig.size()];

		for (int i=0;i<rgstr.length;i++)
		{
			group = this.mvConfig.get(i);
			rgstr[i] = group.getName();
		}

		return rgstr;
	}

	public List<ConfigGroup> getGroups()
	{
		// Returns the live list, which is null before any load or addGroup.
		return this.mvConfig;
	}

	public Object getValue(String strGroup, String strKey)
	{
		ConfigGroup	group = this.getGroup(strGroup);

		if (group == null)
			return null;

		return group.get(strKey);
	}

	public void load(String strFilePath) throws IOException
	{
		InputStreamReader	in = null;
		BufferedReader		reader = null;

		// Stored before the file is opened, so reload targets this path.
		this.mstrFile = strFilePath;
		in = new InputStreamReader(new FileInputStream(strFilePath), "UTF-8");
		reader = new BufferedReader(in);
		this.load(reader);
		in.close();
		reader.close();
		in = null;
		reader = null;
	}

	public void load(URL url, int iTimeout) throws Exception
	{
		URLConnection		conn = url.openConnection();
		InputStreamReader	in;
		BufferedReader		reader;

		// The timeout is in milliseconds and applies to connecting only.
		conn.setConnectTimeout(iTimeout);
		in = new InputStreamReader(conn.getInputStream(), "UTF-8");
		reader = new BufferedReader(in);
		this.load(reader);
		in.close();
		reader.close();
		in = null;
		reader = null;
	}

	private void load(BufferedReader reader) throws IOException
	{
		String		strLine = null;
		String		strKey = null;
		String		strGroupName;
		Object		objValue = null;
		ConfigGroup	group = null;
		Comment		comment = null;

		// Each load discards the groups held before it.
		this.mvConfig = new ArrayList<ConfigGroup>();

		while ((strLine = reader.readLine()) != null)
		{
			if (strLine.startsWith("#"))
			{
				if (comment == null)
					comment = new Comment();
				// The '#' is dropped and the rest trimmed, so '#  port ' becomes 'port'; these
				// lines gather until the next header.
				comment.add(strLine.substring(1).trim());

				continue;
			}

			if (strLine.startsWith("["))
			{
				// The closing bracket is optional: both '[net]' and '[net' give 'net'.
				strGroupName = strLine.substring(1, strLine.length() - (strLine.endsWith("]") ? 1 : 0));
				group = this.getGroup(strGroupName);
				if (group == null)
				{
					group = new ConfigGroup(strGroupName, comment);
					this.addGroup(group);
				}
				// A repeated header reuses its existing group, and the comments gathered for it
				// are dropped.
				comment = null;

				continue;
			}

			// Continuation line of a multi-line value
			if (strLine.startsWith("---"))
			{
				// Applies to the last key read; a String value becomes a list headed by it, so
				// 'a=x' then '---y' gives [x, y].
				objValue = group.get(strKey);
				if (objValue instanceof String)
				{
					objValue = new ArrayList<String>();
					((List<String>)objValue).add((String)group.get(strKey));
				}
				((List<String>)objValue).add(strLine.substring(3));
				group.put(strKey, objValue);

				continue;
			}

			// Lines that have no '=' and match no prefix, such as blank lines, are skipped.
			if (strLine.indexOf("=") != -1)
			{
				if (group == null)
				{
					// Keys before any header go to MAIN.
					group = this.getGroup("MAIN");
					if (group == null)
					{
						group = new ConfigGroup("MAIN", comment);
						this.addGroup(group);
					}
				}

				// Splits at the first '=' without trimming, so 'url=a=b' gives key 'url' and value
				// 'a=b', and 'k = v' keeps its spaces.
				strKey = strLine.substring(0, strLine.indexOf("="));
				group.put(strKey, strLine.substring(strLine.indexOf("=") + 1, strLine.length()));
			}
		}

		strLine = null;
		strKey = null;
		objValue = null;
		strGroupName = null;
		comment = null;
		group = null;
	}

	public void reload() throws IOException
	{
		// Needs an earlier load(String) to have set the path.
		this.load(this.mstrFile);
	}

	public void save(String strFilePath) throws IOException
	{
		// No file is created when there are no groups.
		if (this.mvConfig == null)
			return;

		int					iM;
		OutputStreamWriter	out;
		BufferedWriter		writer;
		ConfigGroup			group;

		out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(strFilePath)), "UTF-8");
		writer = new BufferedWriter(out);

		// MAIN is written first so its keys come before any header and load back into MAIN.
		group = this.getGroup("MAIN");
		this.saveGroup(group, writer);

		iM = this.mvConfig.size();

		for (int i=0;i<iM;i++)
		{
			group = this.mvConfig.get(i);
			if (!group.getName().equals("MAIN"))
				this.saveGroup(group, writer);
		}

		writer.flush();
		writer.close();
		out.close();
		out = null;
		writer = null;
		group = null;
	}

	private void saveGroup(ConfigGroup group, BufferedWriter writer) throws IOException
	{
		if (group == null)
			return;

		List<String>	vKey = group.getKeys();
		Object			objValue = null;
		Comment			comment = null;
		String			strKey;
		int				iM;

		// Blank separator line, which load skips because it has no '='.
		writer.write("");
		writer.newLine();
		comment = group.getComment();
		if (comment != null)
		{
			for (int i=0;i<comment.size();i++)
			{
				// Written with '# ' so that load's trim restores the same text.
				writer.write("# " + comment.get(i));
				writer.newLine();
			}
		}
		writer.write("[" + group.getName() + "]");
		writer.newLine();

		iM = vKey == null ? 0 : vKey.size();

		for (int	i=0,iR,iRM;i<iM;i++)
		{
			strKey = vKey.get(i).toString();
			objValue = group.get(strKey);
			if (objValue != null)
			{
				if (objValue instanceof List<?>)
				{
					// An empty list writes nothing for its key.
					if (((List<?>)objValue).size() < 1)
						continue;
					// The first element shares the key line, and the rest become '---' lines that
					// load rebuilds into a list; elements are cast to String.
					writer.write(strKey + "=" + (String)((List<?>)objValue).get(0));
					iRM = ((List<?>)objValue).size();
					for (iR=1;iR<iRM;iR++)
					{
						writer.newLine();
						writer.write("---" + (String)((List<?>)objValue).get(iR));
					}
				}
				else
					writer.write(strKey + "=" + objValue);

				writer.newLine();
			}
		}

		comment = null;
		vKey = null;
		strKey = null;
		objValue = null;
	}

	/**
	 * Replaces the group's comment by clearing it and then appending.
	 */
	public void setComment(String strGroup, Object objComment)
	{
		ConfigGroup	group = this.getGroup(strGroup);

		if (group == null)
			return;
		group.setComment(null);
		this.addComment(strGroup, objComment);

		group = null;
	}

	/**
	 * Creates the group if it is missing; put replaces an existing key's value in place.
	 */
	public void setValue(String strGroup, String strKey, String strValue)
	{
		ConfigGroup	group = this.getGroup(strGroup);

		if (group == null)
		{
			group = new ConfigGroup(strGroup, null);
			this.addGroup(group);
		}
		group.put(strKey, strValue);
	}

	public void setValue(String strGroup, String strKey, List<String> vLine)
	{
		ConfigGroup	group = this.getGroup(strGroup);

		if (group == null)
		{
			group = new ConfigGroup(strGroup, null);
			this.addGroup(group);
		}
		group.put(strKey, vLine);
	}

	/**
	 * <p>
	 * The comment lines of a configuration group.
	 * </p>
	 * 
	 */
	private class Comment extends ArrayList<Object>
	{
		private static final long	serialVersionUID	= 1L;
	}

	/**
	 * <p>
	 * A named group of configuration keys and values.
	 * </p>
	 * 
	 */
	public static class ConfigGroup implements Serializable
	{
		/** The serial version UID. */
		private static final long	serialVersionUID	= 1L;
		/** The keys. */
		private final List<String>	mvKey;
		/** The Name. */
		private final String		mstrName;
		/** The values. */
		private final List<Object>		mvValue;
		private Comment				mComment;

		public ConfigGroup()
		{
			this(null, null);
		}

		/**
		 * @param strName
		 *            The Name.
		 */
		public ConfigGroup(String strName)
		{
			this(strName, null);
		}

		/**
		 * Keys and values are parallel lists, so index i of one pairs with index i of the other.
		 */
		public ConfigGroup(String strName, Comment comment)
		{
			this.mstrName = strName;
			this.mComment = comment;
			this.mvKey = new ArrayList<String>();
			this.mvValue = new ArrayList<Object>();
		}

		/**
		 * @param strKey
		 *            The key
		 * @return The value of the key, or <code>null</code> if not found
		 */
		public Object get(String strKey)
		{
			int	iIndex = this.mvKey.indexOf(strKey);

			// Returns null both for a missing key and for a stored null.
			return iIndex == -1 ? null : this.mvValue.get(iIndex);
		}

		/**
		 * @return the comment
		 */
		public Comment getComment()
		{
			return this.mComment;
		}

		/**
		 * @return The keys
		 */
		public List<String> getKeys()
		{
			// The live key list, in insertion order.
			return this.mvKey;
		}

		/**
		 * @return the Name
		 */
		public String getName()
		{
			return this.mstrName;
		}

		/**
		 * @param strKey
		 *            The key
		 * @param objValue
		 *            The value
		 */
		public void put(String strKey, Object objValue)
		{
			int	iIndex = this.mvKey.indexOf(strKey);

			// New keys are appended and existing keys keep their position, so save writes keys in
			// first-seen order.
			if (iIndex == -1)
			{
				this.mvKey.add(strKey);
				this.mvValue.add(objValue);
			}
			else
				this.mvValue.set(iIndex, objValue);
		}

		/**
		 * @param comment
		 *            the comment to set
		 */
		public void setComment(Comment comment)
		{
			this.mComment = comment;
		}
	}
}
