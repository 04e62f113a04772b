package com.garsazo.common.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Provides a ring buffer facility based on a flat file (with the file management
 * built out of the java.io routines).
 */
public class RingBufferFile {
  //------------------------------------------------------------------------------
  // Private Members
  //------------------------------------------------------------------------------
  private int                 readPos = 0;
  private int                 writePos = 0;
  private int                 size = 0;
  /**
   * Cursors are byte offsets into the data area, which starts after the 16-byte header.
   */
  private int                 capacity = 0;
  private RandomAccessFile    file = null;
  //------------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------------
  /**
   * Constructs a new RingBuffer. The newly created instance is not ready to be
   * used until its {@link #setCapacity(int)} method is called with a size GT 0.
   * 
   * @param filename Fully-qualified file name where the ring buffer will be persisted.
   */
  public RingBufferFile(String filename) throws IOException {
    // Make sure the file we're opening is a legit ring file
    file = new RandomAccessFile(filename, "rw");
    // A new or short file fails the header read, so a zeroed header is written, leaving capacity
    // at 0.
    if (!readHeader()) {
      // Initialize this header
      writeHeader();
    }
  }
  //------------------------------------------------------------------------------
  // Private Methods
  //------------------------------------------------------------------------------
  /**
   * Writes the header of this ring buffer.
   */
  private synchronized void writeHeader() throws IOException {
    if (file != null) {
      file.seek(0);
      
      // The first 16 bytes of this file hold cursor info
      file.writeInt(this.readPos);
      file.writeInt(this.writePos);
      file.writeInt(this.size);
      file.writeInt(this.capacity);
    }
  }
  //------------------------------------------------------------------------------

  /**
   * Reads the header of the ring buffer, restoring the cursors
   * 
   * @return true if the header is read correctly from the file,
   *  false if something went wrong.
   */
  private synchronized boolean readHeader() {
    boolean     header = false;

    try {
      if (file != null) {
        file.seek(0);
        
        this.readPos = file.readInt();
        this.writePos = file.readInt();
        this.size = file.readInt();
        this.capacity = file.readInt();
      }
      // A null file also counts as a good header read.
      header = true;
    }
    catch (IOException e) {
      this.readPos = 0;
      this.writePos = 0;
      this.size = 0;
      this.capacity = 0;
    }

    return header;
  }
  //------------------------------------------------------------------------------
  // Public Methods
  //------------------------------------------------------------------------------
  /**
   * Clears the contents and overhead bookkeeping of the buffer.
   */
  public synchronized void clear() throws IOException {
    this.size = 0;
    this.readPos = 0;
    this.writePos = 0;
    
    writeHeader();
  }
  //------------------------------------------------------------------------------
  
  /**
   * Sets the capacity of the ring for this instance.
   * 
   * @param capacity Size of the ring buffer.
   */
  public synchronized void setCapacity(int capacity) throws IOException {
    if (capacity != this.capacity) {
      // The current contents are kept through a resize; when shrinking, append keeps only the
      // newest capacity bytes.
      byte[] contents = readAll();
      clear();
      this.capacity = capacity;
      append(contents);
    }
  }
  //------------------------------------------------------------------------------
  
  /**
   * Appends the contents of a byte[] to the ring buffer. If the capacity is
   * exceeded, the oldest data is overwritten.
   * 
   * @param data byte[] to store in the ring buffer.
   */
  public synchronized void append(byte[] data) throws IOException {
    if ((data == null) || (data.length == 0) || (capacity == 0) || 
      (file == null))
      return;
    
    // Move to the write position
    file.seek(writePos + 16);
    
    // Write the data
    int offset = 0;
    int remaining = data.length;
    while (remaining > 0) {
      // Are we at the end of the buffer?
      if (writePos == capacity) {
        file.seek(16);
        writePos = 0;
      }
      
      int length = Math.min(capacity - writePos, remaining);
      file.write(data, offset, length);
      writePos += length;
      size += length;
      remaining -= length;
      offset += length;
    }
    
    // Did we overwrite data? Fix it if so
    if (size > capacity) {
      // After an overflow the oldest surviving byte sits at writePos. Example: capacity 10, size
      // 8, append 5 gives writePos 3 and readPos 3.
      readPos = writePos;
      size = capacity;
    }
    
    // Finally, re-write the header
    writeHeader();
  }
  //------------------------------------------------------------------------------
  
  /**
   * Retrieves all of the bytes from the ring buffer.
   * 
   * @return byte[] containing the buffer's contents, or an array of 0
   *  size if no data was available.
   */
  public synchronized byte[] readAll() throws IOException {
    if (file == null)
      return null;
        
    // size is at most capacity, so the array is bounded by it.
    byte[] data = new byte[this.size];
    int size = this.size;
    int pos = this.readPos;
    file.seek(pos + 16);
    
    // Read until we're out of data
    int offset = 0;
    while (size > 0) {
      // Are we at the end of the buffer?
      if (pos == capacity) {
        file.seek(16);
        pos = 0;
      }
      
      // How much up to the next stop?
      int length = Math.min(size, capacity - pos);
      // read may return fewer bytes than asked for, so the loop advances by what was actually
      // read.
      int fileRead = file.read(data, offset, length);
      if (fileRead == -1)
        throw new IOException("Unexpected end of file reached");
      offset += fileRead;
      size -= fileRead;
      pos += fileRead;
    }
    
    return data;
  }
  //------------------------------------------------------------------------------
}
