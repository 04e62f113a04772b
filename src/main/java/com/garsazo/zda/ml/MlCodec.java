/*
 * Turns a byte stream or array into an MlMessage, and an MlMessage back into bytes. Decoding first
 * reads a version header and rejects anything but 1.6, then lets MlMessage read one tagged request
 * or response. Encoding leaves it to MlMessage.write to emit that same header, so encode and
 * decode stay symmetric.
 */
package com.garsazo.zda.ml;

import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.types.value.VersionValue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MlCodec {
	public static MlMessage decode(InputStream in) throws DecodeException,
			IOException {
		// Bytes that the buffer reads ahead stay in bin and are not handed back to the caller's
		// stream.
		BufferedInputStream bin = new BufferedInputStream(in);
		{
			VersionValue version = new VersionValue();
			version.read(bin);
			if (version.major != 1 || version.minor != 6) {
				throw new DecodeException("Unexpected ML message version: "
						+ version.toString());
			}
		}
		MlMessage mlMessage = new MlMessage();
		mlMessage.read(bin);
		return mlMessage;
	}

	public static MlMessage decode(byte[] data) throws DecodeException,
	IOException {
		// Null or empty input is rejected here, before the version read could fail on it.
		if (data==null || data.length==0) {
			throw new DecodeException("No ML data to decode");
		}
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		{
			VersionValue version = new VersionValue();
			version.read(bin);
			if (version.major != 1 || version.minor != 6) {
				throw new DecodeException("Unexpected ML message version: "
						+ version.toString());
			}
		}
		MlMessage mlMessage = new MlMessage();
		mlMessage.read(bin);
		return mlMessage;
	}

	public static byte[] encode(MlMessage request) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.write(out);
		return out.toByteArray();
	}
}
