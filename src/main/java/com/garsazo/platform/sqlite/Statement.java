/*
 * Precompiled SQL statement with one-based parameter binding, execution with or without an insert
 * row id, and close.
 */
package com.garsazo.platform.sqlite;

public interface Statement {

   void clearBindings();
   void bindNull(int index);
   void bindLong(int index, int value);
   void bindLong(int index, long value);
   void bindString(int index, String value);
   void bindBlob(int index, byte[] value);

   void execute();
   long executeInsert();

   void close();

}
