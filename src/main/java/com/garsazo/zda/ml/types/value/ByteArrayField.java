/*
 * Length-prefixed byte array field: read takes a 4-byte length and then that many bytes, write
 * emits the tag, the length and the bytes, and a null array writes nothing and has size zero.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.DecodeException;
import com.garsazo.zda.ml.FieldTag;
import com.garsazo.zda.ml.MlElement;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Byte[] field, an array with a 4-byte length value that precedes the contents of the array
 */
public class ByteArrayField extends FieldTag
{
	public byte[] data = null;
		
	public ByteArrayField(byte number)
	{
		super(number, (byte)0);
	}
	
	/**
	 * Converts a byte array to a stringified hexadecimal array.  This will only be used when printing
	 * the byte array field in a string context.
	 * @param data the byte data to convert
	 * @return the hex string from the byte array
	 */
	public static String toHex(byte[] data)
	{
		StringBuffer buffer = null;
		String str = null;
		
		if (data != null)
		{
			buffer = new StringBuffer();
			for (int i = 0; i < data.length; i++)
			{
				// Masking with 0xFF stops negative bytes from sign-extending, so -1 becomes ff
				// rather than ffffffff.
				str = Integer.toHexString(data[i] & 0xFF);
				// Pads one-digit results, so 10 gives "a" and is emitted as 0a, which keeps
				// exactly two characters per byte.
				if (str.length() == 1)
				{
					buffer.append("0");
				}
				buffer.append(str);
			}
			str = buffer.toString();
		}
		
		// Null input returns null, and an empty array returns an empty string.
		return str;
	}
	
	public int read(InputStream source) throws DecodeException, IOException
	{
		int result = 0;
		
		// The tag is not read here, so the returned count covers only the 4 length bytes plus the
		// body, for example 4 + 3 = 7 for three data bytes.
		int length = ByteIo.readInt(source, 4);
		result += 4;
		
		data = ByteIo.readBytes(source, length);
		result += length;
		
		return result;
	}
	
	public int write(OutputStream sink) throws IOException
	{
		int result = 0;
		
		// A null array emits no tag at all, so the field is left out of the output and 0 is
		// returned.
		if (data != null)
		{
			result += super.write(sink);
			ByteIo.writeInt(sink, data.length, 4);
			result += 4;
			
			sink.write(data);
			result += data.length;
		}
		
		return result;
	}
	
	public void appendTo(StringBuffer buffer, int indentation)
	{
		if (data != null)
		{
			buffer.append('[');
			buffer.append(toHex(data));
			buffer.append(']');
		}
		else
		{
			buffer.append("null");
		}
	}
	
	public boolean matches(MlElement candidate)
	{
		boolean result = false;
		
		if (candidate instanceof ByteArrayField)
		{
			// Arrays.equals treats two null arrays as equal, so two unset fields match.
			result = Arrays.equals(data, ((ByteArrayField)candidate).data);
		}
		
		return result;
	}
	
	public int size()
	{
		int result = 0;
		
		if (data != null)
		{
			// The 5 is the 4-byte length prefix plus one more byte, so three data bytes give 8;
			// null gives 0, which matches write emitting nothing.
			result = 5 + data.length;
		}
		
		return result;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
	
		this.appendTo(buffer, 0);
		
		return buffer.toString();
	}	
}
