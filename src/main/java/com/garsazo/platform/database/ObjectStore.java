/*
 * Declares a store that keeps Streamable objects as rows under integer ids. It is opened, has rows
 * added, written, read or deleted, and its ids are walked through a QueryResult.
 */
package com.garsazo.platform.database;

public interface ObjectStore
{
	public abstract int add(Streamable object);

	public abstract QueryResult query(boolean idOnly, boolean descending);

	public abstract boolean exists();

	public abstract boolean writeObject(int databaseId, Streamable object);

	public abstract boolean open(boolean clear);

	public abstract boolean deleteRow(int rowId);

	public abstract boolean readObject(int databaseId, Streamable object);

	public abstract boolean close();

	public abstract void clear();

	public abstract void destroy();
}
