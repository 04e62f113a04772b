package com.garsazo.zda.ml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common contract for every node of an ML message tree: each knows its own type and sibling
 * number, its encoded size, and how to read, write, describe, compare and reset itself.
 */
public interface MlElement {
	/**
	 * Return an enumeration value indicating the type of this ML element
	 * @return Element type
	 */
	byte getType();
	
	/**
	 * @return A zero-based index number of this element among its siblings
	 */
	byte getNumber();

	/**
	 * Return the number of bytes needed to represent this element
	 * @return Element size in bytes
	 */
	int size();
	
	/**
	 * Read this element from the given stream.
	 * @param in	Input stream, will not be closed
	 * @throws IOException if the stream throws an IOException during read
	 * @throws DecodeException if the data cannot be decoded
	 * @return Number of bytes read for this element
	 */
	int read(InputStream in) throws DecodeException, IOException;
	
	/**
	 * Write this element to the given output stream.
	 * @param out OutputStream, will NOT be closed
	 * @throws IOException if the stream throws an IOException during write
	 * @return Number of bytes written for this element
	 */
	int write(OutputStream out) throws IOException;
	
	/**
	 * Append a description of this MlElement's value to the given StringBuffer
	 * @param b StringBuffer to which description is appended, not null
	 * @param indent Number of spaces to indent this description
	 */
	void appendTo(StringBuffer b, int indent);
	
	/**
	 * Returns true if the given element semantically matches this element.
	 * @param m element to match
	 * @return true if elements match
	 */
	public boolean matches(MlElement m);
	
	/**
	 * Clear any local state derived from previous I/O such that this element
	 * can be used for a new I/O.
	 */
	public void reset();
	
	/**
	 * Signals that this element is no longer needed.
	 */
	public void close();
}
