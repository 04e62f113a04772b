/*
 * Row-by-row read access to a query result, with typed column getters and explicit close.
 */
package com.garsazo.platform.sqlite;

public interface QueryResult {
   int getInt(int columnIndex);
   boolean hasMore();
   long getLong(int columnIndex);
   void next();
   String getString(int columnIndex);
   void close();
}
