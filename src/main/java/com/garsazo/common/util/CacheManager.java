package com.garsazo.common.util;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.database.ObjectStore;
import com.garsazo.platform.database.QueryResult;
import com.garsazo.platform.database.Streamable;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class provides features for caching local data on a
 * {@link ObjectStore}.
 */
public class CacheManager {
  //------------------------------------------------------------------------------
  // CacheEntry Class
  //------------------------------------------------------------------------------
  /**
   * Provides storage for an object that has been shoved into a {@link ObjectStore}.
   * Objects stored within the database must be {@link Streamable}, yet we need
   * access to the data even if it were not streamable (i.e., a simple byte[]),
   * so we provide a way for someone to read and write raw data.
   */
  private static class CacheEntry implements Streamable {
    /**
     * Time the data was stored at (in milliseconds)
     */
    public long timestamp = -1;
    
    /**
     * Data for this entry
     */
    public byte[] data = null;
    
    /**
     * Encryption key used to obscure the actual data in the table
     */
    private byte[] key = null;
    
    /**
     * A null key means entries are read and written unencrypted.
     */
    public CacheEntry(byte[] key) { this.key = key; }
    
    public CacheEntry(byte[] key, long timestamp, byte[] data) {
      this.key = key;
      this.timestamp = timestamp;
      this.data = data;
    }
    
    /**
     * Restore contents of this object from a streamed source
     */
    @Override
    public void readFields(DataInputStream stream) throws IOException {
      int             num = 0;
      // The version field is read but not checked; writeFields always writes 1.
      int             ver = stream.readInt();
      byte[]          buff;
      
      // Read in timestamp
      timestamp = stream.readLong();
      
      // Read in the packet data
      num = stream.readInt();
      buff = new byte[num];
      // A short read fails instead of leaving the tail of the array zeroed.
      if ((stream.read(buff, 0, num)) != num)
        throw new IOException("Data missing");
      if (key != null)
        this.data = PlatformFacade.aesDecrypt(buff, key);
      else
        this.data = buff;
    }
    //------------------------------------------------------------------------
    
    /**
     * Stream the contents of this object.
     */
    @Override
    public void writeFields(DataOutputStream stream) throws IOException {
      byte[] buff = null;
      // Layout: int version, long timestamp, int length, then the payload bytes.
      stream.writeInt(1);
      
      // Write out timestamp
      stream.writeLong(timestamp);
      
      if (key != null) {
        buff = PlatformFacade.aesEncrypt(data, key);
        // When encrypted, the written length is the ciphertext length, which can differ from
        // data.length.
        stream.writeInt(buff.length);
      }
      else {
        // data must not be null here; addItem rejects null before an entry is built.
        stream.writeInt(data.length);
        buff = data;
      }
      
      stream.write(buff);
    }
    //------------------------------------------------------------------------
  }
  //------------------------------------------------------------------------------
  // Private Members
  //------------------------------------------------------------------------------
  private ObjectStore            database = null;
  private byte[]             encryptionKey = null;
  /**
   * -1 turns off the item limit.
   */
  private int                     maxItems = -1;
  /**
   * -1 turns off the age limit.
   */
  private int                      maxAgeSeconds = -1;
  private boolean               debugEnabled = false;
  private String                cacheName;
  //------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------
  /**
   * Constructor. Create a new instance
   */
  public CacheManager(String cacheName) { this.cacheName = cacheName; }
  //------------------------------------------------------------------------------
  // Public Methods
  //------------------------------------------------------------------------------
  /**
   * Cache the specified data for (optional) later retrieval. This routine
   * will add the entry to a local {@link ObjectStore} and prune the cache
   * depending on the value of <i>maxItems</i> and <i>maxAgeSeconds</i>.
   * 
   * @param data Byte array of arbitrary data to cache.
   * @return -1 if the call failed, otherwise the ID for the cached item that
   *   can be used in retrieval and removal calls.
   */
  public synchronized int addItem(byte[] data) {
    if (data == null)
      return -1;
    
    log("addItem()");
    
    int   id = -1;
    try {
      // Throws a NullPointerException when the store is missing; the catch below turns that into
      // -1.
      if (database.open(false)) {
        CacheEntry entry = new CacheEntry(encryptionKey, System.currentTimeMillis(), data);
        id = database.add(entry);
        log("Item added, id=" + id);
        database.close();
      }
    }
    catch (Exception e) {
      DebugLog.logException("Exception adding item to cache: " + e.getMessage());
    }
    
    // Pruning runs after the insert, so an item that is already too old can be removed at once.
    pruneCache();
    return id;
  }
  //------------------------------------------------------------------------------
    
