package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.CompressionType;
import com.garsazo.zda.ml.types.value.ByteArrayField;
import com.garsazo.zda.ml.types.value.EntryList;

/**
 * An item index is present for each entry.
 */
public class PayloadFormat extends EntryList {
    /**
     * Indices follow declaration order: Compression 0, XML 1.
     */
    private byte nextIndex = 0;

    /**
     * compression
     */
    public Entry compression = new Entry(new CompressionType(nextIndex++), "Compression", false);
    /**
     * XML payload
     */
    public Entry xml = new Entry(new ByteArrayField(nextIndex++), "XML", false);

    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public PayloadFormat(byte index) {
        super(index);
        // Compression is added before XML, matching their index order.
        addEntry(compression);
        addEntry(xml);
    }
}
