/*
 * Backs SqlDatabase with Android's SQLiteOpenHelper. open gets a readable or writable handle from
 * the helper, which runs the SchemaListener's create or upgrade callback when the stored version
 * differs from the requested one. rawQuery and compileStatement then use that handle until close
 * drops it. compileStatement also works inside those callbacks, through the database the helper
 * exposes while they run. Failures are logged and reported as null or false instead of being
 * thrown.
 */
package com.garsazo.platform.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

public class SqliteDatabaseImpl implements SqlDatabase {

   private String name = null;
   private SchemaListener listener = null;
   private OpenHelper helper = null;
   /**
    * Non-null exactly while open; isOpen, open and close all test this field.
    */
   private SQLiteDatabase database = null;

   public SqliteDatabaseImpl(String name, int version, SchemaListener listener) {
      this.name = name;
      this.listener = listener;
      helper = new OpenHelper(name, version);
   }

   @Override
   public QueryResult rawQuery(String sql, String[] params) {
      // Before open, and on any SQL or argument error, the result is null, so callers must check
      // it before iterating.
      if (isOpen()) {
         try {
            Cursor cursor = database.rawQuery(sql, params);
            return new CursorResult(cursor);
         }
         catch (Exception ex) {
            DebugLog.logException("Exception executing query on SQLite Database '" + name + "' - " + ex.getMessage());
         }
      }
      return null;
   }

   @Override
   public synchronized Statement compileStatement(String sql) {
      // While onCreate/onUpgrade runs, the helper exposes the database being set up.
      if (isOpen() || helper.database != null) {
         try {
            // Prefers the opened handle; otherwise the call is inside a schema callback and uses
            // the helper's in-progress database.
            SQLiteStatement statement = (database != null) ? database.compileStatement(sql) : helper.database.compileStatement(sql);
            return new StatementWrapper(statement);
         }
         catch (Exception ex) {
            DebugLog.logException("Exception compiling statement on SQLite Database '" + name + "' - " + ex.getMessage());
         }
      }
      return null;
   }

   @Override
   public synchronized boolean isOpen() {
      return (database != null);
   }

   @Override
   public synchronized boolean open(boolean readOnly) {
      // A second open is refused rather than reopened in the other mode, so switching between
      // read-only and writable needs close first.
      if (database != null) {
         DebugLog.logWarn("SQLite Database '" + name + "' is already open");
         return false;
      }

      try {
         // The helper's get call is what triggers onCreate or onUpgrade, so listener callbacks run
         // synchronously inside open.
         database = (readOnly) ? helper.getReadableDatabase() : helper.getWritableDatabase();
         if (database != null)
            return true;
      }
      catch (Exception ex) {
         DebugLog.logException("Exception opening SQLite Database '" + name + "' - " + ex.getMessage());
      }
      return false;
   }

   @Override
   public synchronized boolean close() {
      if (database == null) {
         DebugLog.logWarn("SQLite Database '" + name + "' is already closed");
         return false;
      }

      boolean closed = false;
      try {
         database.close();
         // Cleared only after close succeeds; if close throws, the handle is kept and isOpen still
         // reports true.
         database = null;
         closed = true;
      }
      catch (Exception ex) {
         DebugLog.logException("Exception closing SQLite Database '" + name + "' - " + ex.getMessage());
      }
      return closed;
   }

   /**
    * Publishes the database being created or upgraded so that compileStatement works inside
    * listener callbacks.
    */
   private class OpenHelper extends SQLiteOpenHelper {

      /**
       * Set only for the length of a listener callback, then cleared so compileStatement goes back
       * to the opened handle.
       */
      public SQLiteDatabase database = null;

      public OpenHelper(String name, int version) {
         super(AppPermissions.getContext(), name, null, version);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         if (listener != null) {
            database = db;
            listener.onCreate(SqliteDatabaseImpl.this);
            database = null;
         }
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
         if (listener != null) {
            database = db;
            listener.onUpgrade(SqliteDatabaseImpl.this, oldversion, newVersion);
            database = null;
         }
      }

   }

}
