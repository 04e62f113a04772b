/*
 * Declares how an object writes its fields to a data stream and reads them back from one.
 */
package com.garsazo.platform.database;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Streamable
{
    public void readFields(DataInputStream stream) throws IOException;
    public void  writeFields(DataOutputStream stream) throws IOException;
}
