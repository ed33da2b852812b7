package se.obmevo.core;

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

/**
 * Class holding configuration settings. Object can be saved and loaded from file.
 */
public class Configuration implements Serializable {
	
	/** The Constant serialVersionUID. */
	static final long	serialVersionUID	= 1258788832;
	
	/**
	 * Groups are kept in insertion order. Lookup is a linear scan by name that takes the first
	 * match.
	 */
	private List<ConfigGroup>	mvConfig;
	
	private String	mstrFile;
	
	/**
	 * Adds the comment.
	 * 
	 * @param strGroup the group
	 * @param objComment the comment
	 */
	public void addComment(String strGroup, Object objComment) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			return;
		} else if (objComment == null) {
			return;
		}
		
		Comment comment = group.getComment();
		if (comment == null) {
			comment = new Comment();
		}
		
		// A List or String[] argument is appended one line per element. Any other object is added
		// as a single line.
		if (objComment instanceof List) {
			int iMax = ((List<?>)objComment).size();
			for (int i = 0; i < iMax; i++) {
				comment.add(((List<?>)objComment).get(i));
			}
		} else if (objComment instanceof String[]) {
			int iMax = Array.getLength(objComment);
			for (int i = 0; i < iMax; i++) {
				comment.add(Array.get(objComment, i).toString());
			}
		} else {
			comment.add(objComment);
		}
		
		group.setComment(comment);
		
		group = null;
		comment = null;
	}
	
	/**
	 * Adds the group.
	 * 
	 * @param group the group
	 */
	public void addGroup(ConfigGroup group) {
		if (mvConfig == null) {
			mvConfig = new ArrayList<ConfigGroup>();
		}
		
		mvConfig.add(group);
	}
	
	/**
	 * Gets the group.
	 * 
	 * @param strGroupName the group name
	 * 
	 * @return the group
	 */
	public ConfigGroup getGroup(String strGroupName) {
		if (mvConfig == null) {
			return null;
		}
		
		int iM = mvConfig.size();
		for (int i = 0; i < iM; i++) {
			
			// The stored name is dereferenced, so a group created with a null name throws
			// NullPointerException here.
			if (mvConfig.get(i).getName().equals(strGroupName)) {
				return mvConfig.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Gets the group key count.
	 * 
	 * @param strGroupName the group name
	 * 
	 * @return the group key count
	 */
	public int getGroupKeyCount(String strGroupName) {
		List<String> v = getGroupKeys(strGroupName);
		return v == null
				? 0
				: v.size();
	}
	
	/**
	 * Gets the group keys.
	 * 
	 * @param strGroupName the group name
	 * 
	 * @return the group keys
	 */
	public List<String> getGroupKeys(String strGroupName) {
		ConfigGroup group = getGroup(strGroupName);
		if (group == null) {
			return null;
		}
		return group.getKeys();
	}
	
	/**
	 * Gets the group names.
	 * 
	 * @return the group names
	 */
	public String[] getGroupNames() {
		ConfigGroup group = null;
		String[] rgstr = new String[(mvConfig == null)
				? 0
				: mvConfig.size()];
		for (int i = 0; i < rgstr.length; i++) {
			group = mvConfig.get(i);
			rgstr[i] = group.getName();
		}
		
		return rgstr;
	}
	
	/**
	 * Gets the groups.
	 * 
	 * @return the groups
	 */
	public List<ConfigGroup> getGroups() {
		return mvConfig;
	}
	
	/**
	 * Gets the value.
	 * 
	 * @param strGroup the group
	 * @param strKey the key
	 * 
	 * @return the value
	 */
	public Object getValue(String strGroup, String strKey) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			return null;
		}
		return group.get(strKey);
	}
	
	/**
	 * Load.
	 * 
	 * @param strFilePath the str file path
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void load(String strFilePath) throws IOException {
		mstrFile = strFilePath;
		InputStreamReader in = new InputStreamReader(new FileInputStream(strFilePath), "UTF-8");
		BufferedReader reader = new BufferedReader(in);
		// The streams are closed only when loading succeeds. If an exception is thrown, they stay
		// open.
		load(reader);
		in.close();
		reader.close();
		in = null;
		reader = null;
	}
	
	/**
	 * Loads the configuration from a URL.
	 * 
	 * @param url the url
	 * @param iTimeout the timeout in millis
	 * 
	 * @throws Exception the exception
	 */
	public void load(URL url, int iTimeout) throws Exception {
		URLConnection conn = url.openConnection();
		// Only the connect timeout is set. Reading from the stream has no timeout here.
		conn.setConnectTimeout(iTimeout);
		InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
		BufferedReader reader = new BufferedReader(in);
		load(reader);
		in.close();
		reader.close();
		in = null;
		reader = null;
	}
	
	/**
	 * Load.
	 * 
	 * @param reader the reader
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void load(BufferedReader reader) throws IOException {
		String strLine = null;
		String strKey = null;
		String strGroupName = null;
		Object objValue = null;
		ConfigGroup group = null;
		Comment comment = null;
		
		// Loading replaces all existing groups rather than merging into them.
		mvConfig = new ArrayList<ConfigGroup>();
		
		while ((strLine = reader.readLine()) != null) {
			// Comment lines collect until the next group header and become that group's comment. A
			// group that already exists keeps its old comment, and comments gathered after the
			// last header are dropped.
			if (strLine.startsWith("#")) {
				if (comment == null) {
					comment = new Comment();
				}
				comment.add(strLine.substring(1).trim());
			} else if (strLine.startsWith("[")) {
				// The closing bracket is optional. For example, "[NET" names the group "NET".
				strGroupName = strLine.substring(1, strLine.length() - (strLine.endsWith("]")
						? 1
						: 0));
				group = getGroup(strGroupName);
				if (group == null) {
					group = new ConfigGroup(strGroupName, comment);
					
					addGroup(group);
				}
				comment = null;
			} else if (strLine.startsWith("---")) {
				// Continuation line of a multi-line value
				objValue = group.get(strKey);
				if (objValue instanceof String) {
					objValue = new ArrayList<String>();
					((List<String>)objValue).add((String)group.get(strKey));
				}
				
				((List<String>)objValue).add(strLine.substring(3));
				
				group.put(strKey, objValue);
			} else if (strLine.indexOf("=") != -1) {
				// Key/value lines that come before any header go into the "MAIN" group.
				if (group == null) {
					group = getGroup("MAIN");
					if (group == null) {
						group = new ConfigGroup("MAIN", comment);
						addGroup(group);
					}
				}
				// The split is at the first "=", so "k=a=b" stores key "k" with value "a=b". Lines
				// matching no rule, including blank ones, are ignored.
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
	
	/**
	 * Reloads the config file.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void reload() throws IOException {
		load(mstrFile);
	}
	
	/**
	 * Write configuration to disk.
	 * 
	 * @param strFilePath Path to config file on disk.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void save(String strFilePath) throws IOException {
		
		if (mvConfig == null) {
			return;
		}
		
		OutputStreamWriter out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(strFilePath)), "UTF-8");
		BufferedWriter writer = new BufferedWriter(out);
		
		int iM;
		
		// "MAIN" is written first so that keys without a header read back into it. It is skipped
		// in the loop below to avoid writing it twice.
		ConfigGroup group = getGroup("MAIN");
		
		saveGroup(group, writer);
		
		iM = mvConfig.size();
		for (int i = 0; i < iM; i++) {
			group = mvConfig.get(i);
			
			if (!group.getName().equals("MAIN")) {
				saveGroup(group, writer);
			}
		}
		
		writer.flush();
		writer.close();
		out.close();
		
		out = null;
		writer = null;
		group = null;
	}
	
	private void saveGroup(ConfigGroup group, BufferedWriter writer) throws IOException {
		if (group == null) {
			return;
		}
		
		int iM;
		
		List<String> vKey = group.getKeys();
		String strKey;
		Object objValue = null;
		
		writer.write("");
		writer.newLine();
		
		Comment comment = group.getComment();
		if (comment != null) {
			for (int i = 0; i < comment.size(); i++) {
				writer.write("# " + comment.get(i));
				writer.newLine();
			}
		}
		writer.write("[" + group.getName() + "]");
		writer.newLine();
		
		iM = vKey == null
				? 0
				: vKey.size();
		for (int i = 0; i < iM; i++) {
			strKey = vKey.get(i).toString();
			objValue = group.get(strKey);
			
			if (objValue != null) {
				if (objValue instanceof List) {
					
					// Empty lists are skipped. The first element follows "=" and each later
					// element goes on its own "---" line, which is the reverse of what load does.
					if (((List<?>)objValue).size() < 1) {
						continue;
					}
					
					writer.write(strKey + "=" + (String)((List<?>)objValue).get(0));
					
					int iRM = ((List<?>)objValue).size();
					for (int iR = 1; iR < iRM; iR++) {
						writer.newLine();
						writer.write("---" + (String)((List<?>)objValue).get(iR));
					}
				} else {
					writer.write(strKey + "=" + objValue);
				}
				writer.newLine();
			}
		}
		
		comment = null;
		vKey = null;
		strKey = null;
		objValue = null;
	}
	
	/**
	 * Sets the comment.
	 * 
	 * @param strGroup the group
	 * @param objComment the comment
	 */
	public void setComment(String strGroup, Object objComment) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			return;
		}
		
		// The old comment is cleared first, so addComment replaces it instead of appending to it.
		group.setComment(null);
		
		addComment(strGroup, objComment);
		
		group = null;
	}
	
	/**
	 * Sets the value.
	 * 
	 * @param strGroup the group
	 * @param strKey the key
	 * @param strValue the value
	 */
	public void setValue(String strGroup, String strKey, String strValue) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			group = new ConfigGroup(strGroup, null);
			addGroup(group);
		}
		
		group.put(strKey, strValue);
	}
	
	/**
	 * Sets the value.
	 * 
	 * @param strGroup the group
	 * @param strKey the key
	 * @param vLine the lines
	 */
	public void setValue(String strGroup, String strKey, List<String> vLine) {
		ConfigGroup group = getGroup(strGroup);
		if (group == null) {
			group = new ConfigGroup(strGroup, null);
			addGroup(group);
		}
		
		group.put(strKey, vLine);
	}
	
	/**
	 * The Class ConfigGroup.
	 */
	public static class ConfigGroup implements Serializable {
		
		/** The Constant serialVersionUID. */
		private static final long		serialVersionUID	= 1L;
		
		/** The m key. */
		private final List<String>		mvKey;
		
		/** The m value. */
		private final List<Object>		mvValue;
		
		/** The m name. */
		private final String	mstrName;
		
		/** The m comment. */
		private Comment	mComment;
		
		/**
		 * Instantiates a new config group.
		 */
		public ConfigGroup() {
			this(null, null);
		}
		
		/**
		 * Instantiates a new config group.
		 * 
		 * @param strName the name
		 */
		public ConfigGroup(String strName) {
			this(strName, null);
		}
		
		/**
		 * Instantiates a new config group.
		 * 
		 * @param strName the name
		 * @param comment the comment
		 */
		public ConfigGroup(String strName, Comment comment) {
			mstrName = strName;
			mComment = comment;
			
			mvKey = new ArrayList<String>();
			mvValue = new ArrayList<Object>();
		}
		
		/**
		 * Gets an object stored in this group.
		 * 
		 * @param strKey Key
		 * 
		 * @return Object or null if no such Key
		 */
		public Object get(String strKey) {
			int iIndex = mvKey.indexOf(strKey);
			
			return (iIndex == -1)
					? null
					: mvValue.get(iIndex);
		}
		
		/**
		 * Gets the comment.
		 * 
		 * @return the comment
		 */
		public Comment getComment() {
			return mComment;
		}
		
		/**
		 * List of keys.
		 * 
		 * @return List of keys
		 */
		public List<String> getKeys() {
			return mvKey;
		}
		
		/**
		 * Name.
		 * 
		 * @return Name of group
		 */
		public String getName() {
			return mstrName;
		}
		
		/**
		 * Puts an object in this group.
		 * 
		 * @param strKey Key
		 * @param objValue Object
		 */
		public void put(String strKey, Object objValue) {
			
			// Keys and values are parallel lists sharing one index. An existing key keeps its
			// position and only its value is replaced.
			int iIndex = mvKey.indexOf(strKey);
			if (iIndex == -1) {
				mvKey.add(strKey);
				mvValue.add(objValue);
			} else {
				mvValue.set(iIndex, objValue);
			}
			
		}
		
		/**
		 * Sets the comment.
		 * 
		 * @param comment the comment
		 */
		public void setComment(Comment comment) {
			mComment = comment;
		}
	}
	
	/**
	 * The Class Comment.
	 */
	private class Comment extends ArrayList<Object> {
		
		/** The Constant serialVersionUID. */
		private static final long	serialVersionUID	= 1L;
		
	}
	
}

// EOF