  /**
   * Retrieves cached items from the database, returning actual object items
   * in the <i>items</i> and corresponding identifiers in the <i>ids</i>
   * array.
   * 
   * @param ids Array of integers which CacheManager will populate with IDs of
   *   the items being returned.
   * @param items Array of byte arrays, the same length as <i>ids</i>, which
   *   CacheManager will populate with the raw bytes added to the cache.
   * @param ascendingOrder true if the oldest items should come first, or false if
   *   the newest should be returned first.
   * @return The number of items for which keys and data were returned. 0 on error.
   */
  public synchronized int getItems(int[] ids, byte[][] items, boolean ascendingOrder) {
    // An uninitialized cache, or mismatched arrays, return 0 at once.
    if ((database == null) || (ids == null) || (items == null) || (ids.length != items.length))
      return 0;
    
    log("getItems() - " + ids.length + " items requested");
    
    int             count = 0;
    QueryResult     result = null;
    CacheEntry      entry;
    
    // First, clean up the cache
    pruneCache();
    
    try {
      if (database.open(false)) {
        result = database.query(true, !ascendingOrder);
        if (result != null) {
          // One entry object is reused; each read replaces its data array reference, so the stored
          // items stay separate.
          entry = new CacheEntry(encryptionKey);
          while (result.hasMore()) {
            if (count >= ids.length)
              break;
            
            // Read the object
            ids[count] = result.getId();
            if (database.readObject(ids[count], entry)) {
              items[count++] = entry.data;
            }
            
            result.moveNext();
          }
          
          result.close();
        }
        database.close();
      }
    }
    catch (Exception e) {
      DebugLog.logException("Exception getting items for cache: " + e.getMessage());
    }
    
    // If debugging is on, print out what we got
    if (debugEnabled) {
      StringBuffer    b = new StringBuffer();
      b.append("Got " + count + " items: ");
      for (int i=0;i<count;i++)
        b.append((i == 0) ? "" : ",").append(ids[i]);
      log(b.toString());
    }
    
    return count;
  }
  //------------------------------------------------------------------------------
  
  /**
   * Fully uninitialize the cache. This allows developers to clear the
   * encryption key before application termination.
   */
  public synchronized void uninitialize() {
    log("uninitialize()");
    if (database != null)
      database.close();
    database = null;
    // Dropping the key reference lets it be collected; the array contents are not wiped.
    encryptionKey = null;
  }
  //------------------------------------------------------------------------------
  
  /**
   * Set the maximum number of items this class will store. Default value is
   * unbounded (although still subject to system constraints). If you set a
   * maximum age for cached items, with no maximum # items, the cleanup routine
   * may not be called until an item is added. In practice, we'll add an element
   * every so often,so all should be well.
   * 
   * Note - if the value specified is less than the current number of elements
   * in the cache, this method will attempt a purge.
   * 
   * @param max An integer representing the absolute maximum number of elements
   *  to store in the cache.
   */
  public synchronized void setMaxItems(int max) {
    log("Max items = " + max);
    maxItems = max;
    
    // Lowering the limit trims the cache at once.
    pruneCache();
  }
  //------------------------------------------------------------------------------
  
  /**
   * Initialize the cache, opening the store which backs the cache. To further
   * protect the data - beyond the OS protection - the developer has the option
   * of using local-device encryption. If <i>useEncryption</i> is specified as
   * true, data will be encrypted using a key based on the device hash; if no
   * such key is available, the cache is left closed.
   * 
   * @param useEncryption true if table data should be obfuscated; false if the data
   *  should be stored raw.
   */
  public synchronized void initialize(boolean useEncryption) {
    database = PlatformHolder.getInstance().createDatabase(cacheName);
    
    log("initialize() - useEncryption = " + useEncryption);
    if (useEncryption) {
      // With no device hash, the cache is left disabled rather than writing plain data.
      encryptionKey = HashUtils.getDeviceHash();
      if (encryptionKey == null) {
        database.close();
        database = null;
      }
    }
  }
  //------------------------------------------------------------------------------
  
  /**
   * Remove the list of identifiers from our cache
   * 
   * @param ids An array of item identifiers to remove.
   * @param size The number of items in the array. Must be LTE to <i>ids.length</i>.
   */
  public synchronized void removeItems(int[] ids, int size) {
    // A negative size makes the loops below do nothing.
    if ((database == null) || (ids == null) || (size > ids.length))
      return;
    
    if (debugEnabled) {
      StringBuffer    b = new StringBuffer();
      b.append("removeItems(");
      for (int i=0;i<size;i++)
        b.append((i == 0) ? "" : ",").append(ids[i]);
      log(b.append(")").toString());
    }
    
    try {
      if (database.open(false)) {
        for (int i=0;i<size;i++)
          log("db.remove() returned " + database.deleteRow(ids[i]));
        database.close();
      }
    }
    catch (Exception e) {
      DebugLog.logException("Exception removing items from cache: " + e.getMessage());
    }
  }
  //------------------------------------------------------------------------------

