package com.garsazo.zda.agent.location;

import com.garsazo.platform.util.PlatformFacade;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A cache to determine if an object has been recently seen.
 *
 */
public class RecentItemCache {
	
	/**
	 * Entries are removed only by clear, so the list grows with every add.
	 */
	private Vector entries = new Vector();
	
	/**
	 * Remove all items in the cache.
	 */
	public void clear() {
		entries.removeAllElements();
	}
	
	/**
	 * Add an object.
	 */
	public void add(Object value) {
		if (value != null)
			entries.addElement(new CacheEntry(value));
	}
	
	/**
	 * A null iterator is ignored. Null elements are skipped by add.
	 */
	public void addAll(Iterator iter) {
		if (iter != null) {
			while (iter.hasNext())
				add(iter.next());
		}
	}
	
	/**
	 * Returns true if the specified value has not been added since a certain time.
	 */
	public boolean containsRecent(Object value, long since) {
		// Returns true when the value has NOT been added at or after since. Null gives false.
		if (value == null)    return false;
		
		for (Enumeration iter = entries.elements(); iter.hasMoreElements(); ) {
			CacheEntry entry = (CacheEntry)iter.nextElement();
			if (entry.matches(since, value))
				return false;
		}
		return true;
	}
	
	/**
	 * Returns true if any of the objects in the supplied iterator has not been added since a certain time.
	 */
	public boolean containsAnyRecent(Iterator iter, long since) {
		// Stops at the first value not seen since the given time.
		if (iter != null) {
			while (iter.hasNext()) {
				if (containsRecent(iter.next(), since))
					return true;
			}
		}
		return false;
	}
	
	private static class CacheEntry {
		
		private Object value;
		private long time;
		
		public CacheEntry(Object value) {
			this.value = value;
			this.time = PlatformFacade.getElapsedRealtime();
		}
		
		public boolean matches(long since, Object newValue) {
			// The since bound is inclusive. Values are compared with equals on the stored value.
			return since <= this.time && this.value.equals(newValue);
		}
	}
}
