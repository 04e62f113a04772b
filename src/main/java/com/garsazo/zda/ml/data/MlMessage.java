/*
 * Top-level message holding two alternatives, a client request and a device configuration
 * response, as entries of an EntryList. read expects the caller to have consumed the version
 * header already and decodes one tagged alternative. write emits the 1.6 header itself, then every
 * entry flagged present, in the order the entries were added.
 */
package com.garsazo.zda.ml.data;

import com.garsazo.zda.ml.DecodeException;
import com.garsazo.zda.ml.FieldTag;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.VersionValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

@SuppressWarnings("rawtypes")
public class MlMessage extends EntryList {
	public final VersionValue header = new VersionValue(1,6);
	
	/**
	 * Field initializers run after super and in textual order, so this counter numbers the request
	 * 0 and the response 1; reordering these fields changes the numbers.
	 */
	private byte index = 0;

	public Entry request = new Entry(new ClientRequest(index++), "Request", false);

	public Entry response = new Entry(new DeviceConfig(index++), "Response", false);
	
	public MlMessage() {
		super((byte) 0);
		addEntry(request);
		addEntry(response);
	}
	
	@Override
	public int read(InputStream in) throws DecodeException, IOException {
		FieldTag tag = new FieldTag();
		int bytes = tag.read(in);
		Entry e;
		// Only the tag type is used to pick the alternative, type 0 for the request and 1 for the
		// response; the tag's number is not consulted.
		if (tag.getType() == 0) {
			e = request;
			bytes += ((ClientRequest)e.value).read(in);
		} else if (tag.getType() == 1) {
			e = response;
			bytes += ((DeviceConfig)e.value).read(in);
		} else {
			throw new DecodeException("Expected request or response");
		}
		// Flagging the decoded alternative present is what makes a later write include it.
		e.present = true;
		return bytes;
	}
	
	@Override
	public int write(OutputStream out) throws IOException {
		int bytes = header.write(out);
		Enumeration f;
		// Entries whose present flag is false are skipped entirely.
		for (f=entries.elements(); f.hasMoreElements(); ) {
			Entry e = (Entry) f.nextElement();
			if (e.present) {
				bytes += e.value.write(out);
			}
		}
		return bytes;
	}
	
	public String toString() {
		StringBuffer b = new StringBuffer();
		appendTo(b, 0);
		return b.toString();
	}
}
