/*
 * Callback for creating a database schema and upgrading it between integer versions.
 */
package com.garsazo.platform.sqlite;

public interface SchemaListener {

   void onCreate(SqlDatabase db);

   void onUpgrade(SqlDatabase db, int oldVersion, int newVersion);

}
