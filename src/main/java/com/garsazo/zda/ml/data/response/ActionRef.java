package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;

/**
 * An item index is present for each entry.
 */

public class ActionRef extends EntryList{
    /**
     * Indices follow this initializer block: ID 0, Type 1, Param 2.
     */
    private byte nextIndex = 0;

    /**
     * id
     */
    public Entry id;

    /**
     * type
     */
    public Entry type ;
    /**
     * parameter
     */
    public Entry param;

    {
        id = new Entry(new Int32Value(nextIndex++), "ID", false);
        // Type starts at 0 and is built with true as the last argument, while ID and Param are
        // built with false.
        type = new Entry(new Int32Value(nextIndex++, 0), "Type", true);
        param = new Entry(new ParamsSpec(nextIndex++), "Param", false);


    }


    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public ActionRef(byte index) {
        super(index);
        // Entries are added in index order.
        addEntry(id);
        addEntry(type);
        addEntry(param);
    }
}
