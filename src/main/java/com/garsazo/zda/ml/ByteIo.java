/*
 * Static helpers that move little-endian integers, doubles and raw byte runs between streams, plus
 * an indent helper for the text dumps that appendTo methods build. Doubles go through readLong and
 * writeLong with eight bytes, so a double travels as its raw IEEE bit pattern with the least
 * significant byte first.
 */
package com.garsazo.zda.ml;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ByteIo {
	public static double readDouble(InputStream in) throws IOException {
		long bits = readLong(in, 8);
		return Double.longBitsToDouble(bits);
	}
	
	public static void writeDouble(OutputStream out, double d) throws IOException {
		long bits = Double.doubleToLongBits(d);
		writeLong(out, bits, 8);
	}
	
	/**
	 * Builds the value from size bytes, least significant first: bytes 0x34 then 0x12 with size 2
	 * give 0x1234. A stream that ends early raises EOFException instead of returning a partial
	 * value.
	 */
	public static long readLong(InputStream in, int size) throws IOException {
		long result = 0;
		for (int i=0; i<size; i++) {
			long next = in.read();
			if (next == -1) {
				throw new EOFException("Unexpected end of stream");
			}
			// next is a long, so the shift of 56 for the eighth byte is applied in full; an int
			// shift would use only the low five bits of the distance.
			result |= next << (i*8);
		}
		return result;
	}
	
	public static int readInt(InputStream in, int size) throws IOException {
		int result = 0;
		for (int i=0; i<size; i++) {
			int next = in.read();
			result |= next << (i*8);
		}
		return result;
	}

	public static void writeInt(OutputStream out, int value, int size)
			throws IOException {
		for (int i=0; i<size; i++) {
			// Emits the lowest size bytes, low byte first, and drops the higher ones, so 0x1234
			// with size 1 writes only 0x34.
			out.write((byte)((value >> (i*8)) & 0xFF));
		}
	}

	public static void writeLong(OutputStream out, long value, int size)
			throws IOException {
		for (int i=0; i<size; i++) {
			out.write((byte)((value >> (i*8)) & 0xFF));
		}
	}
	
	public static byte[] readBytes(InputStream in, int size)
			throws DecodeException, IOException {
		byte[] bytes = new byte[size];
		// read may fill fewer bytes than asked, so the loop goes on from offset i until the array
		// is full; size 0 returns an empty array without touching the stream.
		for (int i=0; size>0 && i<bytes.length;) {
        	int count = in.read(bytes, i, bytes.length-i);
        	if (count == -1) {
        		throw new DecodeException("Unexpected end of stream");
        	}
        	i += count;
        }
		return bytes;
	}

	public static void appendIndent(StringBuffer b, int indent) {
		b.ensureCapacity(b.length() + indent);
		for (int i=0; i<indent; i++) {
			b.append(' ');
		}
	}
}
