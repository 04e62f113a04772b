/*
 * Adapts an Android Cursor to QueryResult. The constructor moves to the first row, callers read
 * columns and call next while hasMore is true, then close.
 */
package com.garsazo.platform.sqlite;

import android.database.Cursor;

public class CursorResult implements QueryResult {

   private Cursor cursor = null;

   public CursorResult(Cursor cursor) {
      this.cursor = cursor;
      // For an empty cursor isAfterLast is true, so hasMore reports false before any column is
      // read.
      this.cursor.moveToFirst();
   }

   @Override
   public int getInt(int columnIndex) {
      return cursor.getInt(columnIndex);
   }

   @Override
   public boolean hasMore() {
      return !cursor.isAfterLast();
   }

   @Override
   public long getLong(int columnIndex) {
      return cursor.getLong(columnIndex);
   }

   @Override
   public void next() {
      cursor.moveToNext();
   }

   @Override
   public String getString(int columnIndex) {
      return cursor.getString(columnIndex);
   }

   @Override
   public void close() {
      cursor.close();
   }

}
