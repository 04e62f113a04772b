/*
 * Forwards the Statement interface directly to an Android SQLiteStatement, adding only null
 * handling for string and blob binds.
 */
package com.garsazo.platform.sqlite;

import android.database.sqlite.SQLiteStatement;

public class StatementWrapper implements Statement {

   private SQLiteStatement statement = null;

   public StatementWrapper(SQLiteStatement statement) {
      this.statement = statement;
   }

   @Override
   public void clearBindings() {
      statement.clearBindings();
   }

   @Override
   public void bindNull(int index) {
      statement.bindNull(index);
   }

   @Override
   public void bindLong(int index, int value) {
      statement.bindLong(index, value);
   }

   @Override
   public void bindLong(int index, long value) {
      statement.bindLong(index, value);
   }

   @Override
   public void bindString(int index, String value) {
      // A null value binds SQL NULL instead of reaching SQLiteStatement.bindString, which rejects
      // null arguments.
      if (value != null)
         statement.bindString(index, value);
      else
         statement.bindNull(index);
   }

   @Override
   public void bindBlob(int index, byte[] value) {
      if (value != null)
         statement.bindBlob(index, value);
      else
         statement.bindNull(index);
   }

   @Override
   public void execute() {
      statement.execute();
   }

   @Override
   public long executeInsert() {
      // Returns the row id of the inserted row, or -1 when the insert fails, as SQLiteStatement
      // reports it.
      return statement.executeInsert();
   }

   @Override
   public void close() {
      statement.close();
   }

}
