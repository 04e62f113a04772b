/*
 * Checked exception for stream data that cannot be decoded, with or without a message.
 */
package com.garsazo.zda.ml;

public class DecodeException extends Exception {
	public DecodeException() {
		super();
	}
	public DecodeException(String message) {
		super(message);
	}
}
