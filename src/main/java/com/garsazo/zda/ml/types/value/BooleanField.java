/*
 * One-byte boolean field: write emits the FieldTag header and then 1 or 0, while read takes only
 * the value byte, not the header.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.FieldTag;
import com.garsazo.zda.ml.MlElement;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BooleanField extends FieldTag
{
	public boolean value = false;
		
	public BooleanField(byte number)
	{
		super(number, (byte)1);
	}
	
	public BooleanField(byte number, boolean value)
	{
		super(number, (byte)1);
		this.value = value;
	}
	
	public int read(InputStream source) throws IOException
	{
		int result = 0;
		
		// Any nonzero byte is true, and a -1 end-of-stream result is nonzero, so it also reads as
		// true.
		value = (source.read() != 0);
		// Counts only the value byte, whereas write's total also includes what super.write returns
		// for the header.
		result = 1;
		
		return result;
	}
	
	public int write(OutputStream sink) throws IOException
	{
		int result = 0;
		
		result += super.write(sink);
		sink.write(value ? 1 : 0);
		result += 1;
		
		return result;
	}
	
	public void appendTo(StringBuffer buffer, int indentation)
	{
		buffer.append(value);
	}
	
	/**
	 * Compares only the boolean value, not the tag number, and is false for any other element
	 * type.
	 */
	public boolean matches(MlElement candidate)
	{
		boolean result = false;
		
		if (candidate instanceof BooleanField)
		{
			result = (value == ((BooleanField)candidate).value);
		}
		
		return result;
	}
	
	public int size()
	{
		return 2;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
	
		this.appendTo(buffer, 0);
		
		return buffer.toString();
	}	
}
