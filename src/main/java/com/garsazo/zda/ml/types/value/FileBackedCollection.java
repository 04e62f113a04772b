/*
 * Spools repeated records to a temporary file instead of memory. Each read copies one
 * length-prefixed record from the source into the file behind a header, and write replays the
 * whole file. Rewind followed by readNextElement calls decodes the records one at a time into a
 * single reused element from createCollection. The object switches between a buffered write stream
 * and a buffered read stream on the same file and never holds both open; close or reset closes
 * them and deletes the file.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.FieldTag;
import com.garsazo.zda.ml.MlElement;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A specialized collection that stores successive copies of the same element to a temporary file.
 */
public abstract class FileBackedCollection implements MlElement
{
	/**
	 * A single element reused to decode every record, so readNextElement hands out this same
	 * instance each time.
	 */
	private MlElement backingCollection = null;
	/**
	 * Created lazily on the first stream open and deleted by close, after which the next read
	 * starts a new file.
	 */
	private File tempFile = null;	
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private FieldTag header = null;
	private int count = 0;
	
	public FileBackedCollection(byte number)
	{
		header = new FieldTag(number, (byte)0);
		backingCollection = createCollection();
	}
	
	/**
	 * Only one direction is open at a time: switching closes the other stream, and closing the
	 * writer flushes buffered records into the file before reading. A new FileOutputStream starts
	 * the file empty, so a read that follows a rewind or write discards the stored records.
	 */
	private void openStreams(boolean forWriting) throws IOException
	{
		if (tempFile == null)
		{
			tempFile = File.createTempFile("MLCollectionFileBacked", "tmp", (File)null);
		}
		if (forWriting)
		{
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
			if (outputStream == null)
			{			
				outputStream = new BufferedOutputStream(new FileOutputStream(tempFile.getAbsolutePath()));
			}
		}
		else
		{
			if (outputStream != null)
			{
				outputStream.close();
				outputStream = null;
			}
			if (inputStream == null)
			{
				inputStream = new BufferedInputStream(new FileInputStream(tempFile.getAbsolutePath()));
			}			
		}
	}
		
	public abstract MlElement createCollection();
	
	public byte getNumber()
	{
		return backingCollection.getNumber();
	}
	
	public int read(InputStream source) throws IOException
	{
		int result = 0;
				
		if (outputStream == null)
		{
			openStreams(true);
		}

		// Read the length of this entry instance.
		int length = ByteIo.readInt(source, 4);
		result += 4;
		
		// Each stored record is the header, then the 4-byte length, then the body, which is the
		// layout readNextElement decodes.
		header.write(outputStream);
		ByteIo.writeInt(outputStream, length, 4);

		// Copy this entire list instance to the output stream
		for (int i = 0; i < length; i++)
		{
			outputStream.write(source.read());
			result += 1;
		}
		
		count++;
		
		// Counts the 4 length bytes and the body consumed from source, for example 4 + 10 = 14,
		// but not the header written to the file.
		return result;
	}
	
	public int write(OutputStream sink) throws IOException
	{
		int result = 0;
		
		if (tempFile != null)
		{
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
			// Switching to reading closes the writer and flushes pending records, and the fresh
			// input stream starts at byte 0.
			openStreams(false);
			
			for (int i = 0; i < tempFile.length(); i++)
			{
				sink.write(inputStream.read());
			}
			result += tempFile.length();
		}
		
		return result;
	}
	
	public void appendTo(StringBuffer buffer, int indentation)
	{
		buffer.append(this.toString());
	}
	
	public boolean matches(MlElement candidate)
	{
		boolean result = false;
		
		if (candidate instanceof FileBackedCollection)
		{
			FileBackedCollection otherCollection = (FileBackedCollection)candidate;
			
			// Two collections with no file match; a file compared against no file does not.
			if (tempFile == null && otherCollection.tempFile == null)
			{
				result = true;
			}
			else if (tempFile == null && otherCollection.tempFile != null)
			{
				result = false;
			}
			else if (tempFile != null && otherCollection.tempFile == null)
			{
				result = false;
			}
			else
			{
				// Validate length first for a quick exit in the indifferent case
				if (tempFile.length() != otherCollection.tempFile.length())
				{
					result = false;
				}
				else
				{
					// Compare the contents byte for byte, including headers and lengths, to confirm a match
					try
					{
						// Both collections are left in read mode, positioned after the compared
						// bytes, and any read error counts as a mismatch.
						rewind();
						otherCollection.rewind();
				
						boolean contentsMatch = true;
						for (int i = 0; i < tempFile.length(); i++)
						{
							int b1 = inputStream.read();
							int b2 = otherCollection.inputStream.read();
							if (b1 != b2)
							{
								contentsMatch = false;
								break;
							}
						}
						result = contentsMatch;
					}
					catch (Exception ex)
					{
						result = false;
					}
				}
			}
		}
		
		return result;
	}
	
	public byte getType()
	{
		return this.header.getType();
	}
	
	public int size()
	{
		// No file means nothing has been read since creation or the last close.
		if (tempFile == null)
		{
			return 0;
		}
		try
		{
			// Elements still buffered for the file count too, as write sends them.
			if (outputStream != null)
			{
				outputStream.flush();
			}
		}
		catch (IOException ioEx)
		{
		}
		return (int)tempFile.length();
	}

	/**
	 * Clearing means discarding the file, so the next read opens a new temporary file.
	 */
	public void reset()
	{
		close();
	}
	
	public void close()
	{
		try
		{
			if (outputStream != null)
			{
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
			if (tempFile != null)
			{
				tempFile.delete();
				tempFile = null;
			}
		}
		catch (IOException ioEx)
		{
		}
	}
	
	/**
	 * Returns the iterator to the first element of this collection.
	 */
	public void rewind()
	{
		// Reopens reading at the start of the file and also closes any open writer. I/O errors are
		// ignored, which leaves inputStream null if opening failed.
		try
		{
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
			openStreams(false);
		}
		catch (IOException ioEx)
		{
		}
	}
	
	/**
	 * Returns the next element in the storage collection found in the backing file.
	 * @return the element in the collection; else, null if there are no more elements, or if an error is encountered
	 */
	public MlElement readNextElement()
	{
		// With no open input stream, as before any rewind, this returns null at once.
		if (inputStream != null)
		{
			int result = 0;
			
			try
			{
				header.read(inputStream);
				backingCollection.reset();
				result = backingCollection.read(inputStream);
			}
			catch (Exception ex)
			{
				// Fall through
			}
			
			// A failed or empty decode, including end of file, ends iteration with null. Callers
			// must copy what they need before the next call, because the same element is reloaded.
			if (result > 0)
			{
				return backingCollection;  // reuse the existing collection, it has been reset and loaded with this element's data
			}
		}
		// Reached the end of input - stop reading
		return null;
	}
	
	public String toString()
	{
		return "<File-backed collection>";
	}
}
