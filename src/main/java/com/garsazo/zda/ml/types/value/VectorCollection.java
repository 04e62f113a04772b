/*
 * In-memory list of same-typed elements built by the subclass factory createElement. Each read
 * decodes one element and appends it, while write and size cover every element in order.
 * resetIterator and nextElement walk the list through a shared cursor. The collection writes no
 * header or count of its own.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.DecodeException;
import com.garsazo.zda.ml.FieldTag;
import com.garsazo.zda.ml.MlElement;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A class template representing a collection/array of MlElements of the same type.
 */
public abstract class VectorCollection implements MlElement
{
	protected FieldTag header = null;
	/**
	 * A prototype element used only to answer getNumber, and recreated if it is null.
	 */
	private MlElement current = null;
	protected Vector elements = null;
	protected Enumeration iterator = null;
	
	/**
	 * Creates an emty collection of elements.
	 * @param number the tag number for this collection.
	 */
	public VectorCollection(byte number)
	{
		header = new FieldTag(number, (byte)0);
		elements = new Vector();
		// createElement runs here, before subclass field initializers, so it must not rely on
		// subclass instance fields.
		current = createElement();
	}
	
	public byte getNumber()
	{
		if (current == null)
		{
			current = createElement();
		}
		return current.getNumber();
	}
	
	/**
	 * Creates a default, empty element for collection in the input stream.
	 * @return the new, default element of the proper type.
	 */
	public abstract MlElement createElement();
		
	/**
	 * Decodes exactly one element per call, so n elements take n calls; a null from createElement
	 * adds nothing and returns 0.
	 */
	public int read(InputStream source) throws DecodeException, IOException
	{
		int bytesUsed = 0;
		MlElement element = createElement();
		
		if (element != null)
		{
			bytesUsed += element.read(source);
			elements.addElement(element);
		}
		
		return bytesUsed;
	}
	
	public int write(OutputStream stream) throws IOException
	{
		int bytesWritten = 0;		
		Enumeration iterator = elements.elements();
		
		while (iterator.hasMoreElements())
		{
			bytesWritten += ((MlElement)iterator.nextElement()).write(stream);
		}
		
		return bytesWritten;
	}
	
	/**
	 * Puts each element on its own line as "[index] = " followed by the element, with nested
	 * content at indentation + 2.
	 */
	public void appendTo(StringBuffer buffer, int indentation)
	{
		Enumeration iterator = elements.elements();
		MlElement element = null;
		int index = 0;
		
		while (iterator.hasMoreElements())
		{
			buffer.append('\n');
			ByteIo.appendIndent(buffer, indentation);
			element = (MlElement)iterator.nextElement();
			buffer.append("[" + index + "] = ");
			element.appendTo(buffer, indentation+2);
			index++;
		}
	}
	
	public boolean matches(MlElement candidate)
	{
		boolean result = false;
		
		if (candidate instanceof VectorCollection)
		{
			VectorCollection otherCollection = (VectorCollection)candidate;
			
			// The counts must be equal first; then elements are compared pairwise in order, and a
			// null on either side is a mismatch.
			result = (elements.size() == otherCollection.elements.size());
			if (result)
			{
				Enumeration iterator1 = elements.elements();
				Enumeration iterator2 = otherCollection.elements.elements();
				MlElement element1 = null;
				MlElement element2 = null;
				
				while (result && iterator1.hasMoreElements() && iterator2.hasMoreElements())
				{
					element1 = (MlElement)iterator1.nextElement();
					element2 = (MlElement)iterator2.nextElement();	
					if (element1 == null || element2 == null)
					{
						result = false;
						break;
					}
					result = element1.matches(element2);
				}
			}
		}
				
		return result;
	}
	
	public byte getType()
	{
		return header.getType();
	}
	
	public void addElement(MlElement element)
	{
		elements.addElement(element);
	}
	
	public int size()
	{
		int bytes = 0;
		Enumeration iterator = elements.elements();
		
		while (iterator.hasMoreElements())
		{
			bytes += ((MlElement)iterator.nextElement()).size();
		}
		
		return bytes;
	}
	
	/**
	 * Drops the elements without calling close on them.
	 */
	public void reset()
	{
		elements.removeAllElements();
	}
	
	/**
	 * Closes every element but keeps them all in the list.
	 */
	public void close()
	{
		Enumeration iterator = elements.elements();
		while (iterator.hasMoreElements())
		{
			((MlElement)iterator.nextElement()).close();
		}
	}
	
	/**
	 * Returns the number of elements in this collection.
	 * @return the number of elements in the collection
	 */
	public int elementCount()
	{
		return elements.size();
	}
	
	/**
	 * Resets the iterator to the beginning of the collection.
	 */
	public void resetIterator()
	{
		// The cursor is shared by all callers, and nextElement returns null until this has been
		// called once.
		iterator = elements.elements();
	}
	
	/**
	 * Returns the next element in the collection.
	 * @return the next element in the collection; else, null if there are no more elements
	 */
	public MlElement nextElement()
	{
		if (iterator != null && iterator.hasMoreElements())
		{
			return (MlElement)iterator.nextElement();
		}
		
		return null;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		this.appendTo(buffer, 0);
		
		return buffer.toString();
	}
}
