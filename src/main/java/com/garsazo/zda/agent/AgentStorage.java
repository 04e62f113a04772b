/*
 * Declares a storage contract for agent data addressed by an integer key, most of it also scoped
 * by a second integer id. It covers typed setters and getters, list values with an optional
 * boolean flag, and per-key event and EventSchedule entries, plus bulk clearAll, save, load and
 * close.
 */
package com.garsazo.zda.agent;

import com.garsazo.zda.agent.events.EventSchedule;

import java.util.Set;
import java.util.Vector;

public interface AgentStorage {
   
    /** Indicates storage exceptions reported from service calls on the storage API */
    public class StorageException extends Exception {
        /**
         * Carries only a message string; there is no cause or error code.
         */
        public StorageException(String msg) {
            super(msg);
        }
    }

    public EventSchedule getEventHandler(int key);

    public void remove(int key);

    public String getString(int key);

    /**
     * Only the read side of the scoped values declares StorageException; the setters declare none.
     */
    public boolean isSet(int whichId, int key) throws StorageException;

    public Set keySet();
    
    public int getInt(int whichId, int key) throws StorageException;
    public long getLong(int whichId, int key) throws StorageException;
    public String getStringAt(int whichId, int key) throws StorageException;
	public void setInt(int whichId, int key, int i);
	public void setLong(int whichId, int key, long v);
	public void setString(int whichId, int key, String value);
	public void setBoolean(int whichId, int key, boolean value);
    public void setStringFor(int whichId, int key, String str);
    public String getStringFor(int whichId, int key) throws StorageException;

	public void setList(int whichId, Vector value);
	public void setListWithFlag(int whichId, boolean flag, Vector value);
	/**
	 * This overload takes a boolean flag, which pairs with setListWithFlag; the one-argument
	 * getList further down takes only the id.
	 */
	public Vector getList(int whichId, boolean flag);
	public void setEvent(int key, AutoRegMap value);
	public void setEventHandler(int key, EventSchedule eventHandler);
	public void discard(int key);
	public Vector getList(int whichId);
	public void clearAll();
	public void save();
	public void load();
	public void close();
}