  /**
   * Eliminates older data points from the cache, honoring any maximum item
   * or maximum cache age directives
   */
  public synchronized void pruneCache() {
    if (database == null)
      return;
    
    // If we have a fixed number of items, and we're longer than that, clean up
    if (maxItems != -1) {
      log("pruneCache() - checking num of items, max=" + maxItems);

      try {
        if (database.open(false)) {

          // Get the number of items in the cache
          QueryResult result = database.query(true, false);
          if (result != null) {
            int count = result.count();
            log("There are currently " + count + " items in the cache");
            // Example: 12 items with maxItems 10 gives numPurge 2, so the first two ids in query
            // order are removed.
            int numPurge = count - maxItems;
            if (numPurge > 0) {
              // Move to the first object
              int[] ids = new int[numPurge];
              // The result is queried with false for descending order, the same flag getItems
              // uses for newest first; which end gets dropped depends on that ordering.
              for (int i=0;i<numPurge && result.hasMore();i++) {
                if (result.hasMore()) {
                  ids[i] = result.getId();
                  result.moveNext();
                }
                else
                  ids[i] = -1;
              }
              
              // Print out purge debug info
              if (debugEnabled) {
                StringBuffer b = new StringBuffer();
                b.append("Pruning items - ");
                for (int i=0;i<numPurge;i++)
                  b.append((i == 0) ? "" : ",").append(ids[i]);
                log(b.toString());
              }
              
              // Purge from the database
              for (int i=0;i<numPurge;i++)
                if (ids[i] != -1)
                  log("db.remove() returned " + database.deleteRow(ids[i]));
            }
            
            result.close();
          }
          
          database.close();
        }
      }
      catch (Exception e) {
        DebugLog.logException("Exception pruning items from cache: " + e.getMessage());
      }
    }
    
    // Remove data that is older than a specified maximum
    if (maxAgeSeconds != -1) {
      log("pruneCache() - checking age of items, max=" + maxAgeSeconds);
      
      long now = System.currentTimeMillis();
      try {
        if (database.open(false)) {
          // Walk the items in the cache
          QueryResult result = database.query(true, false);
          if (result != null) {
            Vector<Integer> toPurge = new Vector<Integer>();
            CacheEntry entry = new CacheEntry(encryptionKey);
            while (result.hasMore()) {
              int id = result.getId();
              if (database.readObject(id, entry)) {
                // Is this one old?
                long ageSeconds = (now - entry.timestamp) / 1000;
                // The walk stops at the first entry that is still fresh, which assumes entries
                // come back oldest first.
                if (ageSeconds >= maxAgeSeconds) {
                  log("Item " + id + " is " + ageSeconds + " seconds old, requires pruning");
                  toPurge.addElement(id);
                }
                else
                  break;
              }
              result.moveNext();
            }
            
            result.close();
            
            // If debugging is on, print out what we're purging
            if (debugEnabled) {
              Enumeration e = toPurge.elements();
              if (e.hasMoreElements()) {
                StringBuffer b = new StringBuffer();
                b.append("Pruning items - ");
                String sep = "";
                while (e.hasMoreElements()) {
                  b.append(sep).append(e.nextElement());
                  sep = ",";
                }
                log(b.toString());
              }
            }
            
            // Actually remove them
            Enumeration e = toPurge.elements();
            Integer nextId;
            while (e.hasMoreElements()) {
              nextId = (Integer) e.nextElement();
              // Rows are deleted after the result is closed, so the query cursor is not changed
              // while it is being walked.
              log("db.remove() returned " + database.deleteRow(nextId.intValue()));
            }
          }
          
          database.close();
        }
      }
      catch (Exception e) {
        DebugLog.logException("Exception pruning items from cache: " + e.getMessage());
      }
    }
  }
  //------------------------------------------------------------------------------
  
  /**
   * Set a maximum age for cached items.
   * 
   * @param age Integer representing the maximum age (in seconds) for cached
   *   entries. Items with creation dates older than this value will be removed
   *   once some activity occurs on the cache (i.e., a new item is cached or
   *   some other subsequent call is made into the cache manager).
   */
  public synchronized void setMaxAge(int age) {
    log("Max age = " + age);
    this.maxAgeSeconds = age;
    
    pruneCache();
  }
  //------------------------------------------------------------------------------
  
  /**
   * Method clears the cache database. This doesn't close or delete the backing
   * table, just the contents of that table
   */
  public synchronized void clearCache() {
    log("clearCache()");
    if (database != null)
      database.clear();
  }
  //------------------------------------------------------------------------------
  // Private Methods
  //------------------------------------------------------------------------------
  /**
   * Prints out debug messages.
   */
  private void log(String message) {
    if (debugEnabled)
      DebugLog.logVerbose("CacheManager: " + message);
  }
  //------------------------------------------------------------------------------
}
