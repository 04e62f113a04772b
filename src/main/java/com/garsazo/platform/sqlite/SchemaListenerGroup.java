/*
 * Fans schema create and upgrade callbacks out to the registered listeners, in the order they were
 * added, so several components can each set up their own tables on one database. Every method
 * synchronizes on the group, so another thread cannot add a listener while callbacks are running.
 */
package com.garsazo.platform.sqlite;

import java.util.Enumeration;
import java.util.Vector;

public class SchemaListenerGroup implements SchemaListener {

   private Vector listeners = new Vector();

   @Override
   public synchronized void onCreate(SqlDatabase database) {
      Enumeration enumeration = listeners.elements();
      while (enumeration.hasMoreElements()) {
         SchemaListener listener = (SchemaListener) enumeration.nextElement();
         listener.onCreate(database);
      }
   }

   @Override
   public synchronized void onUpgrade(SqlDatabase database, int oldVersion, int newVersion) {
      Enumeration enumeration = listeners.elements();
      while (enumeration.hasMoreElements()) {
         SchemaListener listener = (SchemaListener) enumeration.nextElement();
         listener.onUpgrade(database, oldVersion, newVersion);
      }
   }

   /**
    * Duplicates are detected by reference, not equals, so adding the same instance twice keeps one
    * entry and one callback.
    */
   public synchronized void addListener(SchemaListener listener) {
      Enumeration enumeration = listeners.elements();
      while (enumeration.hasMoreElements()) {
         SchemaListener old = (SchemaListener) enumeration.nextElement();
         if (old == listener)
            return;
      }
      listeners.addElement(listener);
   }

}
