/*
 * Reads and writes the one- or two-byte tag whose high bits carry a type and whose low three bits
 * carry a field number, with an extension byte for larger numbers. read and write use the same
 * layout, and size reports the length write would produce.
 */
package com.garsazo.zda.ml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FieldTag implements MlElement {
	/**
	 * Both stay -1 until read runs or the two-argument constructor sets them.
	 */
	private byte type = -1;
	private byte number = -1;
	
	public FieldTag() {
	}
	
	public FieldTag(byte type, byte number) {
		this.type = type;
		this.number = number;
	}
	
	public byte getNumber() {
		return number;
	}

	public int read(InputStream in) throws DecodeException, IOException {
		int first = in.read();
		// A first byte of 0x0F gives type 1 and low bits 7, and 7 means the real number is in a
		// second byte.
		type = (byte) (first >> 3);
		number = (byte) (first & 0x07);
		if (number < 7) {
			return 1;
		}
		byte b1 = (byte) in.read();
		// The extension byte counts on from 7, so a second byte of 2 gives field number 9.
		number = (byte) (7 + b1);
		return 2;
	}

	public int write(OutputStream out) throws IOException {
		if (number < 7) {
			out.write((byte) ((type << 3) | number));
			return 1;
		} else {
			// Mirrors read: numbers of 7 or more write the escape value 7, then the number minus
			// 7.
			out.write((byte) ((type << 3) | 7));
			out.write((byte)(number-7));
			return 2;
		}
	}

	public void appendTo(StringBuffer b, int indent) {
		ByteIo.appendIndent(b, indent);
		b.append("(" + type + "," + number + ")");
	}

	public boolean matches(MlElement m) {
		return m instanceof FieldTag && type == ((FieldTag)m).type && number == ((FieldTag)m).number;
	}

	public void close() {
	}

	public byte getType() {
		return type;
	}

	public int size() {
		return number>=7 ? 2 : 1;
	}

	public void reset() {
	}
	
	public String toString() {
		StringBuffer b = new StringBuffer();
		appendTo(b, 0);
		return b.toString();
	}

}
