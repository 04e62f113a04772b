/*
 * Minimal database abstraction: open or close the connection, run parameterized queries and
 * compile reusable statements.
 */
package com.garsazo.platform.sqlite;

public interface SqlDatabase {

   public QueryResult rawQuery(String sql, String[] params);

   public Statement compileStatement(String sql);

   public boolean isOpen();

   public boolean open(boolean readOnly);

   public boolean close();

}
