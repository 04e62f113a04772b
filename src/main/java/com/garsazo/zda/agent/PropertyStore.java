package com.garsazo.zda.agent;

import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.database.ObjectStore;
import com.garsazo.platform.database.Streamable;
import com.garsazo.platform.debug.DebugLog;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps string properties in a Hashtable and persists the whole table as record 1 of the
 * "properties" object store; every setter rewrites that record.
 */
public class PropertyStore implements Streamable {
	private ObjectStore store = null;
	private Hashtable values = null;
	
	/**
	 * Constructor - Creates a new Properties instance.
	 */
	public PropertyStore() {
		this.store = PlatformHolder.getInstance().createDatabase("properties");
		this.values = new Hashtable();	
	}	
	
	/**
	 * Returns the value saved under the given name in the values store, or null if there is none.
	 */
	public synchronized String getValue(String name) {
		if (name == null) {
			return null;
		} 
		else {
			return (String )this.values.get(name);
		}
	}	
	
	/**
	 * Writes the values to the database.
	 */
	public synchronized void save() {
		if (this.store.open(false)) {
			if (!this.store.writeObject(1, this)) {
				DebugLog.logWarn("Properties.save() - error saving data");		
			}
			this.store.close();
		}
		else {
			DebugLog.logWarn("Properties.save() - failed to open database");
		}
	}	
	
	/**
	 * Loads streamable data for object store. 
	 */
	@Override
	public void readFields(DataInputStream dis) throws IOException {
		// Format is version, count, then count key/value UTF pairs; only versions up to 1 are
		// read, anything higher fails rather than misreading the data.
		int version = dis.readInt();
		if (version <= 1) {
			int size = dis.readInt();
			for (int i=0; i < size; i++) {
				String key = dis.readUTF();
				String val = dis.readUTF();
				// Entries are merged into the current table, so callers that want an exact copy of
				// the stored data must clear it first, as load() does.
				this.values.put(key, val);
			}
		}
		else {
			throw new IOException("Properties.deserialize() - Unsupported version " + version);
		}
	}
	
	/**
	 * Saves streamable data. 
	 */
	@Override
	public void writeFields(DataOutputStream dos) throws IOException {
		// Must stay in step with readFields(): raising this above 1 makes older readers reject the
		// data.
		int version = 1;
		dos.writeInt(version);
		dos.writeInt(this.values.size());
		// Hashtable enumeration order is unspecified, so the stored entry order can differ between
		// saves of the same values.
		Enumeration keys = this.values.keys();
		while (keys.hasMoreElements()) {
			String key = (String )keys.nextElement();
			String val = (String )this.values.get(key);
			dos.writeUTF(key);
			dos.writeUTF(val);
		}
	}
	
	/**
	 * Saves the specified int value in the values data store.
	 * 
	 * @param name 			The name of the config value to save.
	 * @param value 		The value to be saved.
	 */
	public void setInt(String name, int value) {
		String sval = Integer.toString(value);
		this.setValue(name, sval);
	}
	
	/**
	 * Saves the specified long value in the values data store.
	 * 
	 * @param name 			The name of the config value to save.
	 * @param value 		The value to be saved.
	 */
	public void setLong(String name, long value) {
		String sval = Long.toString(value);
		this.setValue(name, sval);
	}
	
	/**
	 * Saves the specified string value in the values data store. If the value is null or empty,
	 * the name is removed from the store.
	 * 
	 * @param name 			The name of the config value to save.
	 * @param val 			The value to be saved.
	 */
	public synchronized void setValue(String name, String val) {

		// save the value
		if (StringUtils.isEmpty(val)) {
			this.values.remove(name);
		} 
		else {
			this.values.put(name, val);
		}
		
		// Each set writes the full table, so a burst of n sets costs n complete writes.
		this.save();
	}
	
	/**
	 * Returns the specified boolean value from the values data store - returns the specified default value if the name does not exist. 
	 * 
	 * @param name 				The name of the config value to retrieve.
	 * 
	 * @param defaultValue 		If name does not exist in values store, then this value is returned.
	 * 
	 * @return					The found boolean value, or the default value if the name does not exist in the config data-store.
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		String value = this.getValue(name);
		if (value != null) {
			try {
				// parseBoolean never throws; any text other than "true" in any case yields false,
				// not the default.
				return Boolean.parseBoolean(value);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		else {
			return defaultValue;
		}
	}
	
	/**
	 * Returns the specified int value from the values data store - returns the specified default value if the name does not exist. 
	 * 
	 * @param name 				The name of the config value to retrieve.
	 * 
	 * @param defaultValue 		If name does not exist in values store, then this value is returned.
	 * 
	 * @return					The found int value, or the default value if the name does not exist in the config data-store.
	 */
	public int getInt(String name, int defaultValue) {
		String value = this.getValue(name);
		if (value != null) {
			try {
				// A stored value that is not a valid int, such as "12x" or one beyond the int
				// range, returns the default.
				return Integer.parseInt(value);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		else {
			return defaultValue;
		}
	}
	
	/**
	 * Returns the specified long value from the values data store - returns the specified default value if the name does not exist. 
	 * 
	 * @param name 				The name of the config value to retrieve.
	 * 
	 * @param defaultValue 		If name does not exist in values store, then this value is returned.
	 * 
	 * @return					The found long value, or the default value if the name does not exist in the config data-store.
	 */
	public long getLong(String name, long defaultValue) {
		String value = this.getValue(name);
		if (value != null) {
			try {
				return Long.parseLong(value);
			}
			catch (Exception e) {
				return defaultValue;
			}
		}
		else {
			return defaultValue;
		}
	}
	
	/**
	 * Loads Properties instance from the database. 
	 */
	public synchronized void load() {
		// Clearing first means a missing or unreadable store leaves the table empty, not holding
		// stale values.
		this.values.clear();
		if (this.store.exists()) {
			if (this.store.open(false)) {
				if (!this.store.readObject(1, this)) {
					DebugLog.logWarn("Properties.load() - error loading data");
				}
				this.store.close();
			}
			else {
				DebugLog.logVerbose("Properties.load() - failed to open database");
			}
		}
		else {
			DebugLog.logVerbose("Properties.load() - database doesn't exist yet");
		}
	}	
	
	/**
	 * Clears the values and, if the database exists, reopens it with open(true).
	 */
	public synchronized void reset()
	{
		// Clears only the in-memory table; nothing is written here, so a later save() is what
		// replaces the stored record.
		this.values.clear();
		if (this.store.exists())
		{
			if (this.store.open(true))
			{
				this.store.close();
			}
		}
	}
}
